/*
 * Types an if block without an else branch. The condition under the first child is related to the
 * boolean type, and the type of the true branch becomes the block's type.
 */
package com.torsalor.editor.standalone.javascript.impl.flow.rules;

import com.torsalor.editor.standalone.javascript.annotations.NameAliases;
import com.torsalor.editor.standalone.javascript.impl.CompletionContext;
import com.torsalor.editor.standalone.javascript.impl.Rule;
import com.torsalor.editor.standalone.javascript.impl.flow.SymbolScope;
import com.torsalor.editor.standalone.javascript.impl.symbols.JsType;

import java.util.Map;

import org.mozilla.nb.javascript.Node;

@NameAliases(names = "BLOCK : | IFNE ( | -. ^ ) - * - TARGET -.")
public final class IfBlockRule	
					extends Rule<JsType> {

	/**
	 * Declares BlockRule as this rule's only required class.
	 */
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
		// The body is the sibling right after the IFNE node, not one of its children; the
		// condition is the IFNE node's first child.
		Node body = branch.getNext();
		JsType iT = SymbolScope.BOOLEAN_TYPE;
		JsType condT = completionCtx.resolveType(cond,context);
		context.isAssignable(condT,iT);
		JsType lastTInTrue = completionCtx.resolveType(body, context);
		return(lastTInTrue);
	}

}
