/*
 * Types a regular-expression literal as whatever BuiltinObjects.createRegExpPrototype(false)
 * returns. The call is made anew for each literal, and the bindings, scope and context are not
 * used.
 */
package com.torsalor.editor.standalone.javascript.impl.flow.rules;

import com.torsalor.editor.standalone.javascript.annotations.NameAliases;
import com.torsalor.editor.standalone.javascript.impl.CompletionContext;
import com.torsalor.editor.standalone.javascript.impl.Rule;
import com.torsalor.editor.standalone.javascript.impl.flow.SymbolScope;
import com.torsalor.editor.standalone.javascript.impl.symbols.BuiltinObjects;
import com.torsalor.editor.standalone.javascript.impl.symbols.JsType;

import java.util.Map;

import org.mozilla.nb.javascript.Node;

@NameAliases(names = { "REGEXP : |." })
public final class RegExpHandler extends Rule<JsType> {

  @Override
  public final JsType match(Map<String, String> bindings, Node match, SymbolScope scope, CompletionContext ctx) {
    return BuiltinObjects.createRegExpPrototype (false);
  }
}
