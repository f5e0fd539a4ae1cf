/*
 * Types the conditional expression c ? a : b. The condition is checked against boolean, the two
 * branch types are passed to isAssignable, and the first branch's type is returned as the result.
 */
package com.torsalor.editor.standalone.javascript.impl.flow.rules;

import com.torsalor.editor.standalone.javascript.annotations.NameAliases;
import com.torsalor.editor.standalone.javascript.impl.CompletionContext;
import com.torsalor.editor.standalone.javascript.impl.Rule;
import com.torsalor.editor.standalone.javascript.impl.flow.SymbolScope;
import com.torsalor.editor.standalone.javascript.impl.symbols.JsType;

import java.util.Map;

import org.mozilla.nb.javascript.Node;

@NameAliases(names = "HOOK : | * - * - * -.")
public final class HookRule extends Rule<JsType> {

    @Override
    public final JsType match(Map<String, String> vars, Node node, SymbolScope env, CompletionContext cc) {
        final Node condition = node.getFirstChild();
        Node firstPart = condition.getNext();
        Node secondPart = firstPart.getNext();

        // We can make an intersection of both types here if we want to.
        env.isAssignable(cc.resolveType(condition, env), SymbolScope.booleanType);
        JsType firstType = cc.resolveType(firstPart, env);
        // The else branch's type never becomes the result, so for true ? 1 : "x" the rule returns
        // the type of 1.
        env.isAssignable(firstType, cc.resolveType(secondPart, env));
        return firstType;
    }
}
