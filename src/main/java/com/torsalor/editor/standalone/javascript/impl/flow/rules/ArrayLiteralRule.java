/*
 * Builds the type of an array literal node as a fresh prototype type over a newly created array
 * prototype. It adds one property per element, named by the element's zero-based position and
 * typed by the element's resolved type.
 */
package com.torsalor.editor.standalone.javascript.impl.flow.rules;

import com.torsalor.editor.standalone.javascript.annotations.NameAliases;
import com.torsalor.editor.standalone.javascript.impl.CompletionContext;
import com.torsalor.editor.standalone.javascript.impl.Rule;
import com.torsalor.editor.standalone.javascript.impl.flow.SymbolScope;
import com.torsalor.editor.standalone.javascript.impl.symbols.BuiltinObjects;
import com.torsalor.editor.standalone.javascript.impl.symbols.JsType;
import com.torsalor.editor.standalone.javascript.impl.symbols.PrototypeType;

import java.util.Map;

import org.mozilla.nb.javascript.Node;

@NameAliases(names = "ARRAYLIT : ")
public final class ArrayLiteralRule extends Rule<JsType> {

    @Override
    public final JsType match(Map<String, String> vars, Node node, SymbolScope env, CompletionContext cc) {
        PrototypeType outerArrayType = new PrototypeType(BuiltinObjects.createArrayPrototype(false));

        Node thisChild = node.getFirstChild();
        // Keys follow source order: for [a, b] the loop sets "0" to the type of a and "1" to the
        // type of b, while an empty literal yields the bare array type with no indexed properties.
        int counter = 0;
        while (thisChild != null) {
            outerArrayType.setProperty(String.valueOf(counter++), cc.resolveType(thisChild, env));
            thisChild = thisChild.getNext();
        }

        return outerArrayType;
    }
}
