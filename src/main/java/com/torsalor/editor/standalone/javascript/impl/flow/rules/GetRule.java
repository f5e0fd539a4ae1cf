/*
 * Resolves the single child of a GET node and passes its type through unchanged, wrapped in a
 * ResolveResult marked CutMode.CUT.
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

@NameAliases(names = {"GET : | -."})
public final class GetRule
  extends RuleHandler
{
  @Override
  public final ResolveResult resolve(Map<String, String> possiblePatterns, Node aptNode, SymbolScope scope, CompletionContext completionContext)
  {
    // A null child type is passed through as is. Unlike ExprResultRule, no fallback type is
    // substituted here.
    JsType t = completionContext.resolveType(aptNode.getFirstChild(), scope);
    return new ResolveResult(t, ResolveResult.CutMode.CUT);
  }
}
