/*
 * Handles compound assignment to a property, obj.name op= value, matched by two patterns. One
 * covers bitwise and arithmetic operators with any operand; the other covers ADD with a NUMBER
 * operand. The result type is always number. If the object unwraps to a Scope, it may annotate
 * that scope for completion. It then checks the property: a missing one is added as a number when
 * the scope is cacheable and reported otherwise, and a single match is checked against number.
 * Last, the operand is resolved and checked against number.
 */
package com.torsalor.editor.standalone.javascript.impl.flow.rules;

import com.torsalor.editor.standalone.javascript.annotations.NameAliases;
import com.torsalor.editor.standalone.javascript.impl.CompletionContext;
import com.torsalor.editor.standalone.javascript.impl.ResolveResult;
import com.torsalor.editor.standalone.javascript.impl.Rule;
import com.torsalor.editor.standalone.javascript.impl.RuleHandler;
import com.torsalor.editor.standalone.javascript.impl.TypeInfo;
import com.torsalor.editor.standalone.javascript.impl.flow.SymbolScope;
import com.torsalor.editor.standalone.javascript.impl.symbols.JsType;
import com.torsalor.editor.standalone.javascript.impl.symbols.Scope;

import java.util.Collection;
import java.util.Map;

import org.mozilla.nb.javascript.Node;

@NameAliases(names = {
  "SETPROP_OP : | * - STRING[name=getString] - BITOR,BITXOR,BITAND,LSH,RSH,URSH,SUB,MUL,DIV,MOD " +
    "| USE_STACK - * -.",
  "SETPROP_OP : | * - STRING[name=getString] - ADD | USE_STACK - NUMBER -."
})
public final class SetPropOpHandler extends RuleHandler {
    @Override
    public final ResolveResult resolve(Map<String, String> bindings,Node match1,SymbolScope scope,CompletionContext ctx) {
      JsType object = ctx.resolveType (match1.getFirstChild (), scope);

      JsType returnType = scope.numberType;

      // Verify that the property exists
      JsType o;
      if ((o = Rule.unwrap (object)) instanceof Scope) {
        Scope scope1 = (Scope) o;
        if (scope1 != null) {
          int ind = ctx.getCaretOffset();
          Node n = match1.getFirstChild().getNext();
          boolean[] headFlags = Rule.classifyPosition(n, ctx);
          // True when the caret lies strictly between the object and the property. For example, an
          // object ending at 10, a property starting at 12 and the caret at 11 gives true.
          boolean insideName =
            ((match1.getFirstChild().getSourceEnd() < ind) && (ind < n.getSourceStart()));
          if (headFlags[0] || insideName) {
            boolean c =(headFlags [0])? headFlags[1]:  false;
            String name = bindings.get("name");
            // Clamps the prefix to the name's length. For example, with name "length" starting at
            // 20 and the caret at 23, namepos is 3 and the prefix is "len"; a caret past the name
            // gives the whole name.
            int namepos = Math.min (name.length (), ind - n.getSourceStart ());
            // When only insideName holds, the prefix is empty and the flag passed is false.
            ctx.annotate(scope1, headFlags[0] ? name.substring(0, namepos) : "", c);
          }
        }

        Collection children;
        // Two or more matches fall through both cases, so no child is added or checked.
        switch ((children = scope1.lookupAll (bindings.get("name"))).size ()) {
          case 0:  // No child of that name
            if (scope1.isCacheable ())
              scope1.putChild (bindings.get ("name"), returnType);
            else
              ctx.report (match1.getFirstChild ().getNext ().getSourceStart (),
                          match1.getFirstChild ().getNext ().getSourceEnd (),
                          "Cannot add property to " + TypeInfo.typeName(scope1));
            break;
          case 1:
            scope.isAssignable ((JsType) children.iterator ().next (), returnType);
            break;
        }
      }
      // The operator node is the third child. Its second child is the operand, which follows the
      // USE_STACK node in both patterns.
      scope.isAssignable (ctx.resolveType (match1.getFirstChild ().getNext ().getNext ().getFirstChild ().getNext (), scope), scope.numberType);
      return new ResolveResult(returnType,ResolveResult.CutMode.CUT);
    }
}
