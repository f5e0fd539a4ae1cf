/*
 * Base for completion rules that compute a JsType from a parse node, a symbol scope and a
 * completion context; subclasses supply match. Static helpers compare the caret offset with node
 * source offsets: classifyPosition returns one of three shared two-flag arrays, isInGap and
 * isBetweenNodes test a strict gap between two nodes, and isRightAfter tests the offset one past a
 * node's end. Rule names come from the NameAliases annotation on the concrete class, and unwrap
 * strips TypeWrapper layers for callers such as TypeInfo.
 */
package com.torsalor.editor.standalone.javascript.impl;

import com.torsalor.editor.standalone.javascript.annotations.NameAliases;
import com.torsalor.editor.standalone.javascript.impl.flow.SymbolScope;
import com.torsalor.editor.standalone.javascript.impl.symbols.JsType;
import com.torsalor.editor.standalone.javascript.impl.symbols.TypeWrapper;

import java.util.Map;
import java.util.logging.Logger;

import org.mozilla.nb.javascript.Node;

public abstract class Rule<R extends JsType> implements RuleBase {

    /**
     * getClass gives the runtime subclass, so each concrete rule logs under its own class name.
     */
    protected final Logger log = Logger.getLogger(getClass().getName());

    protected Rule() { /* NOP */ }
    
    /**
     * These arrays are shared and returned directly, so callers must not modify them. The first
     * flag is set when the caret is within or just past the node; the second is set only for the
     * just-past case.
     */
    private static boolean[] INSIDE = {true, false};
    private static boolean[] AFTER_END = {true, true};
    private static boolean[] OUTSIDE = {false, false};
    
    public final boolean[] getMatches(Node contextNode, CompletionContext context) {
        return classifyPosition(contextNode, context);
    }
    
    public static boolean isBetweenNodes(Node left, Node right, CompletionContext context) {
        return isInGap(left, right, context.getCaretOffset());
    }
    
    public static boolean isInGap(Node left, Node right, int cursorPos) {
        // Both bounds are strict: with left ending at 10 and right starting at 15, offsets 11 to
        // 14 match, while 10 and 15 do not.
        if (left.getSourceEnd() < cursorPos && cursorPos < right.getSourceStart()) {
            return true;
        }
        return false;
    }
    
    public static boolean isRightAfter(Node node, CompletionContext context) {
        int cursorPos = context.getCaretOffset();
        // For a node ending at 20, only offset 21 matches.
        if (cursorPos == node.getSourceEnd() + 1) {
            return true;
        }
        
        return false;
    }

    /**
     * Classifies the cursor position relative to the node: inside it, right after the end
     * of a string node at document end, or outside.
     */
    public static boolean[] classifyPosition(Node node, CompletionContext context) {
        int cursorPos = context.getCaretOffset();
        
        boolean hasEndpoint = false;
        // The just-past-the-end case is considered only when the caret sits at the very end of the
        // document.
        if (cursorPos == context.getDocument().getLength()) {
            // at document end, check whether the string node's text length differs from its source span
            if (node instanceof Node.StringNode) {
                Node.StringNode sNode = (Node.StringNode) node;
                // Example: start 5 and end 10 give a span of 5, so a string of length 4 sets
                // hasEndpoint.
                if (sNode.getString().length() != sNode.getSourceEnd() - sNode.getSourceStart()) {
                    hasEndpoint = true;
                }
            }
        }
        
        // Both bounds are inclusive: for start 5 and end 10, offsets 5 through 10 are INSIDE.
        if (node.getSourceStart() <= cursorPos && cursorPos <= node.getSourceEnd()) {
            return INSIDE;
        }
        else if (node.getSourceStart() <= cursorPos && hasEndpoint && cursorPos == node.getSourceEnd() + 1) {
            return AFTER_END;
        }
        else {
            return OUTSIDE;
        }
    }
    
    @Override
    @Deprecated
    public final String toString() {
        // This needs a NameAliases annotation with at least one name; otherwise the empty array
        // from getRuleNames makes index 0 throw ArrayIndexOutOfBoundsException.
        return "Rule " + getRuleNames()[0];
    }

    /**
     * get names from {@link NameAliases} annotation.
     * 
     * @return never null. Returns empty array if no annotation found.
     */
    public final String[] getRuleNames() {
        final NameAliases annotation = this.getClass().getAnnotation(NameAliases.class);
        if (annotation != null) {
            return annotation.names();
        } else {
            return new String[] {};
        }
    }


    public abstract JsType match(Map<String, String> variables, Node contextNode, SymbolScope scope, CompletionContext context);
    
    
    
    @Override
    public Class[] getRequiredClasses() {
        // By default a rule declares no dependencies; subclasses override this to list them.
        return new Class[]{};
    }
    
    
    /**
     * unwrap {@link TypeWrapper TypeWrappers} until the raw {@link JsType} is obtained.
     */
    public static JsType unwrap(JsType type) {
        // Any depth of nesting is stripped; a null input fails the instanceof test and comes back
        // as null.
        while (type instanceof TypeWrapper) {
            type = ((TypeWrapper) type).getWrapped();
        }
        return type;
    }
    
}
