/*
 * Resolves every child of a block-like node (LOCAL_BLOCK, BLOCK, SCRIPT, IFEQ, IFNE, COMMA) in
 * order and gives the node the type of its last child. If there are no children, the result is
 * null.
 */
package com.torsalor.editor.standalone.javascript.impl.flow.rules;

import com.torsalor.editor.standalone.javascript.annotations.NameAliases;
import com.torsalor.editor.standalone.javascript.impl.CompletionContext;
import com.torsalor.editor.standalone.javascript.impl.Rule;
import com.torsalor.editor.standalone.javascript.impl.flow.SymbolScope;
import com.torsalor.editor.standalone.javascript.impl.symbols.JsType;

import java.util.Map;

import org.mozilla.nb.javascript.Node;
import org.mozilla.nb.javascript.Token;

@NameAliases(names = {"LOCAL_BLOCK,BLOCK,SCRIPT,IFEQ,IFNE,COMMA :"})
public class BlockRule
  extends Rule<JsType>
{
  @Override
  public final JsType match(Map<String, String> possiblePatterns, Node aptNode, SymbolScope scope, CompletionContext completionContext)
  {
    JsType rtn = null;
    Node child = aptNode.getFirstChild();
    

    // a SCRIPT node opens its own child scope
    SymbolScope blockScope = (aptNode.getType() == Token.SCRIPT) ? scope.childScope(aptNode.getSourceStart(), aptNode.getSourceEnd()) : scope;
    while (child != null)
    {
      // Each child is resolved so that the rules it matches act on blockScope. The result
      // overwrites the previous one, so for a COMMA node a, b the result is b's type.
      rtn = completionContext.resolveType(child, blockScope);
      child = child.getNext();
    }
    return rtn;
  }
}
