/*
 * Keeps distinct pairs of type and name in insertion order, with a parallel flag list whose entry
 * at the same index marks the pair as tentative.
 */
package com.torsalor.editor.standalone.javascript.impl;

import com.torsalor.editor.standalone.javascript.impl.symbols.JsType;
import com.torsalor.editor.standalone.javascript.impl.symbols.Scope;
import com.torsalor.editor.standalone.lisp.Pair;

import java.util.ArrayList;
import java.util.List;

public final class TypeCandidates {
	private List<Pair<JsType, String>> entries = new ArrayList<Pair<JsType, String>>();
	private List<Boolean> flags = new ArrayList<Boolean>();

	// A tentative last entry is replaced by the next new one.
	public final void addItemWithFlag(JsType d, String name,
			boolean isTentative) {
		final Pair<JsType, String> newItem = new Pair<JsType, String>(d, name);
		// A pair already present is ignored entirely, even if the last entry is tentative. For
		// example, adding A as tentative and then B leaves only B, while adding A as tentative
		// twice leaves the one tentative A.
		if (!entries.contains(newItem)) {
			final int size = flags.size();
			if (size > 0 && flags.get(size - 1)) {
				flags.remove(size - 1);
				entries.remove(size - 1);
			}

			entries.add(newItem);
			flags.add(isTentative);
		}
	}

	public final int size() {
		return entries.size();
	}
	
	// Keeps only the first entry with an empty name, internal scopes excepted.
	public final int removeDuplicateEmpty() {
		int count = 0;
        int i = 0;
		while (i < entries.size()) {
			final Pair<JsType, String> p = entries.get(i);
			// Entries with a null or non-empty name are never touched.
			if (null == p.getRight() || !p.getRight().isEmpty()) {
				i++;
				continue;
			}
			if (p.getLeft() instanceof Scope && "/internal".equals(((Scope) p.getLeft()).getName())) {
				i++;
				continue;
			}
			// The count is only ever 0 or 1, so the result tells whether an empty-named entry was
			// kept. Later ones are removed without advancing i, so the element shifted into slot i
			// is checked next.
			if (count > 0) {
				entries.remove(i);
			} else {
                count++;
                i++;
			}
		}
		return count; 
	}

	public final Iterable<Pair<JsType, String>> iterate() {
		return entries;
	}
}
