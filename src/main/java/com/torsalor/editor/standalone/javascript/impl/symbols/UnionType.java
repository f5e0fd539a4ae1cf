/*
 * Holds several candidate Scopes for one value and settles on one of them. narrow picks the
 * candidate that best fits a given definition, first by child-list size and then by per-argument
 * matching. If nothing has been chosen yet, getWrapped settles on the first candidate. Once
 * resolved, the choice stays: narrow returns early and setWrapped ignores updates. Equality is
 * identity, and the union reports itself unknown until it is resolved.
 */
package com.torsalor.editor.standalone.javascript.impl.symbols;

import com.torsalor.editor.standalone.lisp.Func;
import com.torsalor.editor.standalone.lisp.Lisp;
import com.torsalor.editor.standalone.lisp.Pair;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;

public class UnionType extends TypeWrapper {

    public static <T extends JsType> UnionType of(Collection<T> collection) {
        return new UnionType(collection);
    }
    /**
     * Read directly by UnionLeftMatcher; narrow replaces this list with its filtered copy.
     */
    List<Scope> candidates;
    private boolean resolved=false;
    private Scope resolvedType=null;
    
    private UnionType(Collection collection) {
        super((JsType)null);
        this.candidates = new ArrayList<Scope>();
        for (Object elt : collection)
            candidates.add((Scope)elt);        
    }
    public final List<Scope> getCandidates() {
        return Collections.unmodifiableList(candidates);
    }
    public final void narrow(JsType def) {
        // A union that is already resolved, or a definition that is not a Scope, leaves everything
        // unchanged.
        if (resolved) return;
        if (!(def instanceof Scope)) return;
        final Scope narrowed = (Scope)def;
        // Fast path - resolve by matching number of args
        final Scope first = candidates.get(0);                
        // Keeps only candidates whose child-list size equals the definition's. Example: with f
        // having [a, r] and g having [a, b, r], a three-entry definition leaves only g, which is
        // chosen at once. If none fit, the original first candidate captured above is chosen.
        candidates = Lisp.filter(candidates, new Func() {
            public final Object fcall(Object a) {
                return ((Scope)a).getChildList().size() == narrowed.getChildList().size();
            }
        });
        if (candidates.size() == 0) {
            resolved = true;
            resolvedType = first;
            return;
        } else if (candidates.size() == 1) {
            resolved = true;
            resolvedType = candidates.get(0);
            return;
        }
        // Fast path is not sufficient, we need "better" matching
        UnionLeftMatcher leftMatcher = new UnionLeftMatcher(this, candidates);
        Pair<Integer, Scope> score1 = leftMatcher.findBestMatch(narrowed);
        UnionRightMatcher rightMatcher = new UnionRightMatcher(this, candidates);
        Pair<Integer, Scope> score2 = rightMatcher.findBestMatch(narrowed);
        Scope best = null;
        // The left score wins ties whenever it found a candidate. Example: left (2, f) against
        // right (3, g) picks g, while left (2, f) against right (2, g) picks f. If neither found
        // anything, the first original candidate is used below.
        if (score1.getRight() != null) {
            if (score1.getLeft() >= score2.getLeft()) {
                best = score1.getRight();
            } else {
                best = score2.getRight();
            }
        } else {
            best = score2.getRight();
        }
        if (best != null) {
            resolved = true;
            resolvedType = best;
        }
        if (!resolved) {
            resolved = true;
            resolvedType = first;
        }
    }
    /**
     * Without a prior narrow, the first call resolves to the first candidate; with no candidates,
     * iterator().next() throws NoSuchElementException.
     */
    public final JsType getWrapped() {
        if (!resolved)
        {
            if (!resolved) {
                resolved = true;
                resolvedType = this.candidates.iterator().next();
            }
        }
        return resolvedType;
    }
    public final boolean equals(Object obj) {
        if (this == obj) return true;
        return false;
    }
    /**
     * Ignores updates, so a unifier result recorded through TypeWrapper's BindingRecorder does not
     * change a union.
     */
    public final void setWrapped(JsType wrapped) {
    }
    static abstract class ArgumentMatcher {
        private final List<Scope> candidates;
        public ArgumentMatcher(List<Scope> asList) {
            this.candidates = asList;
        }
        /**
         * Scores each candidate by how many argument positions matchArg accepts, indexing the
         * definition by the candidate's size, which narrow has made equal. Only positive scores
         * count, and a later candidate needs a strictly higher score, so ties keep the earlier
         * one. With no match the result is (-1, null).
         */
        public final Pair<Integer, Scope> findBestMatch(Scope def) {
            Scope best = null;
            int highScore = -1;
            for (final Scope candidate : candidates) {
                int score = 0;
                for (int i=0; i<candidate.getChildList().size(); i++) {
                    if (matchArg(
                        def.getChildList().get(i), 
                        candidate.getChildList().get(i)))
                        score += 1;
                }
                if (highScore < score && score > 0) {
                    highScore = score;
                    best = candidate;
                }
            }
            return new Pair<Integer, Scope>(highScore, best);
        }
        /**
         * Base rule: both types present, both known, and the very same object.
         */
        public boolean matchArg(JsType realIncoming, JsType candidateExpected) {
            if (realIncoming == null || candidateExpected == null)
                return false;
            if (realIncoming.isUnknown() || candidateExpected.isUnknown())
                return false;
            return realIncoming == candidateExpected;
        }
        
    }
    
    /**
     * An unresolved union is unknown. Once resolved, it is unknown only if the chosen type is; a
     * null choice counts as known.
     */
    public final boolean isUnknown() {
        if (resolved && (resolvedType == null || !resolvedType.isUnknown())) return false;
        return true;
    }
    public final boolean checkUnknown(Set<JsType> accum) {
        if (accum.contains(this)) return false;
        accum.add(this);
        if (resolved && (resolvedType == null || !resolvedType.checkUnknown(accum))) {
            return false;
        }
        return true;
    }
    @Deprecated
    public final String toTypeString(List<JsType> accum) {
        return "superimposed";
    }   

   
}
