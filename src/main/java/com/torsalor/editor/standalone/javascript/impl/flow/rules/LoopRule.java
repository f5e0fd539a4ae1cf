/*
 * Types loops by resolving one or two leading expressions and then the body, whose type becomes
 * the loop's type. ENUM_INIT_KEYS, ENUM_INIT_VALUES and ENUM_ID nodes are also routed here and
 * always yield void.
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

@NameAliases(names = {"!LOOP : | * - GOTO - TARGET - *  - EMPTY - TARGET - ( IFEQ | ENUM_NEXT ^ ) - TARGET -.", "!LOOP : | * - * - GOTO - TARGET - *  - EMPTY - TARGET - ( IFEQ | ENUM_NEXT ^ ) - TARGET -.", "ENUM_INIT_KEYS,ENUM_INIT_VALUES,ENUM_ID :"})
public final class LoopRule
  extends Rule<JsType>
{
  @Override
  public final JsType match(Map<String, String> possiblePatterns, Node aptNode, SymbolScope scope, CompletionContext completionContext)
  {
    // Only LOOP nodes are walked. ENUM_* nodes and other aliases yield void without resolving
    // children.
    if (aptNode.getType() == Token.LOOP)
    {
      Node startNode = aptNode.getFirstChild();
      
      completionContext.resolveType(startNode, scope);
      // an optional second leading expression precedes the GOTO
      if (startNode.getNext().getType() != Token.GOTO)
      {
        startNode = startNode.getNext();
        completionContext.resolveType(startNode, scope);
      }
      // Skips GOTO, TARGET and the node after it, landing on the body at the pattern's * position.
      // For children [init, GOTO, TARGET, body, ...], startNode moves from init to body. For [a,
      // b, GOTO, TARGET, body, ...], it moves from b to body.
      startNode = startNode.getNext().getNext().getNext();
      
      // Only the leading expressions and the body are resolved. The condition after the body is
      // never resolved by this rule.
      JsType rtn = completionContext.resolveType(startNode, scope);
      return rtn;
    }
    return SymbolScope.voidType;
  }
}
