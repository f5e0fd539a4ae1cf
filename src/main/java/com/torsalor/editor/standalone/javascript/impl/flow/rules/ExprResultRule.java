/*
 * Gives an EXPR_RESULT or THROW node the type of its single child expression, or the void type
 * when that child resolves to null.
 */
package com.torsalor.editor.standalone.javascript.impl.flow.rules;

import com.torsalor.editor.standalone.javascript.annotations.NameAliases;
import com.torsalor.editor.standalone.javascript.impl.CompletionContext;
import com.torsalor.editor.standalone.javascript.impl.Rule;
import com.torsalor.editor.standalone.javascript.impl.flow.SymbolScope;
import com.torsalor.editor.standalone.javascript.impl.symbols.JsType;

import java.util.Map;

import org.mozilla.nb.javascript.Node;

@NameAliases(names = {"EXPR_RESULT,THROW : | -."})
public class ExprResultRule
  extends Rule<JsType>
{
  @Override
  public final JsType match(Map<String, String> possiblePatterns, Node aptNode, SymbolScope scope, CompletionContext completionContext)
  {
    JsType t = null;
    // Only a null child type falls back to void. Unknown or other non-null types are passed
    // through unchanged.
    if ((t = completionContext.resolveType(aptNode.getFirstChild(), scope)) != null) {
      return t;
    }
    return SymbolScope.voidType;
  }
}
