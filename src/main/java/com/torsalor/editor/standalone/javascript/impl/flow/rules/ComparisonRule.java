package com.torsalor.editor.standalone.javascript.impl.flow.rules;

import com.torsalor.editor.standalone.javascript.annotations.NameAliases;
import com.torsalor.editor.standalone.javascript.impl.CompletionContext;
import com.torsalor.editor.standalone.javascript.impl.Rule;
import com.torsalor.editor.standalone.javascript.impl.flow.SymbolScope;
import com.torsalor.editor.standalone.javascript.impl.symbols.JsType;

import java.util.Map;

import org.mozilla.nb.javascript.Node;

/**
 * Resolves both operands of the comparison, relates the type of the
 * left-hand side to the type of the right-hand side and yields the
 * boolean type.
 */
@NameAliases(names = "LT,LE,GT,GE,NE,EQ,SHEQ,SHNE : | * - * -.")
public final class ComparisonRule extends Rule<JsType> {

	/**
	 * Resolves the left operand before the right one, then relates the left type to the right. The
	 * comparison always yields the boolean type, whatever the operand types are.
	 */
	@Override
	public JsType match(
		Map<String, String> m,
		Node node,
		SymbolScope context,
		CompletionContext completionCtx)
	{
		JsType lhsT = completionCtx.resolveType(node.getFirstChild(),
												context);
		JsType rhsT = completionCtx.resolveType(
			node.getFirstChild().getNext(),
			context);
		context.isAssignable(lhsT, rhsT);
		return SymbolScope.BOOLEAN_TYPE;
	}

}
