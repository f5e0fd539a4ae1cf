/*
 * Stand-in for org.mozilla.nb.javascript.Node, the parse tree node of the patched Rhino that
 * NetBeans' old JavaScript support shipped (served by no registry). Only the members the project
 * calls; trees are built by AstConverter from an org.mozilla.javascript AST.
 */
package org.mozilla.nb.javascript;

/**
 * A node of the old Rhino tree: a type from {@link Token}, children as a linked list, a parent
 * link and an absolute source range (start inclusive, end exclusive).
 */
public class Node {

    /** The base of the names given to types that could not be inferred. */
    public static final String UNKNOWN_TYPE = "unknown";

    private final int type;
    private Node first, last, next, parent;
    private final int sourceStart, sourceEnd;
    double number;

    public Node(int type, int start, int end) {
        this.type = type;
        this.sourceStart = start;
        this.sourceEnd = end;
    }

    public int getType() {
        return type;
    }

    public Node getFirstChild() {
        return first;
    }

    public Node getNext() {
        return next;
    }

    public Node getParentNode() {
        return parent;
    }

    public int getSourceStart() {
        return sourceStart;
    }

    public int getSourceEnd() {
        return sourceEnd;
    }

    /** The value of a NUMBER node. */
    public double getDouble() {
        return number;
    }

    /**
     * A node that is not a StringNode gives null here, unlike Rhino's Node, whose getString casts
     * to StringNode and so throws ClassCastException.
     */
    public String getString() {
        return null;
    }

    public boolean isStringNode() {
        return false;
    }

    /** Appends the child (and any siblings already linked to it) and sets their parent. */
    public void addChildToBack(Node child) {
        if (last == null) {
            first = child;
        } else {
            last.next = child;
        }
        for (Node n = child; n != null; n = n.next) {
            n.parent = this;
            last = n;
        }
    }

    /** A node carrying a name or a string value (NAME, BINDNAME, STRING, FUNCNAME, ...). */
    public static class StringNode extends Node {
        private final String str;

        public StringNode(int type, String str, int start, int end) {
            super(type, start, end);
            this.str = str;
        }

        @Override
        public String getString() {
            return str;
        }

        @Override
        public boolean isStringNode() {
            return true;
        }
    }
}
