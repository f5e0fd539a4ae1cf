/*
 * Defines function-like types that act on a target scope and a symbol scope instead of producing a
 * value; each is built with a name and one void entry, and is never inferred. The one built-in,
 * importPackage, walks the target's children and registers package scopes as imports.
 */
package com.torsalor.editor.standalone.javascript.impl.symbols;

import com.torsalor.editor.standalone.javascript.impl.Rule;
import com.torsalor.editor.standalone.javascript.impl.flow.SymbolScope;

import java.util.Collections;

public abstract class ImportAction extends FunctionType {

    public static final ImportAction IMPORT_PACKAGE = new ImportAction("importPackage") {

        @Override
        public final void apply(Scope target, SymbolScope symbolScope) {
            if (target == null) {
                return;
            }
            for (JsType type : target.getChildList()) {
                JsType unwrapped = Rule.unwrap(type);
                if (unwrapped instanceof Scope) {
                    Scope s = (Scope) unwrapped;
                    // The //package marker child is what IndexScope puts on scopes built for
                    // indexed packages, so only those are imported.
                    if (s.getChild("//package") != null) {
                        symbolScope.addImport(s);
                    }
                }
            }

        }

    };

    public ImportAction(String args) {
        super(args, Collections.<JsType>singletonList(SymbolScope.voidType));
    }

    public abstract void apply(Scope target, SymbolScope symbolScope);

    @Override
    public final boolean isInferred() {
        return false;
    }

}
