/*
 * Gives a function scope's prototype view by layering three sources. Reads check the local
 * property table first, then the Scope found under the delegate's "prototype" child, then the
 * delegate itself, and childNames lists names from the sources in that order. Only setProperty
 * writes the local table. putChild and putFqn go straight to the delegate, and collectChildren,
 * the child list, the result type and printing also come from it. It reports itself as never
 * unknown, already cleared and not inferred, and clear does nothing.
 */
package com.torsalor.editor.standalone.javascript.impl.symbols;

import com.torsalor.editor.standalone.javascript.impl.ConcatIterable;
import com.torsalor.editor.standalone.javascript.impl.Rule;
import com.torsalor.editor.standalone.lisp.Pair;

import java.util.Collection;
import java.util.List;
import java.util.Set;

/**
 * Prototype type is a type of a prototype scope of a function scope.
 * 
 */
public final class PrototypeType implements Scope {

    private final Scope delegate;
    private FunctionType.PropertyTable properties = new FunctionType.PropertyTable();
    
    public PrototypeType(Scope fnType) {
        this.delegate = fnType;
    }

    public final Scope getDelegate() {
        return delegate;
    }
    
    public final void setProperty(String key, JsType type) {
        properties.setProperty(key, type);
    }

    public final void putChild(String key, JsType type) {
        delegate.putChild(key, type);
    }

    public final JsType getReturnType() {
        return delegate.getReturnType();
    }

    public final List<JsType> getChildList() {
        return delegate.getChildList();
    }

    public final boolean isUnknown() {
        return false;
    }

    public final boolean checkUnknown(Set<JsType> accum) {
        return false;
    }

    public final String toTypeString(List<JsType> accum) {
        return delegate.toTypeString(accum);
    }

    public final String getName() {
        return delegate.getName();
    }

    /**
     * The prototype is looked up on every read, so one set on the delegate later is seen. A
     * missing value, or one that is not a Scope after Rule.unwrap, yields null, and the middle
     * layer is skipped.
     */
    private Scope getPrototype() {
        JsType prototype = delegate.getChild("prototype");
        if (prototype != null) {
            prototype = Rule.unwrap(prototype);
            if (prototype instanceof Scope) {
                return (Scope)prototype;
            }
        }
        return null;
    }
    
    public final Iterable<String> childNames() {
        Scope prototype = getPrototype();
        if (prototype == null) {
            return new ConcatIterable<String>(
                properties.getPropertyNames(),
                delegate.childNames());
        }
        else {
            return new ConcatIterable<String>(
                properties.getPropertyNames(),
                prototype.childNames(),
                delegate.childNames());
        }
    }
    
    /**
     * A null from one layer falls through to the next. For example, a key present on the prototype
     * is answered from there even if the delegate also has it.
     */
    public final JsType getChild(String key) {
        JsType property = properties.getFirstProperty(key);
        if (property != null)
            return property;
        Scope prototype = getPrototype();
        if (prototype != null) {
            JsType fromPrototype = prototype.getChild(key);
            if (fromPrototype != null) {
                return fromPrototype;
            }
        }
        return delegate.getChild(key);
    }

    /**
     * Unlike getChild, a prototype result counts only when it is non-null and non-empty. An empty
     * collection from the prototype falls through to the delegate.
     */
    public final Collection<JsType> lookupAll(String key) {
        if (properties.hasProperty(key)) {
            return properties.getProperties(key);
        }
        Scope prototype = getPrototype();
        if (prototype != null) {
            Collection<JsType> fromPrototype = prototype.lookupAll(key);
            if (fromPrototype != null && fromPrototype.size() > 0) {
                return fromPrototype;
            }
        }
        return delegate.lookupAll(key);
    }

    public final void collectChildren(String string, List<Pair<String, JsType>> outChildren) {
        delegate.collectChildren(string, outChildren);        
    }

    public final void putFqn(String fqn) {
        delegate.putFqn(fqn);
    }

    public final boolean isCacheable() {
        return true;
    }

    public final void clear() {
        // NOP
    }

    public final boolean isCleared() {
        return true;
    }

    public final boolean isInferred() {
        return false;
    }
}
