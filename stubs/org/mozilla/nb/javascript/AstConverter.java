/*
 * Stand-in for the tree building of the patched Rhino that NetBeans' old JavaScript support shipped
 * (org.mozilla.nb.javascript, served by no registry): it turns an AST of org.mozilla:rhino into the
 * old Rhino tree shapes the project's type inference rules match (control flow lowered to
 * GOTO/TARGET/IFEQ/IFNE, FUNCTION[FUNCNAME?, PARAMETER*, BLOCK], OBJECTLIT[key, value, ...], ...),
 * with absolute source offsets (start inclusive, end exclusive).
 */
package org.mozilla.nb.javascript;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.mozilla.javascript.ast.ArrayLiteral;
import org.mozilla.javascript.ast.Assignment;
import org.mozilla.javascript.ast.AstNode;
import org.mozilla.javascript.ast.AstRoot;
import org.mozilla.javascript.ast.Block;
import org.mozilla.javascript.ast.BreakStatement;
import org.mozilla.javascript.ast.CatchClause;
import org.mozilla.javascript.ast.Comment;
import org.mozilla.javascript.ast.ConditionalExpression;
import org.mozilla.javascript.ast.ContinueStatement;
import org.mozilla.javascript.ast.DoLoop;
import org.mozilla.javascript.ast.ElementGet;
import org.mozilla.javascript.ast.EmptyExpression;
import org.mozilla.javascript.ast.EmptyStatement;
import org.mozilla.javascript.ast.ErrorNode;
import org.mozilla.javascript.ast.ExpressionStatement;
import org.mozilla.javascript.ast.ForInLoop;
import org.mozilla.javascript.ast.ForLoop;
import org.mozilla.javascript.ast.FunctionCall;
import org.mozilla.javascript.ast.FunctionNode;
import org.mozilla.javascript.ast.IfStatement;
import org.mozilla.javascript.ast.InfixExpression;
import org.mozilla.javascript.ast.KeywordLiteral;
import org.mozilla.javascript.ast.Label;
import org.mozilla.javascript.ast.LabeledStatement;
import org.mozilla.javascript.ast.Loop;
import org.mozilla.javascript.ast.Name;
import org.mozilla.javascript.ast.NewExpression;
import org.mozilla.javascript.ast.NumberLiteral;
import org.mozilla.javascript.ast.ObjectLiteral;
import org.mozilla.javascript.ast.ObjectProperty;
import org.mozilla.javascript.ast.ParenthesizedExpression;
import org.mozilla.javascript.ast.PropertyGet;
import org.mozilla.javascript.ast.RegExpLiteral;
import org.mozilla.javascript.ast.ReturnStatement;
import org.mozilla.javascript.ast.Scope;
import org.mozilla.javascript.ast.StringLiteral;
import org.mozilla.javascript.ast.SwitchCase;
import org.mozilla.javascript.ast.SwitchStatement;
import org.mozilla.javascript.ast.ThrowStatement;
import org.mozilla.javascript.ast.TryStatement;
import org.mozilla.javascript.ast.UnaryExpression;
import org.mozilla.javascript.ast.UpdateExpression;
import org.mozilla.javascript.ast.VariableDeclaration;
import org.mozilla.javascript.ast.VariableInitializer;
import org.mozilla.javascript.ast.WhileLoop;
import org.mozilla.javascript.ast.WithStatement;

/**
 * Converts a rhino AST (parsed with ideMode, recoverFromErrors and recordingComments) into the old
 * tree. A statement that failed to parse becomes EXPR_RESULT[NAME "error" 0..0], which the rules
 * report as a parser error; a part of an expression that failed to parse becomes EMPTY.
 * Constructs the old tree had no node for (templates, yield, let expressions, XML, ...) become an
 * EMPTY node holding their converted parts, so the names inside are still visited.
 */
public final class AstConverter {

