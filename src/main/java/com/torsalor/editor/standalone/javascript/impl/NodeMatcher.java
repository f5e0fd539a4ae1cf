/*
 * Resolves a JavaScript syntax node by asking each registered RuleHandler, in registry order, to
 * match it through NodePatternMatcher. The first result carrying a type triggers onMatch and is
 * returned. A cut result without a type stops the search and yields nullType. A node that no
 * handler resolves is appended to the list given to the constructor, and its children are resolved
 * in turn.
 */
package com.torsalor.editor.standalone.javascript.impl;

import com.torsalor.editor.standalone.javascript.impl.flow.SymbolScope;
import com.torsalor.editor.standalone.javascript.impl.symbols.JsType;

import java.util.List;

import org.mozilla.nb.javascript.Node;

public abstract class NodeMatcher {
	private final List<Node> nodes;
	private final CompletionContext context;

	public NodeMatcher(List<Node> list, CompletionContext ctx) {
		nodes = list;
		context = ctx;
	}
	
	/**
	 * Subclasses can override this to make matchNode return null at once, without collecting
	 * anything.
	 */
	public boolean isSkipped() {
		return false;
	}

	final public JsType resolveType(Node node, SymbolScope s) {
		final ResolveResult r;
		if ((r = matchNode(node, s)) != null) {
			return r.getType();
		} else {
			return null;
		}
	}
	
	abstract public void onMatch(ResolveResult resolveResult, Node n);
	
	final public ResolveResult matchNode(Node node, SymbolScope s) {
		if (isSkipped()) {
			return null;
		}
		for (final RuleHandler h : JsProviderRegistry.getInstances()) {

			final ResolveResult r;
			if ((r = NodePatternMatcher.matchAny(h.getAliases(), node, s,
					h, context)) != null) {
				if (r.getType() != null) {
					onMatch(r, node);
                    TokenNames.collectNodeTypes(node);
					return r;
				}
				if (r.isCut()) {
                    TokenNames.collectNodeTypes(node);
					return new ResolveResult(SymbolScope.nullType);
				}
			}
		}
		
		nodes.add(node);
		TokenNames.recordTokenType(node.getType());

		// Child results are dropped; the walk only collects unmatched descendants into the shared
		// list and fires onMatch for matched ones.
		for (Node child = node.getFirstChild(); child != null; child = child.getNext()) {
			resolveType(child, s);
		}
		return null;
	}
}
