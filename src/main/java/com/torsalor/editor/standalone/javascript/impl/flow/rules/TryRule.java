/*
 * Types a try statement from its body and from the first child of the node that follows the body.
 * The body's type wins unless it is unknown and the second block's type is known.
 */
package com.torsalor.editor.standalone.javascript.impl.flow.rules;

import com.torsalor.editor.standalone.javascript.annotations.NameAliases;
import com.torsalor.editor.standalone.javascript.impl.CompletionContext;
import com.torsalor.editor.standalone.javascript.impl.Rule;
import com.torsalor.editor.standalone.javascript.impl.flow.SymbolScope;
import com.torsalor.editor.standalone.javascript.impl.symbols.JsType;

import java.util.Map;

import org.mozilla.nb.javascript.Node;

@NameAliases(names = {"TRY : | * - FINALLY -. | * -."})
public final class TryRule
  extends Rule<JsType>
{
  @Override
  public final JsType match(Map<String, String> possiblePatterns, Node aptNode, SymbolScope scope, CompletionContext completionContext)
  {
    Node blk2;
    Node body = aptNode.getFirstChild();
    // Matches the "* - FINALLY -." shape, where the block to type is the child of the node after
    // the body.
    blk2 = body.getNext().getFirstChild();
    
    JsType t1 = completionContext.resolveType(body, scope);
    JsType t2 = completionContext.resolveType(blk2, scope);
    
    // For example, an unknown body with a number block gives number, and a string body gives
    // string whatever the block is. A null body type is returned as null.
    if ((t1 != null) && (t1.isUnknown()) && (t2 != null) && (!t2.isUnknown()))
    {
      return t2;
    }
    return t1;
  }
  
  @Override
  public final Class[] getRequiredClasses()
  {
    return new Class[] { TryCatchRule.class };
  }
}
