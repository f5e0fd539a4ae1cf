/*
 * Resolves a try statement for type inference. The try body and any finally block are resolved in
 * the enclosing scope. Each catch clause gets a child scope covering its block, in which the catch
 * variable is declared; when no JsDoc type is given, the variable is constrained to the error
 * wrapper prototype. The result is the void type with CutMode.CUT.
 */
package com.torsalor.editor.standalone.javascript.impl.flow.rules;

import com.torsalor.editor.standalone.javascript.annotations.NameAliases;
import com.torsalor.editor.standalone.javascript.impl.CompletionContext;
import com.torsalor.editor.standalone.javascript.impl.ResolveResult;
import com.torsalor.editor.standalone.javascript.impl.RuleHandler;
import com.torsalor.editor.standalone.javascript.impl.flow.JsDocTypes;
import com.torsalor.editor.standalone.javascript.impl.flow.SymbolScope;
import com.torsalor.editor.standalone.javascript.impl.symbols.BuiltinObjects;
import com.torsalor.editor.standalone.javascript.impl.symbols.JsType;
import com.torsalor.editor.standalone.lisp.Pair;

import java.util.Map;

import org.mozilla.nb.javascript.Node;
import org.mozilla.nb.javascript.Token;

/**
 * The first child is the try body. The catch child holds a name, a condition, and a block.
 */
@NameAliases(names = "TRY : | * - CATCH | NAME - * - * -.")
public class TryCatchRule extends RuleHandler {

	@Override
	public final ResolveResult resolve(Map<String, String> vars, Node node, SymbolScope env,	CompletionContext cc) {
        Node firstChild = node.getFirstChild();
        // The try body is resolved in the outer scope. Catch and finally children are handled in
        // the loop, and any other child type is skipped.
        cc.resolveType(firstChild, env);
            // The walk starts at the sibling after the try body and advances one sibling per pass
            // until it reaches null.
            firstChild = firstChild.getNext();
            while (firstChild != null) {
                switch (firstChild.getType()) {
                    case Token.CATCH:
                        Node catchNode;
                        // A CATCH child with no first child is passed over entirely, with no scope
                        // and no declaration.
                        if ((catchNode = firstChild.getFirstChild()) != null) {
                            // The variable name is the string of the catch child's first child.
                            // nameNode and blockNode are its next two siblings, read with no null
                            // checks, so both must be present.
                            final String catchns = catchNode.getString();
                            final Node nameNode = catchNode.getNext();
                            Node blockNode = nameNode.getNext();
                            SymbolScope catchScope; // we need a scope here to declare the variable from the catch phrase in.
                            // The catch variable lives in a child scope spanning only the catch
                            // block, so it is not visible after the try statement.
                            JsType ret = (catchScope = env.childScope(blockNode.getSourceStart(), blockNode.getSourceEnd())).declareTypeAt(catchns, cc.newVariableName(), catchNode.getSourceStart(), catchNode.getSourceEnd());

                            // A FALSE flag means no JsDoc type was given for the catch variable.
                            // In that case the variable is constrained to the error wrapper.
                            final Pair annotatedType2 = JsDocTypes.resolveCommentTypeWithFlag(catchNode, cc, catchScope, log, ret);
                            // Proper semantic of javascript: the resulting type of the catch variable is always Object.
                            // but we want to constrain and give clues to the programmer about what the object will be.
                            // so we still need to wrap it.
                            if (Boolean.FALSE.equals(annotatedType2.getRight())) {
                                catchScope.isAssignable(ret, BuiltinObjects.errorWrapperPrototype);
                            }

                            // EMPTY children are not resolved. Any other type is resolved
                            // inside the catch scope.
                            if (nameNode.getType() != Token.EMPTY) {
                                cc.resolveType(nameNode, catchScope);
                            }
                            // The block is resolved last, so the catch variable is already
                            // declared, and possibly constrained, when the block reads it.
                            cc.resolveType(blockNode, catchScope);
                        }
                        break;
                    case Token.FINALLY:
                            // The first child of a FINALLY child is its body. A FINALLY child with
                            // no children is skipped.
                            Node finallyNode;
                            if ((finallyNode = firstChild.getFirstChild()) != null) {
                            // Finally runs in the outer scope and declares no variable.
                            cc.resolveType(finallyNode, env);
                        }
                        break;
                }
                firstChild = firstChild.getNext();
            }
        // Cut resolution here.
        return new ResolveResult(SymbolScope.voidType, ResolveResult.CutMode.CUT);
	}
}
