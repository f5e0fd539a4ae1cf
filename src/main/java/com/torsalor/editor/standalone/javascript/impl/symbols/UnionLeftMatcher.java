/*
 * Matcher for narrowing a UnionType. It also accepts an argument when the expected type is a union
 * and the incoming type is that union, one of its candidates, or a PrototypeType whose delegate is
 * a candidate. Otherwise it falls back to the base identity rule.
 */
package com.torsalor.editor.standalone.javascript.impl.symbols;

import java.util.List;

final class UnionLeftMatcher extends UnionType.ArgumentMatcher {

    UnionLeftMatcher(UnionType unionType, List asList) {
        super(asList);
    }

    public final boolean matchArg(JsType realIncoming, JsType candidateExpected) {
        if (candidateExpected instanceof UnionType
                && (realIncoming == candidateExpected 
                || ((UnionType)candidateExpected).candidates.contains(realIncoming)
                || (realIncoming instanceof PrototypeType 
                    && ((UnionType)candidateExpected).candidates.contains(
                    ((PrototypeType)realIncoming).getDelegate())))) {
            return true;
        }
        return super.matchArg(realIncoming, candidateExpected);
    }

}
