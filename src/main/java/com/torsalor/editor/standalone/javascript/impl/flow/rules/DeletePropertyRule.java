/*
 * Types a property deletion as boolean after matching both operand nodes, and checks the key
 * operand against the string type.
 */
package com.torsalor.editor.standalone.javascript.impl.flow.rules;

import com.torsalor.editor.standalone.javascript.annotations.NameAliases;
import com.torsalor.editor.standalone.javascript.impl.CompletionContext;
import com.torsalor.editor.standalone.javascript.impl.ResolveResult;
import com.torsalor.editor.standalone.javascript.impl.RuleHandler;
import com.torsalor.editor.standalone.javascript.impl.flow.SymbolScope;

import java.util.Map;

import org.mozilla.nb.javascript.Node;

@NameAliases(names = {"DELPROP : | NAME[name=getString] - * -.",
				   "DELPROP : | BINDNAME[name=getString] - STRING[x=getString] -."})
public final class DeletePropertyRule	
					extends RuleHandler {

	@Override
	public ResolveResult resolve(
		Map<String, String> m,
		Node node,
		SymbolScope context,
		CompletionContext completionCtx)
	{
		// The object operand is matched only for the effects of the rules it triggers; its result
		// is dropped.
		completionCtx.matchNode(node.getFirstChild(), context);

		ResolveResult key =
				completionCtx.matchNode(node.getFirstChild().getNext(),
										context);
		// A null match result or an untyped key skips the string check; the result is boolean with
		// CUT either way.
		if (key != null && key.getType() != null) {
			context.isAssignable(key.getType(),
						 SymbolScope.getStringType());
		}
		return new ResolveResult(SymbolScope.BOOLEAN_TYPE,
			ResolveResult.CutMode.CUT);
	}
}
