/*
 * Types a with statement. The object expression inside the first child is resolved and unwrapped,
 * and a child scope over the statement's source range imports that object when it is a Scope. The
 * body inside the second child is then resolved in that child scope. The statement yields void,
 * marked CUT.
 */
package com.torsalor.editor.standalone.javascript.impl.flow.rules;

import com.torsalor.editor.standalone.javascript.annotations.NameAliases;
import com.torsalor.editor.standalone.javascript.impl.CompletionContext;
import com.torsalor.editor.standalone.javascript.impl.ResolveResult;
import com.torsalor.editor.standalone.javascript.impl.Rule;
import com.torsalor.editor.standalone.javascript.impl.RuleHandler;
import com.torsalor.editor.standalone.javascript.impl.flow.SymbolScope;
import com.torsalor.editor.standalone.javascript.impl.symbols.JsType;
import com.torsalor.editor.standalone.javascript.impl.symbols.Scope;

import java.util.Map;

import org.mozilla.nb.javascript.Node;

@NameAliases(names = {"BLOCK : | ENTERWITH | ( * ^ ) - WITH | ( * ^ ) - LEAVEWITH -."})
public final class WithRule
  extends RuleHandler
{
  @Override
  public final ResolveResult resolve(Map<String, String> possiblePatterns, Node aptNode, SymbolScope scope, CompletionContext completionContext)
  {
    // Per the alias pattern, the first child is ENTERWITH and its first child is the object
    // expression.
    Node contextNode = aptNode.getFirstChild().getFirstChild();
    JsType topLevelObject = completionContext.resolveType(contextNode, scope);
    
    topLevelObject = Rule.unwrap(topLevelObject);
    // The child scope is created even when the object is not a Scope, so the body always resolves
    // in its own scope.
    SymbolScope wscope = scope.childScope(aptNode.getSourceStart(), aptNode.getSourceEnd());
    // members of the with-object become visible inside the body
    if ((topLevelObject instanceof Scope)) {
      wscope.addImport((Scope)topLevelObject);
    }
    // The second child is the WITH node and its first child is the body. The LEAVEWITH node is
    // never resolved.
    Node bodyNode = aptNode.getFirstChild().getNext().getFirstChild();
    completionContext.resolveType(bodyNode, wscope);
    
    return new ResolveResult(SymbolScope.voidType, ResolveResult.CutMode.CUT);
  }
  
  @Override
  public final Class[] getRequiredClasses()
  {
    return new Class[] { BlockRule.class };
  }
}
