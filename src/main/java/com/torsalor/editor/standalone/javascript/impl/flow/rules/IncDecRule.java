/*
 * Types ++ and -- expressions. The operand is resolved and checked against number, and the
 * expression itself always gets the number type.
 */
package com.torsalor.editor.standalone.javascript.impl.flow.rules;

import com.torsalor.editor.standalone.javascript.annotations.NameAliases;
import com.torsalor.editor.standalone.javascript.impl.CompletionContext;
import com.torsalor.editor.standalone.javascript.impl.Rule;
import com.torsalor.editor.standalone.javascript.impl.flow.SymbolScope;
import com.torsalor.editor.standalone.javascript.impl.symbols.JsType;

import java.util.Map;

import org.mozilla.nb.javascript.Node;

@NameAliases(names = {"INC,DEC : | * -."})
public final class IncDecRule
  extends Rule<JsType>
{
  @Override
  public final JsType match(Map<String, String> possiblePatterns, Node aptNode, SymbolScope scope, CompletionContext completionContext)
  {
    JsType t = completionContext.resolveType(aptNode.getFirstChild(), scope);
    // The check's result is ignored, so the result type stays number even when the operand
    // resolves to, for example, a string.
    scope.isAssignable(t, SymbolScope.numberType);
    return SymbolScope.numberType;
  }
}
