/*
 * A type-resolution rule for a labeled block. It depends on BlockRule, resolves only the node's
 * second child in the given scope, and yields the void type, so the labeled statement itself adds
 * no type to its parent.
 */
package com.torsalor.editor.standalone.javascript.impl.flow.rules;

import com.torsalor.editor.standalone.javascript.annotations.NameAliases;
import com.torsalor.editor.standalone.javascript.impl.CompletionContext;
import com.torsalor.editor.standalone.javascript.impl.Rule;
import com.torsalor.editor.standalone.javascript.impl.flow.SymbolScope;
import com.torsalor.editor.standalone.javascript.impl.symbols.JsType;

import java.util.Map;

import org.mozilla.nb.javascript.Node;

/**
 * Only the middle child is resolved. LABEL and TARGET carry no type.
 */
@NameAliases(names = "BLOCK : | LABEL - * - TARGET -.")
public final class LabeledBlockRule extends Rule<JsType> {
    @Override
    public final Class[] getRequiredClasses() {
        return new Class[]{BlockRule.class};
    }

    @Override
    public final JsType match(Map<String, String> vars, Node node, SymbolScope env, CompletionContext cc) {
        // The second child is reached through getFirstChild().getNext() with no null checks, so
        // the node must have at least two children, as the alias pattern describes.
        cc.resolveType(node.getFirstChild().getNext(), env);
        return SymbolScope.voidType;
    }
}
