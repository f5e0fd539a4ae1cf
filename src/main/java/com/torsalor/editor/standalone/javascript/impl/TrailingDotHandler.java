/*
 * Node matcher that offers the members of an object written just before a dot, and is skipped once
 * the session is cancelled.
 */
package com.torsalor.editor.standalone.javascript.impl;

import java.util.List;

import org.mozilla.nb.javascript.Node;
import org.netbeans.modules.csl.api.OffsetRange;

import com.torsalor.editor.standalone.javascript.impl.symbols.JsType;
import com.torsalor.editor.standalone.javascript.impl.symbols.Scope;

public final class TrailingDotHandler extends NodeMatcher {
	
	private final CompletionSession session; 

	public TrailingDotHandler(List<Node> paths, CompletionSession session, CompletionContext ctx) {
		super(paths, ctx);
		this.session = session;
	}

	@Override
	public final boolean isSkipped() {
		return session.getCancellationChecker().isCancelled();
	}

	@Override
	public final void onMatch(ResolveResult result, Node match) {
    	// Acts only when the sanitized text is a lone dot, the caret lies in the sanitized range
    	// and the matched node ends one character before the caret. For example, a node ending at
    	// 10 with the caret at 11 after the dot qualifies; a Scope type is then added with an
    	// empty prefix.
    	if (".".equals(session.getParseResult().getSanitizedContents())) {
    		OffsetRange sanitizedRange = session.getParseResult().getSanitizedRange();
            if(sanitizedRange.containsInclusive(session.getCaretOffset()) && match.getSourceEnd()+1 == session.getCaretOffset()){
        		JsType e = Rule.unwrap(result.getType());
        		if(e instanceof Scope)
        			session.addItem(e, "");
            }
    	}
	}
}
