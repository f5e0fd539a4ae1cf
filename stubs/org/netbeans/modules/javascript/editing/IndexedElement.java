// Stand-in for org.netbeans.modules.javascript.editing.IndexedElement (NetBeans' old javascript.editing module,
// served by no registry): an element read from the JavaScript index.
package org.netbeans.modules.javascript.editing;

import java.util.Objects;

import org.netbeans.modules.csl.api.ElementKind;

public abstract class IndexedElement extends JsElement {

    private final String fqn;
    private final ElementKind kind;

    IndexedElement(String fqn, ElementKind kind) {
        this.fqn = fqn;
        this.kind = kind;
    }

    /** The last segment of the fqn. */
    @Override
    public String getName() {
        return fqn.substring(fqn.lastIndexOf('.') + 1);
    }

    @Override
    public String getFqn() {
        return fqn;
    }

    @Override
    public ElementKind getKind() {
        return kind;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof IndexedElement && o.getClass() == getClass() && ((IndexedElement) o).kind == kind
                && ((IndexedElement) o).fqn.equals(fqn) && Objects.equals(((IndexedElement) o).params(), params());
    }

    @Override
    public int hashCode() {
        return fqn.hashCode() * 31 + kind.hashCode();
    }

    Object params() {
        return null;
    }
}
