/*
 * Types a FUNCTION node whose parameters start at its first child, by delegating to
 * FunctionRule.buildFunction with a generated name.
 */
package com.torsalor.editor.standalone.javascript.impl.flow.rules;

import com.torsalor.editor.standalone.javascript.annotations.NameAliases;
import com.torsalor.editor.standalone.javascript.impl.CompletionContext;
import com.torsalor.editor.standalone.javascript.impl.ResolveResult;
import com.torsalor.editor.standalone.javascript.impl.RuleHandler;
import com.torsalor.editor.standalone.javascript.impl.flow.SymbolScope;

import java.util.Map;

import org.mozilla.nb.javascript.Node;

@NameAliases(names = {"FUNCTION : |"})
public class LambdaRule
  extends RuleHandler
{
  @Override
  public final ResolveResult resolve(Map<String, String> possiblePatterns, Node aptNode, SymbolScope scope, CompletionContext completionContext)
  {
    Node params = aptNode.getFirstChild();
    // buildFunction tests for the "lambda_" prefix and marks the function inferred unless its
    // parent is a NEW node. Each call draws a fresh name from the context.
    return FunctionRule.buildFunction("lambda_" + completionContext.newVariableName(), aptNode, params, scope, completionContext, log);
  }
}
