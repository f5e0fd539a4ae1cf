package com.torsalor.editor.standalone.javascript.impl;

import com.torsalor.editor.standalone.javascript.impl.flow.SymbolScope;
import com.torsalor.editor.standalone.javascript.impl.flow.TypeUnifier;
import com.torsalor.editor.standalone.javascript.impl.symbols.JsType;

import org.mozilla.nb.javascript.Node;
import org.netbeans.editor.BaseDocument;

/**
 * Forwards resolveType and matchNode to the matcher given to setMatcher, so setMatcher must run
 * before either one. The constructor is package-private, so subclasses live in this package.
 */
public abstract class CompletionContext {
	private NodeMatcher matcher;

	abstract public String getText2(int start, int end);

	abstract public TypeUnifier getUnifier();
	
	abstract public BaseDocument getDocument();

	public JsType resolveType(Node node, SymbolScope s) {
		return matcher.resolveType(node, s);
	}

	public ResolveResult matchNode(Node node, SymbolScope s) {
		return matcher.matchNode(node, s);
	}

	abstract public void addItem(JsType type, String name);
		
	abstract public void addItemWithFlag(JsType type, String name, boolean testSkippable);

	abstract public void addErrorHighlight(int from, int to, String message);

	abstract public boolean isCaretInside();

	abstract public String getPrefix();

	abstract public String getLineText();

	abstract public Integer getCaretOffset();

	abstract public int getIndent();

	abstract public boolean isInComment(int caretOffset2);

	public void setMatcher(NodeMatcher matcher) {
		this.matcher = matcher;
	}

	CompletionContext() {
	}
}
