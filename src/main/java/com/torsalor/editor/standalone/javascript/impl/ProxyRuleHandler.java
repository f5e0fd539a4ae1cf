/*
 * Adapts a Rule to the RuleHandler interface. Resolution calls the rule's match and wraps the type
 * in a ResolveResult marked as cut, while aliases and required classes come straight from the
 * rule.
 */
package com.torsalor.editor.standalone.javascript.impl;

import com.torsalor.editor.standalone.javascript.impl.flow.SymbolScope;
import com.torsalor.editor.standalone.javascript.impl.symbols.JsType;

import java.util.Map;

import org.mozilla.nb.javascript.Node;

final class ProxyRuleHandler extends RuleHandler {
	
	private Rule delegate;
	
	ProxyRuleHandler(Rule r){
		delegate = r;
	}

	@Override
	public final ResolveResult resolve(Map<String, String> extraParams, Node node, SymbolScope scope, CompletionContext context) {
		JsType e = delegate.match(extraParams, node, scope, context);
		return new ResolveResult(e, false);
	}
	
	@Override
	public final String[] getAliases() {
		return delegate.getRuleNames();
	}
	
	@Override
	public final Class[] getRequiredClasses(){
		return delegate.getRequiredClasses();
	}
	
}
