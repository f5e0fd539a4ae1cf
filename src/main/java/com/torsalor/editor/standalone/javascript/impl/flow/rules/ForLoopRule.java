/*
 * Types a loop node by finding its body and condition among children whose leading initializer and
 * increment parts may be absent. Any initializer and increment are resolved along the way, the
 * condition is related to the boolean type, and the body's type is returned as the loop's type.
 */
package com.torsalor.editor.standalone.javascript.impl.flow.rules;

import com.torsalor.editor.standalone.javascript.annotations.NameAliases;
import com.torsalor.editor.standalone.javascript.impl.CompletionContext;
import com.torsalor.editor.standalone.javascript.impl.Rule;
import com.torsalor.editor.standalone.javascript.impl.flow.SymbolScope;
import com.torsalor.editor.standalone.javascript.impl.symbols.JsType;

import java.util.Map;

import org.mozilla.nb.javascript.Node;
import org.mozilla.nb.javascript.Token;

@NameAliases(names = {"!LOOP : | * - GOTO - TARGET - * - TARGET - * " +
				   "- EMPTY - TARGET - * - TARGET -.",
				   "!LOOP : |     GOTO - TARGET - * - TARGET - * " +
				   "- EMPTY - TARGET - * - TARGET -.",
				   "!LOOP : |     GOTO - TARGET - * - TARGET -     EMPTY - TARGET " +
				   "- * - TARGET -.",
				   "!LOOP : |     GOTO - TARGET - * -              EMPTY " +
				   "- TARGET - * - TARGET -.",
				   "!LOOP : |            TARGET - * -                      " +
				   "TARGET - * - TARGET -."
				   })
public final class ForLoopRule extends Rule<JsType> {

	@Override
	public JsType match(
		Map<String, String> m,
		Node node,
		SymbolScope context,
		CompletionContext completionCtx)
	{
		JsType exitT;
		boolean varDeclared = false;

		/* the loop shapes differ in which of the leading parts are present */
		Node varOrExpr = node.getFirstChild();
		Node lhs;
		// The first child sets where the first TARGET sits: right after a leading GOTO, at the
		// very start, or two steps past an initializer and its GOTO.
		switch (varOrExpr.getType()) {
		case Token.GOTO:
			lhs = varOrExpr.getNext();
			break;
		case Token.TARGET:
			varDeclared = true;
			lhs = varOrExpr;
			break;
		default:
			lhs =
				varOrExpr.getNext().getNext();
			completionCtx.resolveType(varOrExpr,context);
			break;
		}

		Node rhs = lhs.getNext();
		Node incr = rhs.getNext().getNext();
		// Two steps past the body lies an increment, an EMPTY or a TARGET. For example, with
		// children GOTO, TARGET, body, EMPTY, TARGET, cond, TARGET it is the second TARGET, so
		// incr falls back to the body, and three steps on from the body is cond.
		switch (incr.getType()) {
		case Token.EMPTY:
			incr = rhs.getNext();
			break;
		case Token.TARGET:
			if (!varDeclared) {
				incr =
					rhs;
			}

			break;
		default:
			completionCtx.resolveType(incr,context);
			break;
		}

		// When the children start with TARGET, incr is moved to that first TARGET, and three steps
		// on from it is the condition.
		if (varDeclared) {
			incr = lhs;
		}

		Node cond = incr.getNext().getNext().getNext();
		context.isAssignable(SymbolScope.BOOLEAN_TYPE,
								 completionCtx.resolveType(cond, context));
		exitT = completionCtx.resolveType(rhs, context);

		return exitT;
	}

}
