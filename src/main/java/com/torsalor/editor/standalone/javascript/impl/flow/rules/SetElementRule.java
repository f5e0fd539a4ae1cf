/*
 * Types an element assignment name[index] = value whose target is a plain name. The index is
 * checked against number and the value is resolved. If the named variable resolves to a
 * PrototypeType, the value's type is stored on it as a property keyed by the index. The value's
 * type is returned, as for any assignment.
 */
package com.torsalor.editor.standalone.javascript.impl.flow.rules;

import com.torsalor.editor.standalone.javascript.annotations.NameAliases;
import com.torsalor.editor.standalone.javascript.impl.CompletionContext;
import com.torsalor.editor.standalone.javascript.impl.Rule;
import com.torsalor.editor.standalone.javascript.impl.flow.SymbolScope;
import com.torsalor.editor.standalone.javascript.impl.symbols.JsType;
import com.torsalor.editor.standalone.javascript.impl.symbols.PrototypeType;

import java.util.Map;

import org.mozilla.nb.javascript.Node;
import org.mozilla.nb.javascript.Token;

@NameAliases(names = "SETELEM : | NAME[name=getString] - * - * -.")
public final class SetElementRule extends Rule<JsType> {

    @Override
    public final JsType match(Map<String, String> vars, Node node, SymbolScope env, CompletionContext cc) {
        Node indexNode = node.getFirstChild().getNext();

        // The index must be a number.
        env.isAssignable(cc.resolveType(indexNode, env), SymbolScope.numberType);
        JsType valueType = cc.resolveType(indexNode.getNext(), env);

        JsType target;
        if ((target = unwrap(env.resolve(vars.get("name"), node.getFirstChild().getSourceStart(), node.getFirstChild().getSourceEnd()))) instanceof PrototypeType
        		) {
        		PrototypeType prototype;
        		// A null value type leaves the target unchanged.
        		if (valueType != null){
                String index;
                // Numeric indexes are truncated to int, so a[2.7] = v is stored under "2", and
                // string indexes keep their text. Any other index, such as a[i], is stored under
                // "1".
                switch (indexNode.getType()) {
                	case Token.NUMBER:
                		index = String.valueOf((int)indexNode.getDouble());
                		break;
                	case Token.STRING:
                		index = indexNode.getString();
                		break;
                	default:
                		index = String.valueOf(1);
                }
        			(prototype = ((PrototypeType) target)).setProperty(index, valueType);
        		}
        }
        return valueType;
    }
}
