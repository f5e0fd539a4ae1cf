/*
 * Turns numeric Rhino token types into the names of the public static int fields on Token, found
 * by reflection, and gathers those names in static sets. collectNodeTypes walks a node tree
 * depth-first and records the name for every node's type. recordTokenType records the name for a
 * single token id. The fixed name list is loaded into tokenNameSet when the class initializes. All
 * the sets are plain HashSets shared by every caller and only grow from call to call.
 */
package com.torsalor.editor.standalone.javascript.impl;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.mozilla.nb.javascript.Node;
import org.mozilla.nb.javascript.Token;

public final class TokenNames {
    /**
     * This list is copied into tokenNameSet by the static initializer below.
     */
    private static String[] TOKEN_NAMES = {
        "ASSIGN",
        "ASSIGN_ADD",
        "ASSIGN_BITAND",
        "ASSIGN_BITOR",
        "ASSIGN_BITXOR",
        "ASSIGN_DIV",
        "ASSIGN_LSH",
        "ASSIGN_MOD",
        "ASSIGN_MUL",
        "ASSIGN_RSH",
        "ASSIGN_SUB",
        "ASSIGN_URSH",
        "BITNOT",
        "BLOCK_COMMENT",
        "CATCH_SCOPE",
        "COLON",
        "COLONCOLON",
        "DO",
        "DOT",
        "DOTDOT",
        "ELSE",
        "EOF",
        "EOL",
        "ERROR",
        "ESCXMLATTR",
        "EXPORT",
        "FIRST_ASSIGN",
        "FOR",
        "GETVAR",
        "IF",
        "IMPORT",
        "JSR",
        "LAST_ASSIGN",
        "LAST_BYTECODE_TOKEN",
        "LAST_TOKEN",
        "LB",
        "LC",
        "LINE_COMMENT",
        "LOCAL_LOAD",
        "LP",
        "RB",
        "RC",
        "REGEXP_BEGIN",
        "REGEXP_END",
        "REGEXP_ERROR",
        "RESERVED",
        "RETHROW",
        "RETURN_RESULT",
        "RP",
        "SEMI",
        "SETCONST",
        "SETCONSTVAR",
        "SETVAR",
        "STRING_BEGIN",
        "STRING_END",
        "STRING_ERROR",
        "THISFN",
        "TO_DOUBLE",
        "TO_OBJECT",
        "UNDEFINED",
        "WHILE",
        "WHITESPACE",
        "XML",
        "XMLATTR",
        "XMLEND"
    };
    private static Set<String> tokenNameSet;
    private static Set<String> nodeTypeNames;
    private static Set<String> tokenNamesById;

    static {
        tokenNameSet = new HashSet<>();
        Collections.addAll(tokenNameSet, TOKEN_NAMES);

        nodeTypeNames = new HashSet<>();
        tokenNamesById = new HashSet<>();
    }

    public static void collectNodeTypes(Node node) {
        final Field[] fields = Token.class.getFields();
        for (final Field f : fields) {
            // Integer.TYPE is primitive int, so boxed Integer fields are skipped along with
            // non-public or non-static fields.
            if (f.getType() != Integer.TYPE || !Modifier.isStatic(f.getModifiers()) || !Modifier.isPublic(f.getModifiers())) {
                continue;
            }

            try {
                // Passing null to get works because only static fields get this far; the int value
                // is boxed to Integer.
                final Integer fieldValue = (Integer) f.get(null);
                if (Integer.valueOf(node.getType()).equals(fieldValue)) {
                    nodeTypeNames.add(f.getName());
                    // Stopping at the first match means that if two constants share a value, only
                    // one name is recorded, and which one depends on the order getFields returns,
                    // which is not specified.
                    break;
                }

            } catch (final Exception e) { /* nothing */ }
        }

        // The recursion follows the getFirstChild and getNext links, so every descendant is
        // visited, and each level of nesting adds a stack frame.
        for (Node i = node.getFirstChild(); i != null; i = i.getNext()) {
            collectNodeTypes(i);
        }
    }

    /**
     * Does the same reflective lookup for a single id without walking a tree; an id that matches
     * no field adds nothing.
     */
    public static void recordTokenType(int tokenType) {
        final Field[] fields = Token.class.getFields();
        for (final Field f : fields) {
            if (f.getType() != Integer.TYPE || !Modifier.isStatic(f.getModifiers()) || !Modifier.isPublic(f.getModifiers())) {
                continue;
            }

            try {
                final Integer fieldValue = (Integer) f.get(null);
                if (Integer.valueOf(tokenType).equals(fieldValue)) {
                    tokenNamesById.add(f.getName());
                    break;
                }

            } catch (final Exception e) { /* nothing */ }
        }
    }

}
