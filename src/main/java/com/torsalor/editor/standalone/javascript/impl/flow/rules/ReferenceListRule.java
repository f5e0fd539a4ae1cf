/*
 * Walks every child of the node left to right, resolving each one and discarding its type, and
 * gives the node itself the void type.
 */
package com.torsalor.editor.standalone.javascript.impl.flow.rules;

import com.torsalor.editor.standalone.javascript.annotations.NameAliases;
import com.torsalor.editor.standalone.javascript.impl.CompletionContext;
import com.torsalor.editor.standalone.javascript.impl.Rule;
import com.torsalor.editor.standalone.javascript.impl.flow.SymbolScope;
import com.torsalor.editor.standalone.javascript.impl.symbols.JsType;

import java.util.Map;

import org.mozilla.nb.javascript.Node;

@NameAliases(names = "REF_NAME,GET_REF,REF_MEMBER,E4X,USE_STACK :")
public final class ReferenceListRule	
					extends Rule<JsType> {
	@Override
	public JsType match(
		Map<String, String> m,
		Node node,
		SymbolScope context,
		CompletionContext completionCtx)
	{
		Node crt = node.getFirstChild();
		// A node with no children resolves nothing and still yields void.
		while(crt != null) {
			completionCtx.resolveType(crt,context);
			crt = crt.getNext();
		}
		return SymbolScope.VOID_TYPE;
	}
}
