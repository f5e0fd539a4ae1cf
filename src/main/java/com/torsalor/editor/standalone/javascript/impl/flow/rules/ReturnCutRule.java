package com.torsalor.editor.standalone.javascript.impl.flow.rules;

import com.torsalor.editor.standalone.javascript.annotations.NameAliases;
import com.torsalor.editor.standalone.javascript.impl.CompletionContext;
import com.torsalor.editor.standalone.javascript.impl.RuleHandler;
import com.torsalor.editor.standalone.javascript.impl.ResolveResult;
import com.torsalor.editor.standalone.javascript.impl.flow.SymbolScope;
import com.torsalor.editor.standalone.javascript.impl.symbols.JsType;
import com.torsalor.editor.standalone.javascript.impl.symbols.Scope;

import java.util.Map;

import org.mozilla.nb.javascript.Node;

/**
 * Relates the type of the returned value to the return type of the
 * innermost function scope, clears that scope and cuts further
 * matching of this node.
 */
@NameAliases(names = "RETURN : |")
public final class ReturnCutRule
	extends RuleHandler
{

	/**
	 * Names ReturnValueRule as a required class; both rules are aliased to RETURN.
	 */
	@Override
	public Class[] getRequiredClasses() {
		return new Class[] { ReturnValueRule.class };
	}

	/**
	 * The result is always CUT with no type, so matching of this node stops even when nothing was
	 * related or cleared.
	 */
	@Override
	public ResolveResult resolve(
		Map<String, String> m,
		Node node,
		SymbolScope context,
		CompletionContext completionCtx)
	{
		JsType cType;
		ResolveResult result = completionCtx.matchNode(node.getFirstChild(),
													   context);
		// A null match result, or a result without a type, leaves the function scope untouched.
		// Only a Scope-typed function scope has its return type related to the value and is then
		// cleared.
		if ((cType = ((result == null) ? null : result.getType())) != null) {
			JsType cScope = context.lookup(context.currentFunction());
			if (cScope instanceof Scope) {
				Scope fnScope = (Scope)cScope;
				JsType returnType = fnScope.getReturnType();
				context.isAssignable(returnType, cType);
				fnScope.clear();
			}
		}
		return new ResolveResult(null,ResolveResult.CutMode.CUT);
	}

}
