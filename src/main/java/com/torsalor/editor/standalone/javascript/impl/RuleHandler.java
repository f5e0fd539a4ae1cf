/*
 * Base for rule handlers that resolve a parse node within a symbol scope into a ResolveResult.
 * Aliases come from a NameAliases annotation on the concrete class, or an empty array when there
 * is none, and no required classes are declared unless a subclass overrides the method.
 */
package com.torsalor.editor.standalone.javascript.impl;

import com.torsalor.editor.standalone.javascript.annotations.NameAliases;
import com.torsalor.editor.standalone.javascript.impl.flow.SymbolScope;

import java.util.Map;
import java.util.logging.Logger;

import org.mozilla.nb.javascript.Node;

public abstract class RuleHandler implements RuleBase {
	
	protected final Logger log = Logger.getLogger(getClass().getName());
	
	public abstract ResolveResult resolve(Map<String, String> extraParams, Node node, SymbolScope scope, CompletionContext context);
	
	public String[] getAliases(){
		NameAliases ann = this.getClass().getAnnotation(NameAliases.class);
		return ann != null ? ann.names() : new String[0];
	}
	
	public Class[] getRequiredClasses(){
		return new Class[0];
	}

}
