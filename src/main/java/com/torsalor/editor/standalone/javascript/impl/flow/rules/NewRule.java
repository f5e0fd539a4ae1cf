/*
 * Types a new expression. The constructor child is matched, then each argument after it is matched
 * in order. When the unwrapped constructor type is a Scope, each argument is checked against the
 * scope's child at the same position, and the result becomes a new prototype type over that scope.
 * Any other constructor type, including null, is returned unchanged.
 */
package com.torsalor.editor.standalone.javascript.impl.flow.rules;

import com.torsalor.editor.standalone.javascript.annotations.NameAliases;
import com.torsalor.editor.standalone.javascript.impl.CompletionContext;
import com.torsalor.editor.standalone.javascript.impl.ResolveResult;
import com.torsalor.editor.standalone.javascript.impl.Rule;
import com.torsalor.editor.standalone.javascript.impl.RuleHandler;
import com.torsalor.editor.standalone.javascript.impl.flow.SymbolScope;
import com.torsalor.editor.standalone.javascript.impl.symbols.JsType;
import com.torsalor.editor.standalone.javascript.impl.symbols.PrototypeType;
import com.torsalor.editor.standalone.javascript.impl.symbols.Scope;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.mozilla.nb.javascript.Node;

@NameAliases(names = "NEW : | *")
public final class NewRule extends RuleHandler {

    @Override
    public final ResolveResult resolve(Map<String, String> vars, Node node, SymbolScope env, CompletionContext cc) {
        
    	ResolveResult match;
        JsType constructorType;
        if ((match = cc.matchNode(node.getFirstChild(), env)) == null) {
            constructorType = null;
        } else {
            constructorType = match.getType();
        }

        List<JsType> args = new ArrayList<JsType>();
        List<ResolveResult> arg = new ArrayList<ResolveResult>();

        Node firstChild = node.getFirstChild().getNext();
        while (firstChild != null) {
            ResolveResult r;
            arg.add((r = cc.matchNode(firstChild, env)));
            args.add((r == null) ? null : r.getType());

            firstChild = firstChild.getNext();
        }

        JsType unwrapped;
        if ((unwrapped = Rule.unwrap(constructorType)) instanceof Scope) {
        		Scope proto = (Scope) unwrapped;
            // The bound leaves out the scope's last child: with three arguments and a child list
            // of three, only positions 0 and 1 are checked, and arguments beyond the bound are
            // never checked.
            for (int i = 0; i < Math.min(args.size(), proto.getChildList().size() - 1); i++) {
                env.isAssignable(args.get(i), proto.getChildList().get(i));
            }

            constructorType = new PrototypeType(proto);
        }

        return new ResolveResult(constructorType);
    }
	
}
