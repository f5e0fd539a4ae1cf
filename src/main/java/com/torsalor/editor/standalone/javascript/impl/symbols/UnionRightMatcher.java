package com.torsalor.editor.standalone.javascript.impl.symbols;

import com.torsalor.editor.standalone.javascript.impl.flow.TypeUnifier;

import java.util.List;

final class UnionRightMatcher extends UnionType.ArgumentMatcher {

    UnionRightMatcher(UnionType unionType, List asList) {
        super(asList);
    }

    /**
     * A successful TypeUnifier.isAssignable of the expected type against the incoming one counts as a
     * match; otherwise the identity rule applies.
     */
    public final boolean matchArg(JsType realIncoming, JsType candidateExpected) {
        if (TypeUnifier.isAssignable(candidateExpected, realIncoming)) return true;
        return super.matchArg(realIncoming, candidateExpected);
    }

}
