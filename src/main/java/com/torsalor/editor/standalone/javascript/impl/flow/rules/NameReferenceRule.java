package com.torsalor.editor.standalone.javascript.impl.flow.rules;

import com.torsalor.editor.standalone.javascript.annotations.NameAliases;
import com.torsalor.editor.standalone.javascript.impl.CompletionContext;
import com.torsalor.editor.standalone.javascript.impl.Rule;
import com.torsalor.editor.standalone.javascript.impl.ResolveResult;
import com.torsalor.editor.standalone.javascript.impl.RuleHandler;
import com.torsalor.editor.standalone.javascript.impl.flow.SymbolScope;
import com.torsalor.editor.standalone.javascript.impl.flow.TypeResolver;
import com.torsalor.editor.standalone.javascript.impl.symbols.IndexScope;
import com.torsalor.editor.standalone.javascript.impl.symbols.JsType;
import com.torsalor.editor.standalone.javascript.impl.symbols.Scope;
import com.torsalor.editor.standalone.lisp.Pair;

import java.util.Map;
import java.util.Set;

import org.mozilla.nb.javascript.Node;
import org.netbeans.modules.javascript.editing.IndexedElement;
import org.netbeans.modules.javascript.editing.IndexedFunction;
import org.netbeans.modules.javascript.editing.IndexedPackage;

@NameAliases(names = {"NAME : NAME[name=getString]",
				   "BINDNAME : BINDNAME[name=getString]"})
public final class NameReferenceRule extends RuleHandler {
	private static final String M_NAME = "name";

	// Resolves a NAME or BINDNAME by its matched name. It looks first in the scope chain at the
	// node's span, then in the index. Failing both, it records an unknown use together with an
	// error.
	@Override
	public ResolveResult resolve(
		Map<String, String> m,
		Node node,
		SymbolScope context,
		CompletionContext completionCtx)
	{
		String name = m.get(M_NAME);
		JsType nameType;
		Pair<JsType,Integer> decl;
		Pair<Scope,Boolean> declName;
		
		decl = context.resolveWithScope(name,
										node.getSourceStart(),
										node.getSourceEnd());
		nameType = (decl != null) ? decl.getLeft() : null;
		ResolveResult rr = new ResolveResult(nameType);
		
		/* report a name declared in an earlier pass whose use is
		 * unknown or hoisted */
		if (nameType != null) {
			// An error is added only for a declaration from an earlier pass (a level below the
			// current error count) whose type is unknown and
			// not a Scope after unwrapping, or is a Scope under a hoisted name.
			int declLevel = decl.getRight().intValue();
			if (declLevel < completionCtx.getErrorCount().intValue() &&
				(nameType.isUnknown() && !(Rule.unwrap(nameType) instanceof Scope) ||
					nameType instanceof Scope && context.isHoisted(name))) {
				completionCtx.addError(node.getSourceStart(),
						  node.getSourceEnd(),
						  name + " unknown.");
			}
		}
		/* look in index */
		if (nameType == null) {
			// Only elements with exactly this name count. The first matching package or function
			// is wrapped, added as a global with a range at this node, and returned. Other element
			// kinds are passed over.
			Set<IndexedElement> elems = completionCtx.getIndexCache().getElements(name);
			for (IndexedElement elem: elems) {
				if (name.equals(elem.getName())) {
					if (elem instanceof IndexedPackage) {
						IndexedPackage pack = (IndexedPackage)elem;
						/* wrap the indexed package in an IndexScope and
						 * register it as a global */
						IndexScope pScope = new IndexScope(pack,
														   completionCtx.getIndexCache(),
														   name,
														   new TypeResolver(context, log));

						context.addGlobal(pScope);
						context.recordUsage(pScope, node.getSourceStart(), node.getSourceEnd());
						
						return(new ResolveResult(pScope));
					}
					if (elem instanceof IndexedFunction) {
						IndexedFunction fun = (IndexedFunction)elem;
						/* wrap the indexed function in an IndexScope and
						 * register it as a global */
						IndexScope pScope = new IndexScope(fun,
														   completionCtx.getIndexCache(),
														   name,
														   new TypeResolver(context, log));

						context.addGlobal(pScope);
						context.recordUsage(pScope, node.getSourceStart(), node.getSourceEnd());
						return(new ResolveResult(pScope));
					}
				}
			}

			// When the first flag is set, the name is cut at the caret for module completion. For
			// example, "foo" starting at 10 with the caret at 12 gives "fo".
			boolean[] matchNames = Rule.classifyPosition(node,completionCtx);
			/* provide completion on scoping stuff, too */
			if (matchNames[0]) {
				declName = context.resolveModule(
					name.substring(0,
					Math.min(name.length(),
							 completionCtx.getCaretOffset() - node.getSourceStart())));

				// A module hit returns rr, whose type is null here, so no unknown use or error is
				// recorded.
				if (declName.getRight()) {
					completionCtx.addCompletion(declName.getLeft(), "");
					return(rr);
				}
			}

			/* create a missing use for this name */
			nameType = context.declareRootType(name,
											  completionCtx.newVariableName(),
											  node.getSourceStart(),
											  node.getSourceEnd());
			// The unknown use is recorded before the error, and its type becomes the result.
			completionCtx.addError(node.getSourceStart(),
					  node.getSourceEnd(),
					  name + " unknown.");
			rr = new ResolveResult(nameType);
			return(rr);
		}

		// Names found in scope get the same module completion and return their resolved result
		// early.
		boolean[] matchNames = Rule.classifyPosition(node,completionCtx);
		/* provide completion on scoping stuff, too */
		if (matchNames[0]) {
			declName = context.resolveModule(
				name.substring(0,
				Math.min(name.length(),
						 completionCtx.getCaretOffset() - node.getSourceStart())));

			if (declName.getRight()) {
				completionCtx.addCompletion(declName.getLeft(), "");
				return(rr);
			}
		}

		// A lone "." prefix offers the members of the unwrapped type. A prefix starting with an
		// identifier character is appended to the name and cut at the caret for module
		// completion.
		if (Rule.isRightAfter(node,completionCtx) &&
			completionCtx.isDotEdited())
		{
			String dot = completionCtx.getSanitizedContents();
			if (".".equals(dot)) {
				completionCtx.addCompletion(Rule.unwrap(nameType), "");
			}
			else {
				String erName = name + dot;
				int max = Math.min(erName.length(),
						 completionCtx.getCaretOffset() - node.getSourceStart());
				if (Character.isJavaIdentifierPart(dot.charAt(0)) &&
					(declName = context.resolveModule(erName.substring(0,max))).getRight())
				{
					completionCtx.addCompletion(declName.getLeft(), "");
				}
			}
		}

		return(rr);
	}
}
