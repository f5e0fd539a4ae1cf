// Stand-in for org.netbeans.modules.javascript.editing.JsUtils (NetBeans' old javascript.editing module,
// served by no registry): the JavaScript keyword list.
package org.netbeans.modules.javascript.editing;

import java.util.Arrays;

public final class JsUtils {

    /** Reserved words of JavaScript (ES5 plus the future reserved words), sorted. */
    public static final String[] JAVASCRIPT_KEYWORDS = {
        "abstract", "boolean", "break", "byte", "case", "catch", "char", "class", "const", "continue", "debugger",
        "default", "delete", "do", "double", "else", "enum", "export", "extends", "false", "final", "finally",
        "float", "for", "function", "goto", "if", "implements", "import", "in", "instanceof", "int", "interface",
        "let", "long", "native", "new", "null", "package", "private", "protected", "public", "return", "short",
        "static", "super", "switch", "synchronized", "this", "throw", "throws", "transient", "true", "try",
        "typeof", "var", "void", "volatile", "while", "with", "yield"
    };

    private JsUtils() {
    }

    public static boolean isJsKeyword(String name) {
        return Arrays.binarySearch(JAVASCRIPT_KEYWORDS, name) >= 0;
    }
}
