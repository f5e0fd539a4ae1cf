/*
 * Resolves a property read such as obj.name. The owner expression is matched first, and when its
 * unwrapped type is a Scope, the named child is looked up and its use is recorded at the name's
 * source span. Code completion over the owner is then offered if the caret is on the name or in
 * the gap before it. Owners that are not scopes give void, and an unknown property reports an
 * error naming the owner type and returns a null type marked CUT.
 */
package com.torsalor.editor.standalone.javascript.impl.flow.rules;

import com.torsalor.editor.standalone.javascript.annotations.NameAliases;
import com.torsalor.editor.standalone.javascript.impl.CompletionContext;
import com.torsalor.editor.standalone.javascript.impl.ResolveResult;
import com.torsalor.editor.standalone.javascript.impl.Rule;
import com.torsalor.editor.standalone.javascript.impl.RuleHandler;
import com.torsalor.editor.standalone.javascript.impl.TypeInfo;
import com.torsalor.editor.standalone.javascript.impl.flow.SymbolScope;
import com.torsalor.editor.standalone.javascript.impl.symbols.JsType;
import com.torsalor.editor.standalone.javascript.impl.symbols.Scope;
import com.torsalor.editor.standalone.javascript.impl.symbols.UnionType;

import java.util.Map;

import org.mozilla.nb.javascript.Node;

@NameAliases(names = "GETPROP : | * - STRING[name=getString] -.")
public class GetPropertyRule extends RuleHandler {
	
	@Override
	public final ResolveResult resolve(Map<String, String> vars, Node node, SymbolScope env, CompletionContext cc) {
		ResolveResult match = cc.matchNode(node.getFirstChild(), env);
		// A failed match gives a null type, which is not a Scope and so takes the void branch
		// below.
		JsType ownerType = Rule.unwrap((match == null) ? null : match.getType());

        if (!(ownerType instanceof Scope)) {
            return new ResolveResult(SymbolScope.voidType);
        }

        // Referenced Property
        Scope owner = (Scope) ownerType;
        // This may be null when the owner has no such child, and the usage is still recorded
        // before the null check further down.
        final JsType result = owner.getChild(vars.get("name"));
        env.recordUsage(result,
                node.getFirstChild().getNext().getSourceStart(),
                node.getFirstChild().getNext().getSourceEnd());

        if (owner != null) {
            int caretOffset = cc.getCaretOffset();

            // Only the first two flags are read: delInfo[0] selects the completion branch, and
            // delInfo[1] is forwarded as the typed-character flag only when delInfo[0] is set.
            boolean[] delInfo = Rule.classifyPosition(node.getFirstChild().getNext(), cc);

            if (delInfo[0]
                    || Rule.isInGap(node.getFirstChild(), node.getFirstChild().getNext(), caretOffset)
                    ) {
                boolean typeChar;
                typeChar = delInfo[0] ? delInfo[1] : false;
                final String name = vars.get("name");
                // The prefix is the part of the name left of the caret, capped at the name's
                // length: for the name "length" starting at offset 10 with the caret at 13, the
                // prefix is "len".
                final int prefixLength = Math.min(name.length(), caretOffset - node.getFirstChild().getNext().getSourceStart());
                cc.replaceRange(owner, delInfo[0] == true? name.substring(0, prefixLength) : "", typeChar);
                return new ResolveResult(result);
            } else if (result != null && cc.isAfterOpenParen(caretOffset)) {
                // Offer the properties with the //parameter-only hint.
                if (result instanceof Scope) {
                    cc.replaceRange(result, "//parameter-only", true);
                } else if (result instanceof UnionType) {
                    cc.replaceRange(UnionType.of(((UnionType) result).getCandidates()), "//parameter-only", true);
                }
            }
        }

        if (result == null) {
            Node errorBlame = node.getFirstChild().getNext();
            cc.addError(errorBlame.getSourceStart(), errorBlame.getSourceEnd(),
                    TypeInfo.typeName(owner) + " doesn't have the property " + vars.get("name"));
            return new ResolveResult(null, ResolveResult.CutMode.CUT);
        }
        return new ResolveResult(result);
	}
 
}
