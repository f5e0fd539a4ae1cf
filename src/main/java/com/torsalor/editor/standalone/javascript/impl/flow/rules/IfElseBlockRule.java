/*
 * Types an if-else block. The condition is related to the boolean type, the else branch's type is
 * related to the true branch's type, and the true branch's type is returned.
 */
package com.torsalor.editor.standalone.javascript.impl.flow.rules;

import com.torsalor.editor.standalone.javascript.annotations.NameAliases;
import com.torsalor.editor.standalone.javascript.impl.CompletionContext;
import com.torsalor.editor.standalone.javascript.impl.Rule;
import com.torsalor.editor.standalone.javascript.impl.flow.SymbolScope;
import com.torsalor.editor.standalone.javascript.impl.symbols.JsType;

import java.util.Map;

import org.mozilla.nb.javascript.Node;

@NameAliases(names = "BLOCK : | IFNE ( | -. ^ ) - * - GOTO - TARGET - * - TARGET -.")
public final class IfElseBlockRule	
					extends Rule<JsType> {

	@Override
	public Class[] getRequiredClasses() {
		return(new Class[]{BlockRule.class});
	}

	@Override
	public JsType match(
		Map<String, String> m,
		Node node,
		SymbolScope context,
		CompletionContext completionCtx)
	{
		Node branch = node.getFirstChild();
		Node cond = branch.getFirstChild();
		Node body = branch.getNext();
		// The three steps from the body pass a GOTO and a TARGET to reach the else branch. For
		// children IFNE, body, GOTO, TARGET, else, TARGET, end is the fifth child.
		Node end = body.getNext().getNext().getNext();
		JsType iT = SymbolScope.BOOLEAN_TYPE;
		JsType condT = completionCtx.resolveType(cond,context);
		context.isAssignable(condT,iT);
		JsType lastTInTrue = completionCtx.resolveType(body, context);
		JsType lastTInFalse = completionCtx.resolveType(end, context);
		// The else type comes first and the true type second; the returned type is the true
		// branch's alone.
		context.isAssignable(lastTInFalse,lastTInTrue);
		return(lastTInTrue);
	}
}
