/*
 * Types typeof applied to a bare name as the string type, first reporting an error over the node's
 * span when the name is not found in the current scope.
 */
package com.torsalor.editor.standalone.javascript.impl.flow.rules;

import com.torsalor.editor.standalone.javascript.annotations.NameAliases;
import com.torsalor.editor.standalone.javascript.impl.CompletionContext;
import com.torsalor.editor.standalone.javascript.impl.ResolveResult;
import com.torsalor.editor.standalone.javascript.impl.RuleHandler;
import com.torsalor.editor.standalone.javascript.impl.flow.SymbolScope;

import java.util.Map;

import org.mozilla.nb.javascript.Node;

@NameAliases(names = "TYPEOFNAME : |.")
public final class TypeOfNameRule extends RuleHandler {

    @Override
    public final ResolveResult resolve(Map<String, String> vars, Node node, SymbolScope env, CompletionContext cc) {
       // The error does not change the result, so an unknown name still yields the string type.
       if (null == env.lookup(node.getString())) {
           cc.addError(node.getSourceStart(), node.getSourceEnd(), node.getString() + " unknown.");
       }
       return new ResolveResult(SymbolScope.getStringType());
    }

}
