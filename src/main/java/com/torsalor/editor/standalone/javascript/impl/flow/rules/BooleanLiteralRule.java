/*
 * Types a boolean literal node. match ignores the match map, the node's children and both
 * contexts, and returns the shared boolean type constant, so nothing below the node is resolved
 * and no error or completion is added.
 */
package com.torsalor.editor.standalone.javascript.impl.flow.rules;

import com.torsalor.editor.standalone.javascript.annotations.NameAliases;
import com.torsalor.editor.standalone.javascript.impl.CompletionContext;
import com.torsalor.editor.standalone.javascript.impl.Rule;
import com.torsalor.editor.standalone.javascript.impl.flow.SymbolScope;
import com.torsalor.editor.standalone.javascript.impl.symbols.JsType;

import java.util.Map;

import org.mozilla.nb.javascript.Node;

@NameAliases(names = "TRUE,FALSE : |.")
public final class BooleanLiteralRule	
					extends Rule<JsType> {
	@Override
	public JsType match(
		Map<String, String> m,
		Node node,
		SymbolScope context,
		CompletionContext completionCtx)
	{
		return(SymbolScope.BOOLEAN_TYPE);
	}

}
