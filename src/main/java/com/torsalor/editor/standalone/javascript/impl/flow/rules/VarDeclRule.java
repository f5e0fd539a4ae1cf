/*
 * Declares each name of a var or const statement in the current scope and checks any initializer
 * against the declared type. Each NAME child gets a generated variable name and, if one is
 * attached, a doc-comment type. When the name has a child, that child is matched and compared with
 * the comment type. The statement itself yields void, marked CUT.
 */
package com.torsalor.editor.standalone.javascript.impl.flow.rules;

import com.torsalor.editor.standalone.javascript.annotations.NameAliases;
import com.torsalor.editor.standalone.javascript.impl.CompletionContext;
import com.torsalor.editor.standalone.javascript.impl.ResolveResult;
import com.torsalor.editor.standalone.javascript.impl.RuleHandler;
import com.torsalor.editor.standalone.javascript.impl.flow.JsDocTypes;
import com.torsalor.editor.standalone.javascript.impl.flow.SymbolScope;
import com.torsalor.editor.standalone.javascript.impl.symbols.JsType;

import java.util.Map;

import org.mozilla.nb.javascript.Node;
import org.mozilla.nb.javascript.Token;

@NameAliases(names = {"VAR,CONST : | NAME[name=getString]"})
public final class VarDeclRule
  extends RuleHandler
{
  @Override
  public final ResolveResult resolve(Map<String, String> possiblePatterns, Node aptNode, SymbolScope scope, CompletionContext completionContext)
  {
    Node child = aptNode.getFirstChild();
    // Only consecutive NAME children are declared. The first child of another type ends the
    // list.
    while ((child != null) && (child.getType() == Token.NAME)) {
      String cmntName = child.getString();
      // The name is declared at its own source range before its initializer is matched, so in var
      // a = a the initializer is matched with a already declared.
      JsType v = scope.declareTypeAt(cmntName, completionContext.newVariableName(), child.getSourceStart(), child.getSourceEnd());
      // cmntType is whatever resolveCommentType returns for the declared type v. It is the
      // expected side of the check below.
      JsType cmntType = JsDocTypes.resolveCommentType(child, completionContext, scope, log, v);
      if (child.getFirstChild() != null)
      {
        // matchNode may give null, and then no check is made for this name.
        ResolveResult r = completionContext.matchNode(child.getFirstChild(), scope);
        JsType assignType = r == null ? null : r.getType();
        if (assignType != null) {
          // The check's result is ignored. It runs only when the initializer produced a type.
          scope.isAssignable(cmntType, assignType);
        }
      }
      
      child = child.getNext();
    }
    // The statement's own type is void regardless of how many names were declared.
    return new ResolveResult(SymbolScope.voidType, ResolveResult.CutMode.CUT);
  }
}
