/*
 * Resolves a this expression by walking the names visible from the current scope and picking a
 * symbol whose type is a Scope. The first such scope that is not inferred is chosen. Failing that,
 * the last scope seen is used, and the result is marked CUT.
 */
package com.torsalor.editor.standalone.javascript.impl.flow.rules;

import com.torsalor.editor.standalone.javascript.annotations.NameAliases;
import com.torsalor.editor.standalone.javascript.impl.CompletionContext;
import com.torsalor.editor.standalone.javascript.impl.ResolveResult;
import com.torsalor.editor.standalone.javascript.impl.RuleHandler;
import com.torsalor.editor.standalone.javascript.impl.flow.SymbolScope;
import com.torsalor.editor.standalone.javascript.impl.symbols.JsType;
import com.torsalor.editor.standalone.javascript.impl.symbols.Scope;

import java.util.Iterator;
import java.util.Map;

import org.mozilla.nb.javascript.Node;

@NameAliases(names = {"THIS :"})
public final class ThisRule
  extends RuleHandler
{
  @Override
  public final ResolveResult resolve(Map<String, String> possiblePatterns, Node aptNode, SymbolScope scope, CompletionContext completionContext)
  {
    Scope thisScope = null;
    // The order of scopeNames() decides which symbol wins. If no name resolves to a Scope,
    // thisScope stays null and the result carries a null type.
    Iterator i = scope.scopeNames().iterator();
    // stops at the first scope not inferred; otherwise keeps the last scope seen
    while (i.hasNext()) {
      JsType symbol;
      if ((symbol = scope.lookup((String)i.next())) instanceof Scope) {
        thisScope = (Scope)symbol;
	// Inferred scopes, such as lambda functions not used with new, are kept only as a fallback.
	if (!thisScope.isInferred()) {
	  break;
	}
      }
    }
    return new ResolveResult(thisScope, ResolveResult.CutMode.CUT);
  }
}
