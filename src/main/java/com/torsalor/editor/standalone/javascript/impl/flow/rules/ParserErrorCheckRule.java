/*
 * Turns a name node with an empty source span into a reported parser error and cuts matching
 * there; any other node lets matching go on. Both outcomes carry no type.
 */
package com.torsalor.editor.standalone.javascript.impl.flow.rules;

import com.torsalor.editor.standalone.javascript.annotations.NameAliases;
import com.torsalor.editor.standalone.javascript.impl.CompletionContext;
import com.torsalor.editor.standalone.javascript.impl.ResolveResult;
import com.torsalor.editor.standalone.javascript.impl.RuleHandler;
import com.torsalor.editor.standalone.javascript.impl.flow.SymbolScope;

import java.util.Map;

import org.mozilla.nb.javascript.Node;

@NameAliases(names = "EXPR_RESULT : | NAME[name=getString] -.")
public final class ParserErrorCheckRule extends RuleHandler {
	@Override
	public Class[] getRequiredClasses() {
		return new Class[]{ExprResultRule.class};
	}

	@Override
	public ResolveResult resolve(Map<String, String> m, Node node,
				     SymbolScope context,
				     CompletionContext completionCtx)
	{
		// The trigger needs the bound name "error" and a first child whose source start and end
		// are both 0; any other name or span falls through to DONTCUT.
		if ("error".equals(m.get("name")) &&
			node.getFirstChild().getSourceStart() == 0 &&
			node.getFirstChild().getSourceEnd() == 0)
		{
			String txt = completionCtx.findNearestErrorMessage(node.getSourceStart(),
							    node.getSourceEnd());
			// With a nearby message such as "missing ;" the text becomes "Parser error: missing
			// ;"; with none it is just "Parser error.".
			String msg = (txt == null) ? "Parser error." : "Parser error: " + txt;
			completionCtx.addError(node.getSourceStart(),
					  node.getSourceEnd(), msg);
			return new ResolveResult(null,ResolveResult.CutMode.CUT);
		}
		return(new ResolveResult(null,ResolveResult.CutMode.DONTCUT));
	}

}
