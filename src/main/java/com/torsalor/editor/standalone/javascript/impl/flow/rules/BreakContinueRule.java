/*
 * Gives break and continue nodes the void type without resolving any child or reading the context,
 * as these statements yield no value.
 */
package com.torsalor.editor.standalone.javascript.impl.flow.rules;

import com.torsalor.editor.standalone.javascript.annotations.NameAliases;
import com.torsalor.editor.standalone.javascript.impl.CompletionContext;
import com.torsalor.editor.standalone.javascript.impl.ResolveResult;
import com.torsalor.editor.standalone.javascript.impl.RuleHandler;
import com.torsalor.editor.standalone.javascript.impl.flow.SymbolScope;

import java.util.Map;

import org.mozilla.nb.javascript.Node;

@NameAliases(names = "BREAK,CONTINUE : |.")
public final class BreakContinueRule extends RuleHandler {

	@Override
	public final ResolveResult resolve(Map<String, String> vars, Node node, SymbolScope env, CompletionContext cc) {
		return new ResolveResult(SymbolScope.voidType);
	}
}
