/*
 * Types this.name and the incomplete this. form by searching the scope's named entries for scopes
 * that own the property. For each entry whose value is a Scope, completion over that scope is
 * offered when the caret is on the name or between this and the name. The first such scope holding
 * a child called name gives the result, after usages of the scope and the property are recorded.
 * It returns null when nothing matches and declares GetPropertyRule as a required class.
 */
package com.torsalor.editor.standalone.javascript.impl.flow.rules;

import com.torsalor.editor.standalone.javascript.annotations.NameAliases;
import com.torsalor.editor.standalone.javascript.impl.CompletionContext;
import com.torsalor.editor.standalone.javascript.impl.Rule;
import com.torsalor.editor.standalone.javascript.impl.flow.SymbolScope;
import com.torsalor.editor.standalone.javascript.impl.symbols.JsType;
import com.torsalor.editor.standalone.javascript.impl.symbols.Scope;

import java.util.Map;

import org.mozilla.nb.javascript.Node;

@NameAliases(names = {"GETPROP : | THIS - STRING[name=getString] -.",
                      "GETPROP : | THIS - MISSING_DOT -."})
public final class ThisPropertyRule extends Rule<JsType> {

    @Override
    public final Class[] getRequiredClasses() {
        return new Class[]{GetPropertyRule.class};
    }

    @Override
    public final JsType match(Map<String, String> vars, Node node, SymbolScope scope, CompletionContext cc) {
        String name = vars.get("name");
        // The order of scopeNames decides which scope wins when several own a property of the same
        // name.
        for (String localName : scope.scopeNames()) {
            JsType local;
            if (!((local = scope.lookup(localName)) instanceof Scope))
                continue;
            Scope scope1;
            if ((scope1 = ((Scope) local)) != null) {
                int caretOffset = cc.getCaretOffset();

                boolean[] delInfo = classifyPosition(node.getFirstChild().getNext(), cc);
                boolean betweenNodes = isBetweenNodes(node.getFirstChild(), node.getFirstChild().getNext(), cc);

                if (delInfo[0]
                        ||
                        betweenNodes
                        ) {
                    boolean typeChar = delInfo[0] ? delInfo[1] : false;
                    // When name is null the prefix is empty and no child lookup happens, so
                    // completion can be offered for every scope entry before null is returned.
                    final String nym = (name != null ? name : "");
                    cc.replaceRange(scope1, delInfo[0] ? nym.substring(0, Math.min(nym.length(), caretOffset - node.getFirstChild().getNext().getSourceStart())) : "", typeChar);
                }
            }

            JsType result;
            if (name != null
                    && (result = scope1.getChild(name)) != null) {
                scope.recordUsage(scope1, node.getFirstChild().getSourceStart(), node.getFirstChild().getSourceEnd());
                scope.recordUsage(result,
                        node.getFirstChild().getNext().getSourceStart(),
                        node.getFirstChild().getNext().getSourceEnd());
                return result;
            }
        }
        return null;
    }
}
