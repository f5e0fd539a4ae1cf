/*
 * Types a NOT node by resolving its single operand, so that the nested expression is processed. It
 * then returns a null type with CUT mode rather than a computed type.
 */
package com.torsalor.editor.standalone.javascript.impl.flow.rules;

import com.torsalor.editor.standalone.javascript.annotations.NameAliases;
import com.torsalor.editor.standalone.javascript.impl.CompletionContext;
import com.torsalor.editor.standalone.javascript.impl.ResolveResult;
import com.torsalor.editor.standalone.javascript.impl.RuleHandler;
import com.torsalor.editor.standalone.javascript.impl.flow.SymbolScope;

import java.util.Map;

import org.mozilla.nb.javascript.Node;

@NameAliases(names = { "NOT : | * -." })
public final class NotHandler extends RuleHandler {

    @Override
    public final ResolveResult resolve(Map<String, String> bindings, Node match, SymbolScope scope, CompletionContext ctx) {
        ctx.resolveType (match.getFirstChild(), scope);
        return new ResolveResult (null, ResolveResult.CutMode.CUT);
    }
}
