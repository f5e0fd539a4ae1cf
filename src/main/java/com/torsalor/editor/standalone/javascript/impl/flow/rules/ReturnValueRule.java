package com.torsalor.editor.standalone.javascript.impl.flow.rules;

import com.torsalor.editor.standalone.javascript.annotations.NameAliases;
import com.torsalor.editor.standalone.javascript.impl.CompletionContext;
import com.torsalor.editor.standalone.javascript.impl.Rule;
import com.torsalor.editor.standalone.javascript.impl.flow.SymbolScope;
import com.torsalor.editor.standalone.javascript.impl.symbols.JsType;
import com.torsalor.editor.standalone.javascript.impl.symbols.Scope;

import java.util.Map;

import org.mozilla.nb.javascript.Node;
import org.mozilla.nb.javascript.Token;

@NameAliases(names = "RETURN : |.")
public class ReturnValueRule	
					extends Rule<JsType> { 
	/**
	 * This method relates the return type of the innermost function
	 * scope in the given context to the void type, unless the
	 * return statement is a valueless one of zero length nested
	 * below BLOCK and FUNCTION nodes and the function scope is
	 * empty.
	 *
	 * @param node the AST subtree for an observed return statement
	 *
	 * @param context the context in which all observations within
	 * the return statement are logged
	 *
	 * @param completionCtx the completion information to which
	 * warnings, errors, and completions are added
	 *
	 * @return the value type of the return statement (always
	 * the void type)
	 */
	@Override
	public final JsType match(
		Map<String, String> m,
		Node node,
		SymbolScope context,
		CompletionContext completionCtx)
	{
		// When the innermost function entry is not a Scope, nothing is related, but the void type
		// is still returned.
		JsType oScope = context.lookup(context.currentFunction());
		if (oScope instanceof Scope) {
			Scope fnScope = (Scope)oScope;
			// n aliases node. Because each parent is null-checked, a return without a parent or
			// grandparent never counts as a nop return and is always related to void.
			Node n = node;
			/* valueless return with an empty source span */
			boolean isNopReturn = (
				(node.getFirstChild() == null &&
				 n.getSourceStart() == n.getSourceEnd() &&
				 n.getParentNode() != null &&
				 n.getParentNode().getType() == Token.BLOCK &&
				 n.getParentNode().getParentNode() != null &&
				 n.getParentNode().getParentNode().getType() == Token.FUNCTION));
			// A nop return is skipped only while isCleared reports the function scope cleared.
			if (!isNopReturn || !fnScope.isCleared()) {
				context.isAssignable(fnScope.getReturnType(),
					SymbolScope.VOID_TYPE);
			}
		}
		return SymbolScope.VOID_TYPE;
	}

}
