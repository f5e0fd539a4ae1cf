/*
 * Offers completion for a property access whose property part is missing, using the scope that the
 * object side resolves to. The expression itself is always given the void type.
 */
package com.torsalor.editor.standalone.javascript.impl.flow.rules;

import com.torsalor.editor.standalone.javascript.annotations.NameAliases;
import com.torsalor.editor.standalone.javascript.impl.CompletionContext;
import com.torsalor.editor.standalone.javascript.impl.Rule;
import com.torsalor.editor.standalone.javascript.impl.flow.SymbolScope;
import com.torsalor.editor.standalone.javascript.impl.symbols.JsType;
import com.torsalor.editor.standalone.javascript.impl.symbols.Scope;

import java.util.Map;

import org.mozilla.nb.javascript.Node;

@NameAliases(names = "GETPROP : | * - MISSING_DOT -.")
public final class PropertyAccessRule	
					extends Rule<JsType> {

	@Override
	public JsType match(
		Map<String, String> m,
		Node node,
		SymbolScope context,
		CompletionContext completionCtx)
	{
		JsType leftTDist;
		Node lhs = node.getFirstChild();
		JsType lhsT = completionCtx.resolveType(lhs,
												context);
		// A null or non-Scope unwrapped type returns void at once, with no completion added.
		if (!((leftTDist = unwrap(lhsT)) instanceof Scope)) {
			return SymbolScope.VOID_TYPE;
		}
		Scope leftScope = (Scope)leftTDist;

		if (leftScope != null) {
			Node prop = lhs.getNext();		
			boolean[] matchDotNames = getMatches(prop,completionCtx);
			// Completion is added when getMatches gives a set first flag for the property node, or
			// when isBetweenNodes holds for the object and property nodes. The scope is added with
			// an empty prefix.
			if (matchDotNames[0] ||
				isBetweenNodes(node.getFirstChild(),
					node.getFirstChild().getNext(),
					completionCtx))
			{
				completionCtx.addCompletion(leftScope, "");
			}
		}
		return SymbolScope.VOID_TYPE;
	}
}
