/*
 * Resolves a GETPROP node whose object is a NAME and whose property is a STRING, using the
 * "parent" and "name" strings bound by the alias pattern. If the parent resolves to a Scope that
 * holds a "//package" child, it returns a null result flagged true at once. Otherwise
 * QualifiedNameResolver looks up a package element from the parent and property names, the log,
 * the index cache and the scope. A found element is recorded as used over the whole node's range
 * and returned flagged false. A miss returns null flagged true. getRequiredClasses declares
 * GetPropertyRule as a required class.
 */
package com.torsalor.editor.standalone.javascript.impl.flow.rules;

import com.torsalor.editor.standalone.javascript.annotations.NameAliases;
import com.torsalor.editor.standalone.javascript.impl.CompletionContext;
import com.torsalor.editor.standalone.javascript.impl.QualifiedNameResolver;
import com.torsalor.editor.standalone.javascript.impl.ResolveResult;
import com.torsalor.editor.standalone.javascript.impl.RuleHandler;
import com.torsalor.editor.standalone.javascript.impl.flow.SymbolScope;
import com.torsalor.editor.standalone.javascript.impl.symbols.JsType;
import com.torsalor.editor.standalone.javascript.impl.symbols.Scope;

import java.util.Map;

import org.mozilla.nb.javascript.Node;

/**
 * Rule to handle property or field gets.
 */
@NameAliases(names = { "GETPROP : | NAME[parent=getString] - STRING[name=getString] -." })
public final class GetPropHandler extends RuleHandler {
  @Override
  public final ResolveResult resolve(Map<String, String> bindings,Node match,SymbolScope scope,CompletionContext ctx) {
    // The parent name is resolved at the source range of the object node, not of the whole
    // property access.
    JsType o = scope.resolve (bindings.get ("parent"), match.getFirstChild ().getSourceStart (), match.getFirstChild ().getSourceEnd ());
    Scope scope1 = null;
    if (o instanceof Scope && (scope1 = (Scope) o).getChild ("//package") != null)
      return new ResolveResult(null, true);

    Scope pe = QualifiedNameResolver.findPackageElement (bindings.get ("parent"), bindings.get ("name"), log, ctx.getIndexCache(), scope);
    if (pe != null) {
      scope.recordUsage (pe,  match.getSourceStart (), match.getSourceEnd ());
      return new ResolveResult(pe, false);
    }
    // pe is always null here, so this returns a null type flagged true.
    return new ResolveResult(pe, true);
  }

  @Override
  public final Class[] getRequiredClasses() {
    return new Class[]{
      GetPropertyRule.class
    };
  }

}
