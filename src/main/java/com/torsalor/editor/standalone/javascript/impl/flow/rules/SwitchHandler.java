/*
 * Resolves the switch's discriminant, then walks the CASE and DEFAULT clauses that follow it. Each
 * CASE has its test checked against the discriminant's type before its body is resolved; a DEFAULT
 * has only its body resolved. It returns a null type with CUT mode.
 */
package com.torsalor.editor.standalone.javascript.impl.flow.rules;

import com.torsalor.editor.standalone.javascript.annotations.NameAliases;
import com.torsalor.editor.standalone.javascript.impl.CompletionContext;
import com.torsalor.editor.standalone.javascript.impl.ResolveResult;
import com.torsalor.editor.standalone.javascript.impl.RuleHandler;
import com.torsalor.editor.standalone.javascript.impl.flow.SymbolScope;
import com.torsalor.editor.standalone.javascript.impl.symbols.JsType;

import java.util.Map;

import org.mozilla.nb.javascript.Node;
import org.mozilla.nb.javascript.Token;

@NameAliases(names = { "SWITCH : | *" })
public final class SwitchHandler extends RuleHandler {

  @Override
  public final ResolveResult resolve(Map<String, String> bindings, Node match, SymbolScope scope, CompletionContext ctx) {
    JsType expr = ctx.resolveType (match.getFirstChild(), scope);
    // The loop runs only while children are CASE or DEFAULT nodes and stops at the first other type.
    for (Node chd = match.getFirstChild ().getNext ();
         chd.getType () == Token.CASE || chd.getType () == Token.DEFAULT;
         chd = chd.getNext ()) {
      if (chd.getType () == Token.DEFAULT) {
        // Clause without a test expression: only the body
        ctx.resolveType (chd.getFirstChild (), scope);
	  } else {
        // The discriminant's type is passed first and the case test's type second.
        scope.isAssignable (expr, ctx.resolveType (chd.getFirstChild (), scope));
        // The case body is the sibling right after the test expression.
        ctx.resolveType (chd.getFirstChild ().getNext (), scope);
      }
    }
    return new ResolveResult(null,ResolveResult.CutMode.CUT);
  }
}
