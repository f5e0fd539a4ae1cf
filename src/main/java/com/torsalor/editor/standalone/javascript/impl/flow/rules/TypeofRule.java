/*
 * Types typeof expressions as string. The operand is resolved first and its type is discarded.
 */
package com.torsalor.editor.standalone.javascript.impl.flow.rules;

import com.torsalor.editor.standalone.javascript.annotations.NameAliases;
import com.torsalor.editor.standalone.javascript.impl.CompletionContext;
import com.torsalor.editor.standalone.javascript.impl.ResolveResult;
import com.torsalor.editor.standalone.javascript.impl.RuleHandler;
import com.torsalor.editor.standalone.javascript.impl.flow.SymbolScope;

import java.util.Map;

import org.mozilla.nb.javascript.Node;

@NameAliases(names = {"TYPEOF : | -."})
public final class TypeofRule
  extends RuleHandler
{
  @Override
  public final ResolveResult resolve(Map<String, String> possiblePatterns, Node aptNode, SymbolScope scope, CompletionContext completionContext)
  {
    // The operand is still walked so that nested rules act on the scope. typeof on any operand,
    // even an unresolvable one, gives string.
    completionContext.resolveType(aptNode.getFirstChild(), scope);
    return new ResolveResult(SymbolScope.getStringType());
  }
}
