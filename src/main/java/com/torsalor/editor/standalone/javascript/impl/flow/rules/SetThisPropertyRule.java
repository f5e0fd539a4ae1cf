/*
 * Resolves an assignment to a property of this, for type inference and completion. The base is
 * resolved and the value is matched to get its type. That type is stored as a child of the base
 * when the base is a Scope, and the property name is offered for completion when the caret is on
 * the key or in the gap before it. The value's type is recorded over the key's source span and
 * returned as the result.
 */
package com.torsalor.editor.standalone.javascript.impl.flow.rules;

import com.torsalor.editor.standalone.javascript.annotations.NameAliases;
import com.torsalor.editor.standalone.javascript.impl.CompletionContext;
import com.torsalor.editor.standalone.javascript.impl.ResolveResult;
import com.torsalor.editor.standalone.javascript.impl.Rule;
import com.torsalor.editor.standalone.javascript.impl.RuleHandler;
import com.torsalor.editor.standalone.javascript.impl.flow.SymbolScope;
import com.torsalor.editor.standalone.javascript.impl.symbols.JsType;
import com.torsalor.editor.standalone.javascript.impl.symbols.Scope;

import java.util.Map;

import org.mozilla.nb.javascript.Node;

@NameAliases(names = "SETPROP : | THIS - STRING[name=getString] - * -.")
public final class SetThisPropertyRule extends RuleHandler {

	@Override
	public Class[] getRequiredClasses() {
		return new Class[] { SetPropertyRule.class };
	}

	/**
	 * The base is resolved before the value. A null match result gives the value a null type,
	 * which is still passed to putChild and addRange.
	 */
	@Override
	public ResolveResult resolve(
		Map<String,String> m,
		Node node,
		SymbolScope context,
		CompletionContext completionCtx)
	{
		// The children are base, key and value in that order. key and val are reached by walking
		// siblings from the first child.
		Node key = node.getFirstChild().getNext();
		Node val = key.getNext();

		Node base = node.getFirstChild();
		JsType baseT = completionCtx.resolveType(base,context);
		Scope baseScope = baseT instanceof Scope
						? (Scope)baseT : null;
		// The value is matched before putChild runs, so while the value is resolved the property
		// still has its state from before this assignment.
		ResolveResult rvalt =  completionCtx.matchNode(val,context);
		JsType lvalT = (rvalt != null) ? rvalt.getType() : null;

		if (baseScope != null) {
			// The name comes from the pattern binding STRING[name=getString]. If the binding is
			// absent it is null, and dest below falls back to an empty string.
			String prop = m.get("name");
			// The property is written only when the base resolved to a Scope, and before any
			// completion is considered.
			baseScope.putChild(prop,lvalT);

			if (baseScope != null) {
				int caretOffset = completionCtx.getCaretOffset();
				// Index 0 of the flags decides whether a prefix is offered. Index 1 is passed on
				// as the classification only when index 0 holds.
				boolean[] matchProps = Rule.classifyPosition(key,completionCtx);
				boolean isBetweenNames =
					Rule.isInGap(node.getFirstChild(),
								   key,caretOffset);
				if (matchProps[0] || isBetweenNames) {
					boolean classified = (matchProps[0] ? matchProps[1] : false);
					String dest =
						(prop != null) ? prop : "";
					// The prefix is the property name cut at the caret. For example, "width"
					// starting at 20 with the caret at 23 gives "wid". When only isInGap holds,
					// the prefix is empty and classified is false.
					int onMax = Math.min(dest.length(),caretOffset-key.getSourceStart());
					completionCtx.addCompletion(baseScope,
						matchProps[0] ? dest.substring(0,onMax) : "",
						classified);
				}
			}
		}
		// The key's span is ranged whether or not the base was a Scope.
		context.recordUsage(lvalT,
				   key.getSourceStart(),
				   key.getSourceEnd());
		return(new ResolveResult(lvalT));
	}
}
