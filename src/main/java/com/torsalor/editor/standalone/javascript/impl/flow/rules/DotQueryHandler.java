/*
 * Resolves both operands of a DOTQUERY node for their effects on the context and scope. When the
 * left operand unwraps to a Scope and isBetweenNodes holds for the two operands, it annotates that
 * scope with an empty prefix. It returns the void type in every case.
 */
package com.torsalor.editor.standalone.javascript.impl.flow.rules;

import com.torsalor.editor.standalone.javascript.annotations.NameAliases;
import com.torsalor.editor.standalone.javascript.impl.CompletionContext;
import com.torsalor.editor.standalone.javascript.impl.Rule;
import com.torsalor.editor.standalone.javascript.impl.flow.SymbolScope;
import com.torsalor.editor.standalone.javascript.impl.symbols.JsType;
import com.torsalor.editor.standalone.javascript.impl.symbols.Scope;

import java.util.Map;

import org.mozilla.nb.javascript.Node;

@NameAliases(names = { "DOTQUERY : | * - * -." })
public final class DotQueryHandler extends Rule<JsType> {

  @Override
  public final JsType match(Map<String, String> bindings, Node match, SymbolScope scope, CompletionContext ctx) {
      Node n1 = match.getFirstChild();
      // The left operand is unwrapped, so a wrapped Scope still qualifies for the annotation
      // below.
      JsType a = unwrap (ctx.resolveType (n1, scope));
      // The filter expression's type is discarded; it is resolved only so its subtree is
      // processed.
      ctx.resolveType (n1.getNext (), scope);

      if (a instanceof Scope && isBetweenNodes (n1, n1.getNext (), ctx))
        ctx.annotate ((Scope) a, "");
      return SymbolScope.voidType;
  }
}
