/*
 * Types an element access name[key]. The key expression is resolved and checked against number,
 * and the name is resolved at its source position and unwrapped. If the name is a Scope, the
 * element type is taken from its children. Otherwise the result is the null type.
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
import org.mozilla.nb.javascript.Token;

@NameAliases(names = {"GETELEM : | NAME[name=getString] - * -."})
public final class GetElemRule
  extends Rule<JsType>
{
  @Override
  public final JsType match(Map<String, String> possiblePatterns, Node aptNode, SymbolScope scope, CompletionContext completionContext)
  {
    Node exprKey = aptNode.getFirstChild().getNext();
    JsType keyTypeExpr = completionContext.resolveType(exprKey, scope);
    // The result of the key check is ignored, so a string key still reaches the lookup below.
    scope.isAssignable(keyTypeExpr, SymbolScope.numberType);
    
    JsType rtn = scope.resolve(possiblePatterns.get("name"), aptNode.getFirstChild().getSourceStart(), aptNode.getFirstChild().getSourceEnd());
    rtn = unwrap(rtn);
    if ((rtn instanceof Scope))
    {
      // The cast truncates a literal key, so a[2.7] looks up child "2".
      JsType foundProp = null;
      // a numeric literal key selects that element directly
      if ((exprKey.getType() == Token.NUMBER) && (null != (foundProp = ((Scope)rtn).getChild(String.valueOf((int)exprKey.getDouble())))))
      {
        return foundProp;
      }
      // Any other key, or a literal index with no matching child, falls back to child "1". For
      // a[i], this gives the type stored under "1".
      if (null != (foundProp = ((Scope)rtn).getChild("1"))) {
        return foundProp;
      }
    }
    // A name that does not resolve to a Scope, or a Scope with no matching child, yields the null
    // type rather than null.
    return SymbolScope.nullType;
  }
}
