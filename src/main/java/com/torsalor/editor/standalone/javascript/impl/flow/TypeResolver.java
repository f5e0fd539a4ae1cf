package com.torsalor.editor.standalone.javascript.impl.flow;

import com.torsalor.editor.standalone.javascript.impl.symbols.JsType;
import com.torsalor.editor.standalone.javascript.impl.symbols.PrototypeType;
import com.torsalor.editor.standalone.javascript.impl.symbols.Scope;
import com.torsalor.editor.standalone.javascript.impl.symbols.UnionType;
import com.torsalor.editor.standalone.lisp.Func;

import java.util.logging.Logger;

public final class TypeResolver implements Func {
    private final SymbolScope scope;
    private final Logger logger;

    public TypeResolver(SymbolScope scope, Logger logger) {
        this.scope = scope;
        this.logger = logger;
    }

    /**
     * A generic name such as "List<String>" resolves "List" as a scope and "String" on its own.
     * The result is a PrototypeType holding the inner type under property "1". Splitting at the
     * first '<' and the last '>' passes nested generics whole to the recursion. When there is no
     * '>' after the first '<' or the outer name is not a Scope, the text from the first '<' on is
     * dropped and the rest is resolved as a scope.
     */
    public final JsType resolveType(String className, boolean isScope) {
        int currentIndex;
        while ((currentIndex = className.indexOf("<")) != -1) {
            int currentIndex2;
            if ((currentIndex2 = className.lastIndexOf(">")) > currentIndex) {
                JsType innerType = resolveType(className.substring(currentIndex + 1, currentIndex2), false);
                JsType mainTypeScope;
                if ((mainTypeScope = resolveType(className.substring(0, currentIndex), true)) instanceof Scope) {
                    PrototypeType type = new PrototypeType((Scope) mainTypeScope);
                    if (innerType != null) {
                        type.setProperty("1", innerType);
                    }
                    return type;
                }
            }
            className = className.substring(0, currentIndex);
            isScope = true;
        }
        // A dotted name walks children from the first segment, unwrapping unions on the way. A
        // non-scope segment gives null, and so does a missing child.
        if (className.contains(".")) {
            String[] classNames = className.split("\\.");


            JsType currentScope = resolveType(classNames[0], true);
            for (int c = 1; (c < classNames.length) && (currentScope != null); c++) {
                if ((currentScope instanceof UnionType)) {
                    currentScope = ((UnionType) currentScope).getWrapped();
                }
                if (!(currentScope instanceof Scope)) {
                    return null;
                }
                currentScope = ((Scope) currentScope).getChild(classNames[c]);
            }
            return currentScope;
        }
        JsType type;
        // Names declared in scope take precedence over the built-in names below.
        if ((type = this.scope.lookup(className)) != null) {
            return type;
        }
        if (("int".equals(className)) || ("long".equals(className)) || ("float".equals(className)) || ("double".equals(className)) || ("byte".equals(className)) || ("short".equals(className)) || ("char".equals(className))) {
            // Used as a scope, any primitive becomes Number; otherwise its own primitive wrapper
            // is returned.
            return isScope ? SymbolScope.numberType : SymbolScope.lookupPrimitive(className);
        }
        if ("boolean".equals(className)) {
            return SymbolScope.booleanType;
        }
        if ("void".equals(className)) {
            return SymbolScope.voidType;
        }
        return null;
    }

    /**
     * Calls through Func always resolve as a scope.
     */
    public final Object fcall(Object data1) {
        return resolveType((String) data1, true);
    }
}