    /** Old type by token name, so rhino's types map by name ("ADD", "SHEQ", ...). */
    private static final Map<String, Integer> TYPES = new HashMap<>();

    static {
        for (Field f : Token.class.getFields()) {
            try {
                TYPES.put(f.getName(), f.getInt(null));
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Shift to add to the positions rhino computes for the condition of a loop (see label). */
    private int shift;

    /** The shift for the condition of the labelled loop about to be converted (see label). */
    private int loopFix;

    private AstConverter() {
    }

    /** Returns the SCRIPT node holding the converted statements. */
    public static Node convert(AstRoot root) {
        AstConverter c = new AstConverter();
        // The root is a plain Node of type SCRIPT with no table of functions or regular
        // expressions, unlike the ScriptOrFnNode that Rhino's parser returns.
        Node script = c.node(Token.SCRIPT, root);
        c.statements(script, root);
        return script;
    }

    // ---- nodes

    private int start(AstNode a) {
        return a.getAbsolutePosition() + shift;
    }

    private int end(AstNode a) {
        return start(a) + a.getLength();
    }

    private Node node(int type, AstNode a, Node... kids) {
        return add(new Node(type, start(a), end(a)), kids);
    }

    private Node string(int type, String s, AstNode a) {
        return new Node.StringNode(type, s, start(a), end(a));
    }

    /**
     * Jumps built here are plain nodes: a GOTO or IFEQ points at no TARGET and is tied to one only
     * by equal offsets. In Rhino these are Node.Jump objects whose target field refers to their
     * TARGET node.
     */
    private static Node at(int type, int pos, Node... kids) {
        return add(new Node(type, pos, pos), kids);
    }

    private static Node add(Node parent, Node... kids) {
        for (Node k : kids) {
            if (k != null) {
                parent.addChildToBack(k);
            }
        }
        return parent;
    }

    /** The old type of a rhino type, by name; -1 when the old tree had none. */
    private static int type(int rhinoType) {
        Integer t = TYPES.get(org.mozilla.javascript.Token.typeToName(rhinoType));
        return t == null ? -1 : t;
    }

    // ---- statements

    private void statements(Node parent, AstNode container) {
        for (org.mozilla.javascript.Node c : container) {
            add(parent, statement((AstNode) c));
        }
    }

    private Node statement(AstNode a) {
        if (a == null || a instanceof Comment) {
            return null;
        }
        if (a instanceof ExpressionStatement) {
            AstNode e = ((ExpressionStatement) a).getExpression();
            if (e instanceof ErrorNode) {
                return node(Token.EXPR_RESULT, a, new Node.StringNode(Token.NAME, "error", 0, 0));
            }
            return node(Token.EXPR_RESULT, a, expr(e));
        }
        if (a instanceof FunctionNode) {
            return function((FunctionNode) a);
        }
        if (a instanceof Block || a.getClass() == Scope.class) {
            Node block = node(Token.BLOCK, a);
            statements(block, a);
            return block;
        }
        if (a instanceof IfStatement) {
            IfStatement s = (IfStatement) a;
            Node block = node(Token.BLOCK, a, node(Token.IFNE, s.getCondition(), expr(s.getCondition())), statement(s.getThenPart()));
            if (s.getElsePart() == null) {
                return add(block, at(Token.TARGET, end(a)));
            }
            int elseAt = start(s.getElsePart());
            return add(block, at(Token.GOTO, elseAt), at(Token.TARGET, elseAt), statement(s.getElsePart()), at(Token.TARGET, end(a)));
        }
        if (a instanceof Loop) {
            return loop((Loop) a);
        }
        if (a instanceof SwitchStatement) {
            SwitchStatement s = (SwitchStatement) a;
            Node sw = node(Token.SWITCH, a, expr(s.getExpression()));
            for (SwitchCase c : s.getCases()) {
                Node body = at(Token.BLOCK, end(c));
                if (c.getStatements() != null && !c.getStatements().isEmpty()) {
                    body = new Node(Token.BLOCK, start(c.getStatements().get(0)), end(c));
                    for (AstNode st : c.getStatements()) {
                        add(body, statement(st));
                    }
                }
                add(sw, c.isDefault() ? node(Token.DEFAULT, c, body) : node(Token.CASE, c, expr(c.getExpression()), body));
            }
            return add(sw, at(Token.TARGET, end(a)));
        }
        if (a instanceof TryStatement) {
            TryStatement s = (TryStatement) a;
            Node t = node(Token.TRY, a, statement(s.getTryBlock()));
            for (CatchClause c : s.getCatchClauses()) {
                Name var = c.getVarName();
                add(t, node(Token.CATCH, c, var == null ? new Node.StringNode(Token.NAME, "", start(c), start(c)) : expr(var),
                            c.getCatchCondition() == null ? at(Token.EMPTY, start(c.getBody())) : expr(c.getCatchCondition()),
                            statement(c.getBody())));
            }
            if (s.getFinallyBlock() != null) {
                add(t, node(Token.FINALLY, s.getFinallyBlock(), statement(s.getFinallyBlock())));
            }
            return t;
        }
        if (a instanceof WithStatement) {
            WithStatement s = (WithStatement) a;
            return node(Token.BLOCK, a, node(Token.ENTERWITH, s.getExpression(), expr(s.getExpression())),
                        node(Token.WITH, s.getStatement(), statement(s.getStatement())), at(Token.LEAVEWITH, end(a)));
        }
        if (a instanceof LabeledStatement) {
            return label((LabeledStatement) a);
        }
        if (a instanceof VariableDeclaration) {
            return expr(a);
        }
        if (a instanceof ReturnStatement) {
            AstNode v = ((ReturnStatement) a).getReturnValue();
            return node(Token.RETURN, a, v == null ? null : expr(v));
        }
        if (a instanceof ThrowStatement) {
            return node(Token.THROW, a, expr(((ThrowStatement) a).getExpression()));
        }
        if (a instanceof BreakStatement) {
            return node(Token.BREAK, a);
        }
        if (a instanceof ContinueStatement) {
            return node(Token.CONTINUE, a);
        }
        if (a instanceof EmptyStatement) {
            return node(Token.EMPTY, a);
        }
        return expr(a);
    }

    /**
     * while: LOOP[GOTO, TARGET, body, EMPTY, TARGET, IFEQ[cond], TARGET]; do: LOOP[TARGET, body,
     * TARGET, IFEQ[cond], TARGET]; for: LOOP[init?, GOTO, TARGET, body, TARGET, EXPR_VOID[incr]?,
     * EMPTY, TARGET, IFEQ[cond], TARGET]; for-in: LOOP[var?, ENUM_INIT_KEYS[obj], GOTO, TARGET,
     * body, EMPTY, TARGET, IFEQ[ENUM_NEXT], TARGET]. Except for do, the loop ends with its body.
     */
    private Node loop(Loop a) {
        int fix = loopFix;
        loopFix = 0;
        int b = start(a.getBody());
        Node body = statement(a.getBody());
        int e = a instanceof DoLoop || body == null ? end(a) : body.getSourceEnd();
        Node loop = new Node(Token.LOOP, start(a), e);
        if (a instanceof WhileLoop || a instanceof DoLoop) {
            AstNode c = a instanceof WhileLoop ? ((WhileLoop) a).getCondition() : ((DoLoop) a).getCondition();
            shift += fix;
            Node cond = condition(c, e);
            shift -= fix;
            if (a instanceof DoLoop) {
                return add(loop, at(Token.TARGET, b), body, at(Token.TARGET, e), cond, at(Token.TARGET, e));
            }
            return add(loop, at(Token.GOTO, b), at(Token.TARGET, b), body, at(Token.EMPTY, e), at(Token.TARGET, e), cond, at(Token.TARGET, e));
        }
        if (a instanceof ForInLoop) {
            ForInLoop s = (ForInLoop) a;
            return add(loop, exprOrNull(s.getIterator()),
                       node(s.isForEach() || s.isForOf() ? Token.ENUM_INIT_VALUES : Token.ENUM_INIT_KEYS, s.getIteratedObject(), expr(s.getIteratedObject())),
                       at(Token.GOTO, b), at(Token.TARGET, b), body, at(Token.EMPTY, e), at(Token.TARGET, e),
                       at(Token.IFEQ, e, at(Token.ENUM_NEXT, e)), at(Token.TARGET, e));
        }
        ForLoop s = (ForLoop) a;
        AstNode init = s.getInitializer(), incr = s.getIncrement();
        if (!(init instanceof EmptyExpression)) {
            add(loop, init instanceof VariableDeclaration ? expr(init) : node(Token.EXPR_VOID, init, expr(init)));
        }
        return add(loop, at(Token.GOTO, b), at(Token.TARGET, b), body, at(Token.TARGET, e),
                   incr instanceof EmptyExpression ? null : node(Token.EXPR_VOID, incr, expr(incr)),
                   at(Token.EMPTY, e), at(Token.TARGET, e), condition(s.getCondition(), e), at(Token.TARGET, e));
    }

    /** IFEQ[cond]; a missing condition (for (;;)) is TRUE. */
    private Node condition(AstNode cond, int end) {
        if (cond == null || cond instanceof EmptyExpression) {
            return at(Token.IFEQ, end, at(Token.TRUE, end));
        }
        return node(Token.IFEQ, cond, expr(cond));
    }

    /**
     * BLOCK[LABEL, statement, TARGET], once per label. Rhino places a labelled loop before parsing
     * its parts: the condition of a labelled while or do loop lies short by the LabeledStatement's
     * position (loopFix carries that correction to the loop), and the length of a labelled while,
     * for or for-in loop, hence of the LabeledStatement, lies long by as much; so the label ends
     * with its converted statement.
     */
    private Node label(LabeledStatement s) {
        if (s.getStatement() instanceof Loop) {
            loopFix = s.getAbsolutePosition();
        }
        Node inner = statement(s.getStatement());
        loopFix = 0;
        int e = inner == null ? end(s) : inner.getSourceEnd();
        List<Label> labels = s.getLabels();
        for (int i = labels.size() - 1; i >= 0; i--) {
            Label l = labels.get(i);
            inner = add(new Node(Token.BLOCK, start(l), e), new Node.StringNode(Token.LABEL, l.getName(), start(l), start(l) + l.getName().length()),
                        inner, at(Token.TARGET, e));
        }
        return inner;
    }

    // ---- functions

    /** FUNCTION[FUNCNAME?, PARAMETER*, BLOCK[statements, RETURN]]; the zero-width RETURN ends the body. */
    private Node function(FunctionNode fn) {
        Node f = node(Token.FUNCTION, fn);
        if (fn.getFunctionName() != null && fn.getFunctionName().getIdentifier().length() > 0) {
            add(f, string(Token.FUNCNAME, fn.getFunctionName().getIdentifier(), fn.getFunctionName()));
        }
        for (AstNode p : fn.getParams()) {
            if (p instanceof Name) {
                add(f, string(Token.PARAMETER, ((Name) p).getIdentifier(), p));
            }
        }
        AstNode body = fn.getBody();
        Node block = node(Token.BLOCK, body);
        statements(block, body);
        return add(f, add(block, at(Token.RETURN, Math.max(start(body), end(body) - 1))));
    }

    // ---- expressions

    private Node exprOrNull(AstNode a) {
        return a == null ? null : expr(a);
    }

    private Node expr(AstNode a) {
        if (a instanceof ParenthesizedExpression) {
            return expr(((ParenthesizedExpression) a).getExpression());
        }
        if (a instanceof Name) {
            return string(Token.NAME, ((Name) a).getIdentifier(), a);
        }
        if (a instanceof StringLiteral) {
            return string(Token.STRING, ((StringLiteral) a).getValue(), a);
        }
        if (a instanceof NumberLiteral) {
            Node n = node(Token.NUMBER, a);
            n.number = ((NumberLiteral) a).getNumber();
            return n;
        }
        if (a instanceof RegExpLiteral) {
            // The REGEXP node carries only offsets, so the pattern and flags are dropped; Rhino
            // stores them in the script's regexp table and puts the index on the node.
            return node(Token.REGEXP, a);
        }
        if (a instanceof KeywordLiteral) {
            int t = type(a.getType());
            return node(t < 0 ? Token.EMPTY : t, a);
        }
        if (a instanceof FunctionNode) {
            return function((FunctionNode) a);
        }
        if (a instanceof PropertyGet) {
            PropertyGet p = (PropertyGet) a;
            return node(Token.GETPROP, a, expr(p.getTarget()), string(Token.STRING, p.getProperty().getIdentifier(), p.getProperty()));
        }
        if (a instanceof ElementGet) {
            ElementGet g = (ElementGet) a;
            return node(Token.GETELEM, a, expr(g.getTarget()), expr(g.getElement()));
        }
        if (a instanceof FunctionCall) {
            FunctionCall c = (FunctionCall) a;
            Node call = node(a instanceof NewExpression ? Token.NEW : Token.CALL, a, expr(c.getTarget()));
            for (AstNode arg : c.getArguments()) {
                add(call, expr(arg));
            }
            return call;
        }
        if (a instanceof ArrayLiteral) {
            Node arr = node(Token.ARRAYLIT, a);
            for (AstNode e : ((ArrayLiteral) a).getElements()) {
                if (!(e instanceof EmptyExpression)) {
                    add(arr, expr(e));
                }
            }
            return arr;
        }
        if (a instanceof ObjectLiteral) {
            return object((ObjectLiteral) a);
        }
        if (a instanceof ConditionalExpression) {
            ConditionalExpression c = (ConditionalExpression) a;
            return node(Token.HOOK, a, expr(c.getTestExpression()), expr(c.getTrueExpression()), expr(c.getFalseExpression()));
        }
        if (a instanceof Assignment) {
            return assignment((Assignment) a);
        }
        if (a instanceof InfixExpression) {
            InfixExpression i = (InfixExpression) a;
            int t = type(i.getType());
            return node(t < 0 ? Token.EMPTY : t, a, expr(i.getLeft()), expr(i.getRight()));
        }
        if (a instanceof UpdateExpression) {
            UpdateExpression u = (UpdateExpression) a;
            return node(u.getType() == org.mozilla.javascript.Token.INC ? Token.INC : Token.DEC, a, expr(u.getOperand()));
        }
        if (a instanceof UnaryExpression) {
            return unary((UnaryExpression) a);
        }
        if (a instanceof VariableDeclaration) {
            VariableDeclaration v = (VariableDeclaration) a;
            Node decl = node(v.isConst() ? Token.CONST : Token.VAR, a);
            for (VariableInitializer i : v.getVariables()) {
                if (i.getTarget() instanceof Name) {
                    Node name = expr(i.getTarget());
                    add(decl, add(name, exprOrNull(i.getInitializer())));
                }
            }
            return decl;
        }
        if (a instanceof EmptyExpression || a instanceof ErrorNode) {
            return node(Token.EMPTY, a);
        }
        // no old node for this construct: keep its parts
        final Node holder = node(Token.EMPTY, a);
        final List<AstNode> parts = new ArrayList<>();
        a.visit(n -> {
            if (n == a) {
                return true;
            }
            parts.add(n);
            return false;
        });
        for (AstNode p : parts) {
            add(holder, statement(p));
        }
        return holder;
    }

    /** OBJECTLIT[key, value, ...]; a getter value is GET[FUNCTION], a setter value SET[FUNCTION]. */
    private Node object(ObjectLiteral o) {
        Node lit = node(Token.OBJECTLIT, o);
        for (ObjectProperty p : o.getElements()) {
            AstNode k = p.getLeft();
            String key;
            if (k instanceof Name) {
                key = ((Name) k).getIdentifier();
            } else if (k instanceof StringLiteral) {
                key = ((StringLiteral) k).getValue();
            } else if (k instanceof NumberLiteral) {
                key = ((NumberLiteral) k).getValue();
            } else {
                continue;
            }
            Node value = expr(p.getRight());
            if (p.isGetterMethod()) {
                value = node(Token.GET, p.getRight(), value);
            } else if (p.isSetterMethod()) {
                value = node(Token.SET, p.getRight(), value);
            }
            add(lit, string(Token.STRING, key, k), value);
        }
        return lit;
    }

    private Node assignment(Assignment a) {
        AstNode l = a.getLeft();
        Node rhs = expr(a.getRight());
        int op = a.getType() == org.mozilla.javascript.Token.ASSIGN ? 0
                 : TYPES.getOrDefault(org.mozilla.javascript.Token.typeToName(a.getType()).substring("ASSIGN_".length()), Token.EMPTY);
        if (l instanceof ParenthesizedExpression) {
            l = ((ParenthesizedExpression) l).getExpression();
        }
        if (l instanceof Name) {
            if (op != 0) {
                rhs = node(op, a, expr(l), rhs);
            }
            return node(Token.SETNAME, a, string(Token.BINDNAME, ((Name) l).getIdentifier(), l), rhs);
        }
        if (op != 0) {
            rhs = node(op, a, at(Token.USE_STACK, start(a.getRight())), rhs);
        }
        if (l instanceof PropertyGet) {
            PropertyGet p = (PropertyGet) l;
            return node(op == 0 ? Token.SETPROP : Token.SETPROP_OP, a, expr(p.getTarget()),
                        string(Token.STRING, p.getProperty().getIdentifier(), p.getProperty()), rhs);
        }
        if (l instanceof ElementGet) {
            ElementGet g = (ElementGet) l;
            return node(op == 0 ? Token.SETELEM : Token.SETELEM_OP, a, expr(g.getTarget()), expr(g.getElement()), rhs);
        }
        return node(Token.EMPTY, a, expr(l), expr(a.getRight()));
    }

    /** typeof name is the TYPEOFNAME leaf; delete is DELPROP[obj, key]. */
    private Node unary(UnaryExpression u) {
        AstNode x = u.getOperand();
        while (x instanceof ParenthesizedExpression) {
            x = ((ParenthesizedExpression) x).getExpression();
        }
        if (u.getType() == org.mozilla.javascript.Token.TYPEOF && x instanceof Name) {
            return string(Token.TYPEOFNAME, ((Name) x).getIdentifier(), u);
        }
        if (u.getType() == org.mozilla.javascript.Token.DELPROP) {
            if (x instanceof PropertyGet) {
                PropertyGet p = (PropertyGet) x;
                return node(Token.DELPROP, u, expr(p.getTarget()), string(Token.STRING, p.getProperty().getIdentifier(), p.getProperty()));
            }
            if (x instanceof ElementGet) {
                return node(Token.DELPROP, u, expr(((ElementGet) x).getTarget()), expr(((ElementGet) x).getElement()));
            }
            if (x instanceof Name) {
                String n = ((Name) x).getIdentifier();
                return node(Token.DELPROP, u, string(Token.BINDNAME, n, x), string(Token.STRING, n, x));
            }
        }
        int t = type(u.getType());
        return node(t < 0 ? Token.EMPTY : t, u, expr(x));
    }
}
