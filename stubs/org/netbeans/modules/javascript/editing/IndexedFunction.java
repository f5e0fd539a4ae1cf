// Stand-in for org.netbeans.modules.javascript.editing.IndexedFunction (NetBeans' old javascript.editing module,
// served by no registry): a function, method or constructor (class) in the JavaScript index.
package org.netbeans.modules.javascript.editing;

import java.util.List;

import org.netbeans.modules.csl.api.ElementKind;

public class IndexedFunction extends IndexedElement {

    private final String type;
    private final List<String> parameters;

    IndexedFunction(String fqn, ElementKind kind, String type, List<String> parameters) {
        super(fqn, kind);
        this.type = type;
        this.parameters = parameters;
    }

    /** The return type, or null when not documented. */
    public String getType() {
        return type;
    }

    /** The parameter names as declared. */
    public List<String> getParameters() {
        return parameters;
    }

    @Override
    Object params() {
        return parameters;
    }
}
