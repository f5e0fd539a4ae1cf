/*
 * Represents a type by name alone, with no members or children. It is unknown exactly when the
 * name starts with UNKNOWN_PREFIX. Having no children, checkUnknown ignores accum, and
 * toTypeString prints "<name>".
 */
package com.torsalor.editor.standalone.javascript.impl.symbols;

import java.util.List;
import java.util.Set;

import org.mozilla.nb.javascript.Node;

/**
 * NamedType contains the name of the type but not its structure.
 */
public final class NamedType implements JsType {
    public static final String UNKNOWN_PREFIX = Node.UNKNOWN_TYPE + "_";

    private String name;

    /**
     * The byte argument is accepted and not stored.
     */
    public NamedType(String name, byte w) {
        this.name = name;
    }
    public NamedType(String name) {
        this(name, (byte) 0);
    }
    
    @Deprecated
    public final String toString() {
        return "<" + name + ">";
    }

    public final String getName() {
        return name;
    }

    public final boolean isUnknown() {
        return name.startsWith(UNKNOWN_PREFIX);
    }
    public final boolean checkUnknown(Set<JsType> accum) {
        return isUnknown();
    }
    public final String toTypeString(List<JsType> accum) {
        return toString();
    }
}
