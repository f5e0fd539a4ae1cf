/*
 * Types a string literal as a new PrototypeType wrapping SymbolScope.getStringType(), cast to
 * Scope. The literal's text, the bindings and the scope are not read, so every string literal gets
 * the same kind of result.
 */
package com.torsalor.editor.standalone.javascript.impl.flow.rules;

import com.torsalor.editor.standalone.javascript.annotations.NameAliases;
import com.torsalor.editor.standalone.javascript.impl.CompletionContext;
import com.torsalor.editor.standalone.javascript.impl.Rule;
import com.torsalor.editor.standalone.javascript.impl.flow.SymbolScope;
import com.torsalor.editor.standalone.javascript.impl.symbols.JsType;
import com.torsalor.editor.standalone.javascript.impl.symbols.PrototypeType;
import com.torsalor.editor.standalone.javascript.impl.symbols.Scope;

import java.util.Map;

import org.mozilla.nb.javascript.Node;

/**
 * Matcher for statements such as
 * <PRE>a = ""</PRE>
 */
@NameAliases(names = { "STRING : |." })
public final class StringHandler extends Rule<JsType> {

    @Override
    public final JsType match(Map<String, String> bindings, Node match, SymbolScope scope, CompletionContext ctx) {
      return new PrototypeType ((Scope) SymbolScope.getStringType());
    }
}
