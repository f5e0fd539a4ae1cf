/*
 * Declares the contract for types that hold named children: storing and reading them by name,
 * listing names, collecting matches into pairs, recording a fully qualified name, and reporting
 * inference, cacheability and cleared state.
 */
package com.torsalor.editor.standalone.javascript.impl.symbols;

import com.torsalor.editor.standalone.lisp.Pair;

import java.util.Collection;
import java.util.List;

/**
 * A type that holds named child types.
 */
public interface Scope extends JsType {

    @Deprecated
    public final static String LAMBDA_PREFIX = "lambda_" + NamedType.UNKNOWN_PREFIX;

    public void putChild(String name, JsType val);

    public JsType getReturnType();

    public List<JsType> getChildList();

    public String getName();

    public Iterable<String> childNames();

    /**
     * Implementations may fetch missing children on demand, as IndexScope does from its index.
     */
    @Deprecated
    public JsType getChild(String key);

    public Collection<JsType> lookupAll(String key);

    public void collectChildren(String name, List<Pair<String, JsType>> l);

    public void putFqn(String fqn);

    public boolean isInferred();

    public boolean isCacheable();

    public void clear();

    public boolean isCleared();

}
