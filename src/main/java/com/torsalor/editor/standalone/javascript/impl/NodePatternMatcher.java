/*
 * Matches a space-separated pattern of Rhino token names and navigation codes against an AST node.
 * When the node fits, it hands the node and any captured values to a RuleHandler. matchPattern
 * first parses the pattern into (token-type list, flags) pairs, where negative codes stand for
 * moves or shape checks. It then walks those pairs from the given node and returns null at the
 * first mismatch. Values named in bracketed flags are read reflectively from the visited nodes
 * into the variable map passed to handler.resolve.
 */
package com.torsalor.editor.standalone.javascript.impl;

import com.torsalor.editor.standalone.javascript.impl.flow.SymbolScope;
import com.torsalor.editor.standalone.lisp.Lisp;
import com.torsalor.editor.standalone.lisp.Pair;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.mozilla.nb.javascript.Node;
import org.mozilla.nb.javascript.Token;

/**
 * Match a node pattern to a node.
 *
 */
public final class NodePatternMatcher {
    
    /**
     * Used only as an identity marker, compared with ==, for a negated type test such as "^NAME";
     * its contents are never read.
     */
    private final static Map<String, String> dashSymbols = Collections.singletonMap("-", "-");
    
    /**
     * Identity marker for a first pattern token prefixed with "!". It makes a failed resolve
     * return an empty result instead of null.
     */
    private final static Map<String, String> bangSymbols = Collections.singletonMap("!", "!");
    
    /**
     * Tries patterns in array order and returns the first non-null result, or null when none
     * matches. An IllegalArgumentException from an unresolvable name in a plain type list is not
     * caught here.
     */
    public static ResolveResult matchAny(final String[] patterns, final Node node, SymbolScope scope, final RuleHandler handler, final CompletionContext cc) {
        for (String pattern : patterns) {
            ResolveResult res = matchPattern(pattern, node, scope, handler, cc);
            if (res != null) {
                return res;
            }
        }
        return null;
    }
    
