/*
 * Turns candidate pairs of type and name into completion proposals and appends each one to the
 * caller's list only when an equal proposal is not already there. A name without a leading "//" is
 * a prefix matched against the child names of a Scope type. Each match gives one proposal per type
 * that lookupAll returns for it. A name with a leading "//" is a marker: a union type gives one
 * proposal per candidate scope, and any other type gives one proposal labelled with its name. The
 * offset passed to the constructor goes into every proposal.
 */
package com.torsalor.editor.standalone.javascript.impl;

import com.torsalor.editor.standalone.javascript.impl.symbols.JsType;
import com.torsalor.editor.standalone.javascript.impl.symbols.NamedType;
import com.torsalor.editor.standalone.javascript.impl.symbols.Scope;
import com.torsalor.editor.standalone.javascript.impl.symbols.UnionType;
import com.torsalor.editor.standalone.lisp.Pair;

import java.util.List;

import org.netbeans.modules.csl.api.CompletionProposal;

public class CompletionBuilder {
	private final int offset;

	public CompletionBuilder(int offset) {
		this.offset = offset;
	}

	private void addProposal(List<CompletionProposal> cps, String lastPart,
			JsType type, int anchorOffset) {
		addProposal(cps, lastPart, type, null, anchorOffset);
	}

	private void addProposal(List<CompletionProposal> cps, String lastPart,
			JsType type, Scope scope, int anchorOffset) {
		final JsCompletionProposal p = new JsCompletionProposal(lastPart, type,
				scope, offset, anchorOffset);
		if (!cps.contains(p)) {
			cps.add(p);
		}
	}


	public final void collectProposals(List<CompletionProposal> cps, final boolean accurate,
			TypeCandidates items) {
		for (final Pair<JsType, String> p : items.iterate()) {
			final JsType d = p.getLeft();
			final String name = p.getRight();
			// An empty name is a prefix of every child name, so it lists every child except the
			// skipped ones.
			if (d instanceof Scope && !name.startsWith("//")) {
				final Scope s = (Scope) d;
				for (final String n : s.childNames()) {
					// Names made only of digits, such as "0" or "12", and internal "//" names are
					// never offered.
					if (n.matches("\\d+") || n.startsWith("//")) {
						continue;
					}
					if (n.startsWith(name)) {
						for (final JsType d2 : s.lookupAll(n)) {
							final JsType dRaw = Rule.unwrap(d2);
							// Only in accurate mode is the declaring scope attached to the
							// proposal; otherwise it gets null.
							final Scope decl = accurate ? s : null;
							addProposal(cps, n, dRaw, decl, 0);
						}
					}
				}
			}
			if (name.startsWith("//")) {
				// This stays the label when the unwrapped type is neither a Scope nor a NamedType.
				String label = L10N.QuestionMark;
				if (d instanceof UnionType) {
					final UnionType u = (UnionType) d;
					for (final Scope alt : u.getCandidates()) {
						addProposal(cps, alt.getName(), alt,
								"//parameter-only".equals(name) ? 1 : 0);
					}
					continue;
				}

				final JsType dRaw = Rule.unwrap(d);
				if (dRaw instanceof Scope) {
					label = ((Scope) dRaw).getName();
				} else if (dRaw instanceof NamedType) {
					label = ((NamedType) dRaw).getName();
				}
				// The label comes from the unwrapped type, but the proposal keeps the original,
				// possibly wrapped, type d.
				addProposal(cps, label, d, "//parameter-only".equals(name) ? 1 : 0);
			}
		}
	}
}
