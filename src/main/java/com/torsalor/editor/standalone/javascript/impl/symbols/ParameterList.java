/*
 * Lazily turns an indexed function's declared parameter strings into types, resolving each on its
 * first get and caching the result. The declared entries cannot be replaced. The list can grow
 * only at its end, which is how IndexScope appends a return type or a void entry after them.
 */
package com.torsalor.editor.standalone.javascript.impl.symbols;

import com.torsalor.editor.standalone.javascript.impl.ResolveResult;
import com.torsalor.editor.standalone.javascript.impl.flow.SymbolScope;
import com.torsalor.editor.standalone.javascript.impl.flow.TypeResolver;

import java.util.AbstractList;
import java.util.List;

import org.netbeans.modules.javascript.editing.IndexedFunction;

final class ParameterList extends AbstractList {

    /**
     * Starts at the number of declared names and grows by one per add, so it always equals the
     * length of resolved.
     */
    private int size = 0;
    private JsType[] resolved;
    private List<String> paramNames;
    private IndexedFunction element;
    private TypeResolver typeResolver;

    ParameterList(IndexedFunction element, TypeResolver typeResolver) {
        this.element = element;
        this.typeResolver = typeResolver;
        this.paramNames = this.element.getParameters();
        size = paramNames.size();
        resolved = new JsType[size];
    }

    @Override
    public final int size() {
        return size;
    }

    @Override
    public final void add(int i, Object o) {
        JsType type = (JsType) o;
        // Indices below the declared count are rejected, and only i equal to size is accepted, so
        // add works purely as an append. The array is copied one slot larger each time.
        if (i >= 0 && i < paramNames.size()) {
            throw new IllegalArgumentException("Cannot replace arguments");
        }
        if (i != size) {
            throw new IllegalArgumentException("Cannot replace anything actually, just add items");
        }
        JsType[] newResolved = new JsType[size + 1];
        for (int j = 0; j < size; j++) {
            newResolved[j] = resolved[j];
        }
        newResolved[size] = type;
        size++;
        resolved = newResolved;
    }

    @Override
    public final Object set(int index, Object o) {
        JsType type = (JsType) o;
        // Only appended entries past the declared names may be replaced; an index at or beyond
        // size fails on the array access.
        if (index >= 0 && index < paramNames.size()) {
            throw new IllegalArgumentException("Cannot replace arguments");
        }
        JsType oldType = resolved[index];
        resolved[index] = type;
        return oldType;
    }

    @Override
    public final Object get(int index) {
        // Each declared slot is resolved once: every branch below stores a non-null type, so later
        // gets return the cached value. Appended slots are returned as stored.
        if (resolved[index] == null && index >= 0 && index < paramNames.size()) {
            String typeName = paramNames.get(index);
            if (typeResolver != null) {
                JsType type = typeResolver.resolveType(typeName, true);
                if (type == null) {
                    // For a name starting with an underscore, the name converted by ResolveResult
                    // is tried next. If that also fails, primitive type names map to the number
                    // type, then _boolean maps to the boolean type, and anything else maps to the
                    // null type.
                    if (typeName.startsWith("_")) {
                        type = typeResolver.resolveType(ResolveResult.toJsTypeName(typeName), true);
                        if (type != null) {
                            resolved[index] = type;
                        } else {
                            if (ResolveResult.isPrimitiveTypeName(typeName)) {
                                resolved[index] = SymbolScope.numberType;
                            } else if ("_boolean".equals(typeName)) {
                                resolved[index] = SymbolScope.booleanType;
                            } else {
                                resolved[index] = SymbolScope.nullType;
                            }
                        }
                    } else {
                        // An unresolved name, or a missing resolver below, ends in the null type
                        // instead of leaving the slot empty.
                        resolved[index] = SymbolScope.nullType;
                    }
                } else {
                    resolved[index] = type;
                }
            } else {
                resolved[index] = SymbolScope.nullType;
            }
        }
        return resolved[index];
    }
}
