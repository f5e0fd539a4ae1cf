/*
 * Builds a type for an object literal. It declares a FunctionType named "objlit_" plus a fresh
 * variable name over the literal's range. It then walks the children as key and value pairs,
 * resolving each value in a child scope for that range and recording its type as used at the key.
 * Plain values become children under their key. A getter or setter value that resolves to a Scope
 * is also registered under its own name, unless that name is empty or lambda-prefixed. Its key
 * then maps to the getter's return type or the setter's first child. popFunction runs in a finally
 * block, so it also runs when resolution throws.
 */
package com.torsalor.editor.standalone.javascript.impl.flow.rules;

import com.torsalor.editor.standalone.javascript.annotations.NameAliases;
import com.torsalor.editor.standalone.javascript.impl.CompletionContext;
import com.torsalor.editor.standalone.javascript.impl.Rule;
import com.torsalor.editor.standalone.javascript.impl.flow.SymbolScope;
import com.torsalor.editor.standalone.javascript.impl.symbols.FunctionType;
import com.torsalor.editor.standalone.javascript.impl.symbols.JsType;
import com.torsalor.editor.standalone.javascript.impl.symbols.Scope;

import java.util.Collections;
import java.util.Map;

import org.mozilla.nb.javascript.Node;
import org.mozilla.nb.javascript.Token;

/**
 * Matcher for object literals.
 */
@NameAliases(names = { "OBJECTLIT : " })
public final class ObjectLitHandler extends Rule<JsType> {

    @Override
    public final JsType match(Map<String, String> bindings, Node match, SymbolScope scope, CompletionContext ctx) {
      final SymbolScope scope1 = scope.childScope(match.getSourceStart(), match.getSourceEnd());
      FunctionType ret = new FunctionType ("objlit_" + ctx.newVariableName (), Collections.EMPTY_LIST);
      scope.declare (ret, true, match.getSourceStart(), match.getSourceEnd());

      try {
        // Steps two children at a time and stops when a key has no value node. For example, k1,
        // v1, k2, v2 takes two passes, and a lone trailing key is skipped.
        for (Node chd = match.getFirstChild (); chd != null && chd.getNext () != null; chd = chd.getNext ().getNext ()) {
          String name = chd.getString ();
          JsType type = ctx.resolveType (chd.getNext (), scope1);
          scope.recordUsage (type, chd.getSourceStart (), chd.getSourceEnd ());
          if ((chd.getNext ().getType () == Token.GET || chd.getNext ().getType () == Token.SET) && type instanceof Scope) {
            // Also register the function under its own name
            Scope elem = (Scope) type;
            if (elem.getName () != null && elem.getName ().length () > 0 && !elem.getName ().startsWith (Scope.LAMBDA_PREFIX))
              ret.putChild (elem.getName (), type);

            switch (chd.getNext ().getType ()) {
              case Token.GET:
                // Add to object literal the function's return type
                if (elem.getChildList ().size () > 0)
                  ret.putChild (name, elem.getReturnType ());
                break;
              case Token.SET:
                // Add to object literal the function's first parameter type
                if (elem.getChildList ().size () > 1)
                  ret.putChild (name, elem.getChildList ().get (0));
                break;
            }
          } else {
            ret.putChild (name, type);
          }
        }
      } finally {
        scope.popFunction ();
      }
      return ret;
    }
}
