/*
 * Works out the type of a JavaScript call and checks its arguments against the callee. It resolves
 * the callee (the first child) in the given scope, and returns null when that callee has a known
 * type that is neither a Scope nor a UnionType. Where classifyPosition flags the call or an
 * argument, it marks the callee scope, or the matching union candidates, with "//parameter-only".
 * It then builds a FunctionType from the argument types plus a fresh TypeWrapper and names it
 * after the callee. An unresolved or unknown named callee gets that FunctionType hoisted into the
 * scope. Any other callee is checked for assignability and yields its own return type.
 */
package com.torsalor.editor.standalone.javascript.impl.flow.rules;

import com.torsalor.editor.standalone.javascript.annotations.NameAliases;
import com.torsalor.editor.standalone.javascript.impl.CompletionContext;
import com.torsalor.editor.standalone.javascript.impl.ResolveResult;
import com.torsalor.editor.standalone.javascript.impl.Rule;
import com.torsalor.editor.standalone.javascript.impl.RuleHandler;
import com.torsalor.editor.standalone.javascript.impl.TypeInfo;
import com.torsalor.editor.standalone.javascript.impl.flow.SymbolScope;
import com.torsalor.editor.standalone.javascript.impl.symbols.FunctionType;
import com.torsalor.editor.standalone.javascript.impl.symbols.JsType;
import com.torsalor.editor.standalone.javascript.impl.symbols.NamedType;
import com.torsalor.editor.standalone.javascript.impl.symbols.Scope;
import com.torsalor.editor.standalone.javascript.impl.symbols.TypeWrapper;
import com.torsalor.editor.standalone.javascript.impl.symbols.UnionType;
import com.torsalor.editor.standalone.lisp.Func;
import com.torsalor.editor.standalone.lisp.Lisp;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.mozilla.nb.javascript.Node;
import org.mozilla.nb.javascript.Token;

/**
 * Handles function calls.
 */
@NameAliases(names = { "!CALL : | *" })
public final class CallHandler extends RuleHandler {

  @Override
  public final ResolveResult resolve(Map<String, String> bindings,Node match,SymbolScope scope,CompletionContext ctx) {
    // n1 is the callee expression; the arguments are its following siblings, which the parameter
    // loop walks.
    Node n1 = match.getFirstChild();

    // A callee that resolves to a known type other than a scope or union is not handled here
    ResolveResult m;
    JsType cscope;
    if ((cscope = (m = ctx.matchNode(n1, scope)) == null ? null : m.getType()) != null
      && !(cscope instanceof Scope) && !(cscope instanceof UnionType) && !cscope.isUnknown())
      return null;
    // The first flag is tested for the whole call node here, and again for each argument in the
    // loop.
    final boolean[] headFlags = Rule.classifyPosition(match, ctx);
    if (headFlags[0]) {
      if (cscope instanceof Scope)
        ctx.annotate(cscope, "//parameter-only", true);
      else if (cscope instanceof UnionType)
        ctx.annotate(UnionType.of((Collection) ((UnionType) cscope).getCandidates()), "//parameter-only", true);
    }

    // position counts arguments from 1. paramsOnlyPos keeps the last flagged argument, since later
    // hits overwrite it, and -1 means none was flagged.
    int position = 1;
    int paramsOnlyPos = -1;


    List<JsType> params = new ArrayList<>();
    List<ResolveResult> params2 = new ArrayList<>();

    //iterate parameters
    for (Node n = match.getFirstChild().getNext(); n != null; n = n.getNext(), position++) {
      final ResolveResult m1 = ctx.matchNode(n, scope);
      params2.add(m1);

      // Unresolved arguments still take a null slot, so each argument keeps its index in params.
      params.add(m1 == null ? null : m1.getType());

      if (Rule.classifyPosition(n, ctx)[0]) {
        paramsOnlyPos = position;
      }
    }

    // Annotate the params
    if (paramsOnlyPos != -1) {
      // The flagged argument must fall inside the callee's child list. For example, a flag on
      // argument 2 needs at least 3 children.
      if (cscope instanceof Scope && ((Scope) cscope).getChildList().size() > paramsOnlyPos)
        ctx.annotate(cscope, "//parameter-only", true);
      else if (cscope instanceof UnionType) {
        // This effectively final copy lets the anonymous Func read the position. The filter keeps
        // only the union candidates, each cast to Scope, that have more children than that
        // position.
        final int paramsOnlyPos2 = paramsOnlyPos;
        ctx.annotate(UnionType.of((Collection)
          Lisp.filter(((UnionType) cscope).getCandidates(), new Func() {
            @Override
            public final Object fcall(Object arg) {
              Scope scope = (Scope) arg;
              return scope.getChildList().size() > paramsOnlyPos2;
            }
          })),
          "//parameter-only", true);
      }
    }
    // A fresh TypeWrapper follows the argument types, so for f(a, b) the list becomes [type(a),
    // type(b), fresh].
    params.add(new TypeWrapper(ctx.newVariableName()));
    String funcName;
    // The name comes from the node string for an unknown named callee that is a NAME node, else from
    // the type's name, the scope's key, or a fresh unknown name.
    JsType cscope2 = cscope instanceof UnionType ? cscope : Rule.unwrap(cscope);
    if (cscope2 instanceof NamedType) {
      if (cscope2.isUnknown() && n1.getType() == Token.NAME)
        funcName = n1.getString();
      else
        funcName = ((NamedType) cscope2).getName();
    } else if (cscope2 instanceof Scope) {
      funcName = ((Scope) cscope2).getName();
    } else {
      funcName = ctx.newVariableName();
    }
    JsType rettype;
    FunctionType ftype = new FunctionType(funcName, params);

    // Hoisting happens when the callee did not resolve. It also happens when the callee is an
    // unknown TypeWrapper, not a union, that wraps a NamedType the scope already contains.
    if (cscope == null || (cscope.isUnknown() && cscope instanceof TypeWrapper && !(cscope instanceof UnionType)
      && ((TypeWrapper) cscope).getWrapped() instanceof NamedType
      && scope.containsType(cscope))) {
      scope.addHoisted(ftype);
      // The hoisted FunctionType supplies the result, so an unknown callee still gets a return
      // type the caller can use.
      rettype = ftype.getReturnType();
      return new ResolveResult(rettype, ResolveResult.CutMode.CUT);
    }

    // A mismatch is reported across the whole call, but the callee's return type is still returned.
    final boolean matches = scope.isAssignable(cscope, ftype);

    // The unwrapped callee supplies both the type name in the error message and the returned type.
    Scope s = (Scope) Rule.unwrap(cscope);
    if (!matches)
      ctx.report(match.getSourceStart(), match.getSourceEnd(), "Wrong arguments for " + TypeInfo.typeName(s));

    rettype = s.getReturnType();
    return new ResolveResult(rettype, ResolveResult.CutMode.CUT);
  }
}
