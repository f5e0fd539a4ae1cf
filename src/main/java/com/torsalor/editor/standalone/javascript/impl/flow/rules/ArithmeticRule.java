/*
 * Types binary arithmetic and bitwise operator nodes, the tokens listed in the annotation such as
 * MUL, DIV and BITXOR, as numbers. It resolves both child operands through the completion context,
 * checks each against the number type, and returns the number type.
 */
package com.torsalor.editor.standalone.javascript.impl.flow.rules;

import com.torsalor.editor.standalone.javascript.annotations.NameAliases;
import com.torsalor.editor.standalone.javascript.impl.CompletionContext;
import com.torsalor.editor.standalone.javascript.impl.Rule;
import com.torsalor.editor.standalone.javascript.impl.flow.SymbolScope;
import com.torsalor.editor.standalone.javascript.impl.symbols.JsType;

import java.util.Map;

import org.mozilla.nb.javascript.Node;

@NameAliases(names = "MUL,SUB,URSH,RSH,LSH,BITOR,BITAND,BITXOR,MOD,DIV : | * - * -.")
public final class ArithmeticRule extends Rule<JsType> {

	@Override
	public final JsType match(Map<String, String> vars, Node node, SymbolScope env, CompletionContext cc) {
		Node firstPart = node.getFirstChild();
		Node secondPart = firstPart.getNext();
		// Both operands are expected to be numbers.
		JsType firstType = cc.resolveType(firstPart, env);
		JsType secondType = cc.resolveType(secondPart, env);
		// The results of both checks are discarded, so the returned type does not depend on what
		// the operands resolve to.
		env.isAssignable(firstType, SymbolScope.numberType);
		env.isAssignable(secondType, SymbolScope.numberType);
		return SymbolScope.numberType;
	}

}
