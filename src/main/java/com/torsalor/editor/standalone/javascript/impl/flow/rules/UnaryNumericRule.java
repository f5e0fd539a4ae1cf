/*
 * Types a one-operand numeric node as a number. The single operand is resolved, its type is
 * related to the number type, and the number type is returned whatever the operand was.
 */
package com.torsalor.editor.standalone.javascript.impl.flow.rules;

import com.torsalor.editor.standalone.javascript.annotations.NameAliases;
import com.torsalor.editor.standalone.javascript.impl.CompletionContext;
import com.torsalor.editor.standalone.javascript.impl.Rule;
import com.torsalor.editor.standalone.javascript.impl.flow.SymbolScope;
import com.torsalor.editor.standalone.javascript.impl.symbols.JsType;

import java.util.Map;

import org.mozilla.nb.javascript.Node;

@NameAliases(names = "POS,NEG : | * -.")
public final class UnaryNumericRule	
					extends Rule<JsType> {

	@Override
	public JsType match(
		Map<String, String> m,
		Node node,
		SymbolScope context,
		CompletionContext completionCtx)
	{
		JsType argty = completionCtx.resolveType(node.getFirstChild(), context);
		JsType resty = SymbolScope.NUMBER_TYPE;
		// The isAssignable result is ignored, so a non-number operand never changes the returned
		// type.
		context.isAssignable(argty,resty);
		return resty;
	}
	
}
