package com.torsalor.editor.standalone.javascript.impl.flow.rules;

import com.torsalor.editor.standalone.javascript.annotations.NameAliases;
import com.torsalor.editor.standalone.javascript.impl.CompletionContext;
import com.torsalor.editor.standalone.javascript.impl.Rule;
import com.torsalor.editor.standalone.javascript.impl.flow.SymbolScope;
import com.torsalor.editor.standalone.javascript.impl.symbols.JsType;
import com.torsalor.editor.standalone.lisp.Pair;

import java.util.Map;

import org.mozilla.nb.javascript.Node;

/**
 * Rule to handle statements in the form
 * <code>var id = expr</code>
 * or
 * <code>id = expr</code>
 */
@NameAliases(names = { "!SETNAME : | BINDNAME[name=getString] - * -." })
public final class SetNameHandler extends Rule<JsType> {

    @Override
    public final JsType match(Map<String, String> bindings, Node match, SymbolScope scope, CompletionContext ctx) {
      String name = bindings.get ("name");
      Node n2 = match.getFirstChild().getNext ();
      // The value is resolved before the name is looked up.
      JsType o2 = ctx.resolveType (n2, scope);

      JsType o1 = scope.lookup (name);
      boolean[] indPos = classifyPosition(match.getFirstChild (), ctx);
      if (indPos [0]) {
        // Complete a submodule or field.
        Pair mscope = scope.resolveModule (name.substring (0, Math.min(name.length (),
          ctx.getCaretOffset () - match.getFirstChild ().getSourceStart ())));
        // The annotation happens only when the pair's right side is true.
        if ((Boolean) mscope.getRight())
          ctx.annotate ((JsType) mscope.getLeft(), "");
      }

      // An undeclared name becomes a root type under a fresh unknown name, so the assignment check
      // below always has a target.
      if (o1 == null) {
        o1 = scope.declareRootType (name, ctx.newVariableName(),
                match.getFirstChild ().getSourceStart (), match.getFirstChild ().getSourceEnd ());
      }
      scope.isAssignable (o1, o2);
      return scope.resolve (name, match.getFirstChild ().getSourceStart (), match.getFirstChild ().getSourceEnd ());
    }
}
