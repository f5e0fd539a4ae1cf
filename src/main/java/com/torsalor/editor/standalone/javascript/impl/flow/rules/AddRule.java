package com.torsalor.editor.standalone.javascript.impl.flow.rules;

import com.torsalor.editor.standalone.javascript.annotations.NameAliases;
import com.torsalor.editor.standalone.javascript.impl.CompletionContext;
import com.torsalor.editor.standalone.javascript.impl.ResolveResult;
import com.torsalor.editor.standalone.javascript.impl.RuleHandler;
import com.torsalor.editor.standalone.javascript.impl.flow.SymbolScope;
import com.torsalor.editor.standalone.javascript.impl.symbols.JsType;

import java.util.Map;

import org.mozilla.nb.javascript.Node;
import org.mozilla.nb.javascript.Token;

@NameAliases(names = {"ADD : | * - * -."})
public final class AddRule
  extends RuleHandler
{
  @Override
  public final ResolveResult resolve(Map<String, String> possiblePatterns, Node aptNode, SymbolScope scope, CompletionContext completionContext)
  {
    Node leftNode;
    
    Node rightNode = (leftNode = aptNode.getFirstChild()).getNext();
    ResolveResult leftExpr = completionContext.matchNode(leftNode, scope);
    ResolveResult rightExpr = completionContext.matchNode(rightNode, scope);
    JsType leftItem = leftExpr == null ? null : leftExpr.getType();
    JsType rightItem = rightExpr == null ? null : rightExpr.getType();
    
    // numeric only when both operands are number-like; otherwise string concatenation
    JsType rTypeName;
    // Each side is number-like when it is the boolean, null or number type, or the name
    // undefined. For example, 1 + true gives number and 1 + "a" gives string. A null match on
    // either side always gives string.
    if ((leftItem != null) && ((!leftItem.isUnknown()) && (isSpecialValue(leftItem)) || (isUndefinedLiteral(leftNode))) && (rightItem != null) && ((!rightItem.isUnknown()) && (isSpecialValue(rightItem)) || (isUndefinedLiteral(rightNode)))) {
      rTypeName = SymbolScope.numberType;
    } else {
      rTypeName = SymbolScope.getStringType();
    }
    ResolveResult rtn = new ResolveResult(rTypeName);
    
    return rtn;
  }
  
  // Compared by identity, so only the shared type instances from SymbolScope count.
  private static boolean isSpecialValue(JsType origItem)
  {
    if ((SymbolScope.booleanType == origItem) || (SymbolScope.nullType == origItem) || (SymbolScope.numberType == origItem)) {
      return true;
    }
    return false;
  }
  
  // True for the name undefined (a NAME node), whatever type that node would resolve to; a quoted
  // "undefined" is a string.
  private static boolean isUndefinedLiteral(Node node)
  {
    if ((node.isStringNode()) && (node.getType() == Token.NAME) && ("undefined".equals(node.getString())) ) {
        return true;
    }
    return false;
  }
}
