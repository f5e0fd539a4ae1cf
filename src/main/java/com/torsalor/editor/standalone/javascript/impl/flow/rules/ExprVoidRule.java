/*
 * Resolves the child expression of an EXPR_VOID node and then discards its type. The node itself
 * always gets the void type.
 */
package com.torsalor.editor.standalone.javascript.impl.flow.rules;

import com.torsalor.editor.standalone.javascript.annotations.NameAliases;
import com.torsalor.editor.standalone.javascript.impl.CompletionContext;
import com.torsalor.editor.standalone.javascript.impl.Rule;
import com.torsalor.editor.standalone.javascript.impl.flow.SymbolScope;
import com.torsalor.editor.standalone.javascript.impl.symbols.JsType;

import java.util.Map;

import org.mozilla.nb.javascript.Node;

@NameAliases(names = {"EXPR_VOID : | -."})
public final class ExprVoidRule
  extends Rule<JsType>
{
  @Override
  public final JsType match(Map<String, String> possiblePatterns, Node aptNode, SymbolScope scope, CompletionContext completionContext)
  {
    // The child is still walked so that rules matched inside it, such as declarations or
    // assignability checks, act on the scope.
    completionContext.resolveType(aptNode.getFirstChild(), scope);
    return SymbolScope.voidType;
  }
}