    private static ResolveResult matchPattern(final String pattern, final Node node, SymbolScope scope, final RuleHandler handler, final CompletionContext cc) {
        // Blank parts left by repeated spaces are skipped. "|" descends to the first child (-2),
        // "-" moves to the next sibling (-3), "-." requires no next sibling (-4), "|." requires no
        // children (-5), and a lone "^" moves to the parent (-7). "^NAME" fails on a node of type
        // NAME. "NAME[k=m,...]" checks the type, or any type for "*", and captures values. Any
        // other token is a comma-separated list of allowed types.
        String[] parts = pattern.split(" ");
        List<Pair<Lisp.Cons<Integer>, Map<String, String>>> nodeTypes = new ArrayList<Pair<Lisp.Cons<Integer>, Map<String, String>>>();
        for (int i = 0; i < parts.length; i++) {
            String part = parts[i];
            if (part.length() == 0 || part.trim().length() == 0) {
                continue;
            }
            if ("|".equals(part)) {
                nodeTypes.add(new Pair<Lisp.Cons<Integer>, Map<String, String>>(new Lisp.Cons<Integer>(-2), null));
            } else {
                if (part.contains("[")) {
                    String name = part.substring(0, part.indexOf("["));
                    // For "NAME[fn=getString]" the flag part is "fn=getString", giving the flags
                    // {fn: getString}: the key names the variable, the value names the member to
                    // read.
                    String flagPart = part.substring(part.indexOf("[") + 1).replaceAll("]", "");
                    Map<String, String> flags = new HashMap<String, String>();
                    for (String next : flagPart.split(",")) {
                        String[] f = next.split("=");
                        flags.put(f[0], f[1]);
                    }
                    nodeTypes.add(new Pair<Lisp.Cons<Integer>, Map<String, String>>(new Lisp.Cons<Integer>(name.equals("*") ? -6 : tokenTypeOf(name)), flags));
                } else {
                    if (part.contains("^")) {
                        String name = part.substring(1);
                        if (name.length() > 0) {
                            nodeTypes.add(new Pair<Lisp.Cons<Integer>, Map<String, String>>(new Lisp.Cons<Integer>(tokenTypeOf(name)), dashSymbols));
                        } else {
                            nodeTypes.add(new Pair<Lisp.Cons<Integer>, Map<String, String>>(new Lisp.Cons<Integer>(-7), null));
                        }
                    } else {
                        if ("-.".equals(part)) {
                            nodeTypes.add(new Pair<Lisp.Cons<Integer>, Map<String, String>>(new Lisp.Cons<Integer>(-4), null));
                        } else {
                            if ("-".equals(part)) {
                                nodeTypes.add(new Pair<Lisp.Cons<Integer>, Map<String, String>>(new Lisp.Cons<Integer>(-3), null));
                            } else {
                                if ("|.".equals(part)) {
                                    nodeTypes.add(new Pair<Lisp.Cons<Integer>, Map<String, String>>(new Lisp.Cons<Integer>(-5), null));
                                } else {
                                    if ("(".equals(part) || ")".equals(part) || "*".equals(part) || ":".equals(part)) {
                                        // grouping and wildcard tokens are skipped
                                    } else {
                                        // The "!" prefix is recognised only on the first token.
                                        if (i == 0) {
                                            Map<String, String> m = null;
                                            if (part.startsWith("!")) {
                                                part = part.substring(1);
                                                m = bangSymbols;
                                            }
                                            nodeTypes.add(new Pair<Lisp.Cons<Integer>, Map<String, String>>(parseTypeList(0, part.split(",")), m));
                                        } else {
                                            nodeTypes.add(new Pair<Lisp.Cons<Integer>, Map<String, String>>(parseTypeList(0, part.split(",")), null));
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // n moves through the tree while node stays fixed, so the handler always receives the node
        // the match started from, not the one reached. For "CALL | NAME[fn=getString]", the walk
        // checks that node is a CALL, moves to its first child, checks that it is a NAME and
        // stores its getString() result as fn.
        Node n = node;
        boolean not = false;
        Map<String, String> vars = new HashMap<String, String>();
        for (int find = 0; find < nodeTypes.size(); find++) {
            Pair<Lisp.Cons<Integer>, Map<String, String>> expected = nodeTypes.get(find);
            Lisp.Cons<Integer> expectedTypes = expected.getLeft();
            Map<String, String> flags = expected.getRight();
            // Only the first token can set not, matching the parse, which attaches bangSymbols
            // only at index 0.
            if (flags == bangSymbols && find == 0){
                not = true;
            }
            int tokenType = expectedTypes.head();
            // negative codes move through the tree or test its shape
            switch (tokenType) {
                case -2:
                    n = n.getFirstChild();
                    if (n == null) {
                        return null;
                    }
                    break;
                case -3:
                    n = n.getNext();
                    if (n == null) {
                        return null;
                    }
                    break;
                case -4:
                    if (n.getNext() != null) {
                        return null;
                    }
                    break;
                case -5:
                    if (n.getFirstChild() != null) {
                        return null;
                    }
                    break;
                case -7:
                    n = n.getParentNode();
                    if (n == null) {
                        return null;
                    }
                    break;
                default:
                    // A negated test passes on any node of a different type and does not move n.
                    if (flags == dashSymbols) {
                       if (n.getType() == tokenType) {
                           return null;
                       }
                    } else {
                       // Bracketed flags are always a fresh map, so these identity checks tell
                       // them apart from both markers.
                       if (flags != null && flags != bangSymbols) {
                           if (tokenType != -6 && n.getType() != tokenType) {
                               return null;
                           }
                           for (Map.Entry<String, String> e : flags.entrySet()) {
                               String v = null;
                               try {
                                   // Each flag value is tried first as a public no-argument method
                                   // and then as a public field. If both fail, the variable is
                                   // left out; a method or field yielding null is stored as the
                                   // string "null".
                                   Method mm = n.getClass().getMethod(e.getValue());
                                   v = String.valueOf(mm.invoke(n));
                               } catch (Exception ex) {
                               }
                               if (v == null) {
                                   try {
                                       Field f = n.getClass().getField(e.getValue());
                                       v = String.valueOf(f.get(n));
                                   } catch (Exception ex) {
                                   }
                               }
                               if (v != null) {
                                   vars.put(e.getKey(), v);
                               }
                           }
                       } else {
                           // Plain type lists, including a "!" first token, pass when the node's
                           // type is any member of the list.
                           if (!containsType(n.getType(), expectedTypes)) {
                               return null;
                           }
                       }
                    }
                    break;
            }
        }
        ResolveResult res;
        try {
            // A handler that returns null or throws makes the pattern fail with null. If the
            // pattern began with "!", a ResolveResult(null, false) is returned instead.
            res = handler.resolve(vars, node, scope, cc);
            if (res == null && not) {
                res = new ResolveResult(null, false);
            }
        } catch (Throwable t) {
            res = null;
            if (not) {
                res = new ResolveResult(null, false);
            }
        }
        return res;
    }
    
    /**
     * Linear scan of the cons list; an empty (null) list matches nothing.
     */
    private static boolean containsType(int type, Lisp.Cons<Integer> type2) {
        Lisp.Cons<Integer> curr  = type2;
        while (curr != null) {
            if (type == curr.head()) {
                return true;
            }
            curr = curr.tail();
        }
        return false;
    }
    
    /**
     * Caches token name to Token constant value, including 0 for names that failed to resolve, so
     * each name is looked up reflectively at most once.
     */
    private static Map<String, Integer> tokenTypes = new HashMap<String, Integer>();
    
    private static int tokenTypeOf(String name) {
        Integer res = tokenTypes.get(name);
        if (res == null) {
            // Names are read as public static fields of Token; a missing name prints its stack
            // trace and is recorded as 0.
            try {
                Field f = Token.class.getField(name);
                res = (Integer)f.get(null);
            } catch (Exception e) {
                e.printStackTrace(System.out);
                res = 0;
            }            
            tokenTypes.put(name, res);
        }
        return res;
    }
    
    /**
     * Builds the cons list recursively in the same order as the names. A name resolving to 0
     * aborts the whole pattern with IllegalArgumentException, whereas the bracket and "^" forms
     * accept 0.
     */
    private static Lisp.Cons<Integer> parseTypeList(int index, String[] types) {
        if (index >= types.length) {
            return null;
        } else {
            int type = tokenTypeOf(types[index]);
            if (type == 0) {
                throw new IllegalArgumentException();
            }
            return new Lisp.Cons<Integer>(type, parseTypeList(index+1, types));
        }
    }
    
}
