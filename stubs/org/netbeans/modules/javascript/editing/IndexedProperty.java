// Stand-in for org.netbeans.modules.javascript.editing.IndexedProperty (NetBeans' old javascript.editing module,
// served by no registry): a field in the JavaScript index.
package org.netbeans.modules.javascript.editing;

import org.netbeans.modules.csl.api.ElementKind;

public class IndexedProperty extends IndexedElement {

    private final String type;

    IndexedProperty(String fqn, String type) {
        super(fqn, ElementKind.FIELD);
        this.type = type;
    }

    /** The documented type, or null. */
    public String getType() {
        return type;
    }
}
