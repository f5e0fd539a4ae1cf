/*
 * Builds the type of a JavaScript function node. A child scope spanning the function's source gets
 * one declared variable per leading PARAMETER node. The function type is then declared in the
 * enclosing scope, an arguments object is added to the child scope, and the body is resolved
 * there. Named functions take their name from the FUNCNAME match, while LambdaRule calls
 * buildFunction with a generated "lambda_" name.
 */
package com.torsalor.editor.standalone.javascript.impl.flow.rules;

import com.torsalor.editor.standalone.javascript.annotations.NameAliases;
import com.torsalor.editor.standalone.javascript.impl.CompletionContext;
import com.torsalor.editor.standalone.javascript.impl.ResolveResult;
import com.torsalor.editor.standalone.javascript.impl.RuleHandler;
import com.torsalor.editor.standalone.javascript.impl.flow.JsDocTypes;
import com.torsalor.editor.standalone.javascript.impl.flow.SymbolScope;
import com.torsalor.editor.standalone.javascript.impl.symbols.BuiltinObjects;
import com.torsalor.editor.standalone.javascript.impl.symbols.FunctionType;
import com.torsalor.editor.standalone.javascript.impl.symbols.JsType;
import com.torsalor.editor.standalone.javascript.impl.symbols.Scope;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import org.mozilla.nb.javascript.Node;
import org.mozilla.nb.javascript.Token;

@NameAliases(names = {"FUNCTION : | FUNCNAME[name=getString]"})
public class FunctionRule
  extends RuleHandler
{
  @Override
  public final ResolveResult resolve(Map<String, String> possiblePatterns, Node aptNode, SymbolScope scope, CompletionContext completionContext)
  {
    // The first child is the FUNCNAME node, so parameters start at its next sibling.
    return buildFunction(possiblePatterns.get("name"), aptNode, aptNode.getFirstChild().getNext(), scope, completionContext, log);
  }
  
  public static ResolveResult buildFunction(String fName, Node aptNode, Node params, SymbolScope scope, CompletionContext completionContext, Logger log)
  {
    List<String> paramsList = new ArrayList();
    
    // Parameters and the arguments object go into this child scope, not into the caller's scope.
    SymbolScope fscope = scope.childScope(aptNode.getSourceStart(), aptNode.getSourceEnd());
    // declare each parameter in the function scope
    while (params.getType() == Token.PARAMETER)
    {
      // Only consecutive PARAMETER nodes are parameters. The loop leaves params on the first
      // node of another type.
      String variableName = completionContext.newVariableName();
      // Each parameter gets a fresh generated variable name. Any doc-comment type found on the
      // PARAMETER node is applied to the declared type v.
      paramsList.add(params.getString());
      JsType v = fscope.declareTypeAt(params.getString(), variableName, params.getSourceStart(), params.getSourceEnd());
      JsDocTypes.resolveCommentType(params, completionContext, fscope, log, v);
      params = params.getNext();
    }
    // The function type is declared with the collected parameter names before the body is resolved
    // below.
    JsType functionType = scope.declareFunctionType(fName, paramsList, completionContext.newVariableName(), fscope, aptNode.getSourceStart(), aptNode.getSourceEnd(), true);
    // Only LambdaRule names start with this prefix. Such functions are marked inferred unless
    // their parent node is a NEW node.
    if (fName.startsWith("lambda_"))
    {
      // ThisRule passes over inferred scopes, so this flag decides whether the function can be
      // chosen as the target of this.
      boolean calledWithNew = (aptNode.getParentNode() != null) && (Token.NEW == aptNode.getParentNode().getType());
      if ((!calledWithNew) && ((functionType instanceof FunctionType))) {
        ((FunctionType)functionType).setInferred(true);
      }
    }
    // Checks each parameter's declared type against the function type's child at the same index,
    // up to the shorter list. With 3 parameters and 2 children, only indices 0 and 1 are checked.
    // Each result is ignored.
    int i = 0;
    while (i < Math.min(paramsList.size(), ((Scope)functionType).getChildList().size()))
    {
      scope.isAssignable(fscope.lookup(paramsList.get(i)), ((Scope)functionType).getChildList().get(i));
      i++;
    }
    ResolveResult fType = new ResolveResult(functionType);
    Scope arguments = BuiltinObjects.createArgumentsPrototype();
    // Entries are keyed "0", "1", and so on, one per parameter, each holding the function type's
    // child at that index.
    for (i = 0; i < paramsList.size(); i++) {
      arguments.putChild(String.valueOf(i), ((Scope)functionType).getChildList().get(i));
    }
    // Declared in the function scope, so arguments is visible only while the body is resolved.
    fscope.declare(arguments);
    

    // After the loop, params is the first node that is not a PARAMETER. That node is resolved in
    // the function scope as the body.
    completionContext.resolveType(params, fscope);
    
    // Called on the enclosing scope only after the body has been resolved.
    scope.popFunction();
    
    return fType;
  }
  
  @Override
  public final Class[] getRequiredClasses()
  {
    return new Class[] { LambdaRule.class };
  }
}
