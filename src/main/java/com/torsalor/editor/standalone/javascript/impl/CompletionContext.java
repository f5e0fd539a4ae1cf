/*
 * Abstract hub for one completion pass: subclasses supply the document, index cache, caret,
 * sanitized text and the sinks for errors and completions, while type resolution is forwarded to a
 * NodeMatcher. A NodeMatcher is itself built from a context, so the order is: create the context,
 * build the matcher with it, then call setMatcher. Calling resolveType or matchNode before
 * setMatcher throws a NullPointerException. The annotate, replaceRange and three-argument
 * addCompletion overloads all end in addCompletionFlagged, and report ends in addError.
 */
package com.torsalor.editor.standalone.javascript.impl;

import com.torsalor.editor.standalone.javascript.impl.flow.SymbolScope;
import com.torsalor.editor.standalone.javascript.impl.symbols.JsType;

import org.mozilla.nb.javascript.Node;
import org.netbeans.editor.BaseDocument;

public abstract class CompletionContext {
	private NodeMatcher matcher;

	abstract public String findNearestErrorMessage(int start, int end);

	abstract public JsIndexCache getIndexCache();
	
	abstract public BaseDocument getDocument();

	public JsType resolveType(Node node, SymbolScope s) {
		return matcher.resolveType(node, s);
	}

	public ResolveResult matchNode(Node node, SymbolScope s) {
		return matcher.matchNode(node, s);
	}

	abstract public void addCompletion(JsType type, String name);
		
	abstract public void addCompletionFlagged(JsType type, String name, boolean testSkippable);

	public void addCompletion(JsType type, String name, boolean testSkippable) { addCompletionFlagged(type, name, testSkippable); }

	public void annotate(JsType type, String name) { addCompletion(type, name); }

	public void annotate(JsType type, String name, boolean testSkippable) { addCompletionFlagged(type, name, testSkippable); }

	public void replaceRange(JsType type, String name, boolean testSkippable) { addCompletionFlagged(type, name, testSkippable); }

	abstract public void addError(int from, int to, String message);

	public void report(int from, int to, String message) { addError(from, to, message); }

	abstract public boolean isDotEdited();

	abstract public String getSanitizedContents();

	abstract public String newVariableName();

	abstract public Integer getErrorCount();

	abstract public int getCaretOffset();

	abstract public boolean isAfterOpenParen(int offset);

	public void setMatcher(NodeMatcher matcher) {
		this.matcher = matcher;
	}

	/**
	 * Package-private, so only classes in this package can subclass it.
	 */
	CompletionContext() {
	}
}
