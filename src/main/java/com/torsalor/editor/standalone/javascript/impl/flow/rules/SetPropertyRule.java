/*
 * Types a property assignment obj.name = value and returns the value's type. The target is
 * resolved first, using the constructor name itself for X.prototype.name forms. When the target
 * unwraps to a Scope, completion is offered if the caret is on or before the name. A missing
 * property is then added to a cacheable scope or reported as an error on any other scope, and a
 * single existing definition is checked against the new value. The property use is recorded at the
 * name's span.
 */
package com.torsalor.editor.standalone.javascript.impl.flow.rules;

import com.torsalor.editor.standalone.javascript.annotations.NameAliases;
import com.torsalor.editor.standalone.javascript.impl.CompletionContext;
import com.torsalor.editor.standalone.javascript.impl.Rule;
import com.torsalor.editor.standalone.javascript.impl.TypeInfo;
import com.torsalor.editor.standalone.javascript.impl.flow.SymbolScope;
import com.torsalor.editor.standalone.javascript.impl.symbols.JsType;
import com.torsalor.editor.standalone.javascript.impl.symbols.Scope;

import java.util.Collection;
import java.util.Map;

import org.mozilla.nb.javascript.Node;
import org.mozilla.nb.javascript.Token;

@NameAliases(names = "SETPROP : | * - STRING[name=getString] - * -.")
public class SetPropertyRule extends Rule<JsType> {
    @Override
    public final JsType match(Map<String, String> vars, Node node, SymbolScope env, CompletionContext cc) {
        // For "Name.prototype.x = ..." the property goes to the type of Name itself.
        JsType targetType = node.getFirstChild().getType() == Token.GETPROP &&
                node.getFirstChild().getFirstChild() != null &&
                node.getFirstChild().getFirstChild().getType() == Token.NAME &&
                node.getFirstChild().getFirstChild().getNext() != null &&
                node.getFirstChild().getFirstChild().getNext().getType() == Token.STRING &&
                "prototype".equals(node.getFirstChild().getFirstChild().getNext().getString()) ? cc.resolveType(node.getFirstChild().getFirstChild(), env) : cc.resolveType(node.getFirstChild(), env);

        JsType newValue = cc.resolveType(node.getFirstChild().getNext().getNext(), env);
        
        JsType unwrapped;
        if ((unwrapped = unwrap(targetType)) instanceof Scope) {
        		Scope target;
        		if ((target = ((Scope) unwrapped)) != null) {
                int caretOffset = cc.getCaretOffset();

                boolean[] delInfo = classifyPosition(node.getFirstChild().getNext(), cc);

                // The second test catches a caret strictly between the end of the target and the
                // start of the name, such as right after the dot, and there the prefix passed on
                // is empty.
                if (delInfo[0] || (node.getFirstChild().getSourceEnd() < caretOffset && caretOffset < node.getFirstChild().getNext().getSourceStart())) {
                    boolean typeChar = delInfo[0] ? delInfo[1] : false;
                    final String name = vars.get("name");
                    cc.replaceRange(target, !delInfo[0] ? "" : name.substring(0, Math.min(name.length(), caretOffset - node.getFirstChild().getNext().getSourceStart())), typeChar);
                }
        		}
            final Collection<JsType> types = target.lookupAll(vars.get("name"));
            // Two or more existing definitions fall through the switch with no check.
            switch (types.size()) {
                case 0:
                    if (target.isCacheable()) {
                        target.putChild(vars.get("name"), newValue);
                    } else {
                        cc.addError(node.getFirstChild().getNext().getSourceStart(), node.getFirstChild().getNext().getSourceEnd(), "Cannot add property to " + TypeInfo.typeName(target));
                    }
                    break;
                case 1:
                    JsType otherType = types.iterator().next();
                    env.isAssignable(otherType, newValue);
            }
            env.recordUsage(newValue,
                    node.getFirstChild().getNext().getSourceStart(),
                    node.getFirstChild().getNext().getSourceEnd());
        }

        // Like any assignment, it yields the assigned value's type.
        return newValue;
    }
}
