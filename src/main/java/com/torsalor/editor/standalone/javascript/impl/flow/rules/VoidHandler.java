/*
 * Resolves the operand of a void expression for its effects and returns the void type whatever the
 * operand's type is. Unlike the other handlers here, it builds its ResolveResult without a CutMode
 * argument.
 */
package com.torsalor.editor.standalone.javascript.impl.flow.rules;

import com.torsalor.editor.standalone.javascript.annotations.NameAliases;
import com.torsalor.editor.standalone.javascript.impl.CompletionContext;
import com.torsalor.editor.standalone.javascript.impl.ResolveResult;
import com.torsalor.editor.standalone.javascript.impl.RuleHandler;
import com.torsalor.editor.standalone.javascript.impl.flow.SymbolScope;

import java.util.Map;

import org.mozilla.nb.javascript.Node;

@NameAliases(names = { "VOID : | * -." })
public final class VoidHandler extends RuleHandler {

	@Override
    public final ResolveResult resolve(Map<String, String> bindings,Node match,SymbolScope scope,CompletionContext ctx) {
      ctx.resolveType (match.getFirstChild(), scope);
      return new ResolveResult(SymbolScope.voidType);
    }
}
