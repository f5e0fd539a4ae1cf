/*
 * Types && and || expressions. It resolves the left operand and then the right, checks each
 * against the scope's boolean type, and always returns that boolean type. The result therefore
 * never depends on the operand types.
 */
package com.torsalor.editor.standalone.javascript.impl.flow.rules;

import com.torsalor.editor.standalone.javascript.annotations.NameAliases;
import com.torsalor.editor.standalone.javascript.impl.CompletionContext;
import com.torsalor.editor.standalone.javascript.impl.Rule;
import com.torsalor.editor.standalone.javascript.impl.flow.SymbolScope;
import com.torsalor.editor.standalone.javascript.impl.symbols.JsType;

import java.util.Map;

import org.mozilla.nb.javascript.Node;

/**
 * Matcher for logical AND and OR expressions.
 */
@NameAliases(names = { "AND,OR : | * - * -." })
public final class LogicalOpHandler extends Rule<JsType> {

    @Override
    public final JsType match(Map<String, String> bindings, Node match, SymbolScope scope, CompletionContext ctx) {
      Node n1 = match.getFirstChild ();
      Node n2 = n1.getNext ();
      JsType o1 = ctx.resolveType (n1, scope);
      JsType o2 = ctx.resolveType (n2, scope);

      // The boolean results of both checks are discarded. The calls are made only for what
      // isAssignable does within the scope.
      scope.isAssignable (o1, scope.booleanType);
      scope.isAssignable (o2, scope.booleanType);
      return scope.booleanType;
    }
}
