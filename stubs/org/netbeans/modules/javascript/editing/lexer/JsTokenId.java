// Stand-in for org.netbeans.modules.javascript.editing.lexer.JsTokenId (NetBeans' old javascript.editing
// module, served by no registry): the token ids of text/javascript and a hand-written lexer for them.
package org.netbeans.modules.javascript.editing.lexer;

import java.util.Collection;
import java.util.EnumSet;

import org.netbeans.api.lexer.InputAttributes;
import org.netbeans.api.lexer.Language;
import org.netbeans.api.lexer.LanguagePath;
import org.netbeans.api.lexer.Token;
import org.netbeans.api.lexer.TokenId;
import org.netbeans.spi.lexer.LanguageEmbedding;
import org.netbeans.spi.lexer.LanguageHierarchy;
import org.netbeans.spi.lexer.Lexer;
import org.netbeans.spi.lexer.LexerInput;
import org.netbeans.spi.lexer.LexerRestartInfo;
import org.netbeans.spi.lexer.TokenFactory;

/**
 * Token ids with their primary categories, plus a language whose hand-written lexer reads one
 * character, dispatches on it and consumes the rest of the token, embedding JsCommentTokenId
 * inside block comments. The afterValue flag, kept as the lexer state across restarts, decides
 * whether "/" divides or starts a regexp. Identifiers, literals, closing brackets and the keywords
 * this, true, false and null set it, any other non-space token clears it, and whitespace and
 * comments leave it as it was. Operators read up to three more characters, take the longest match
 * from a fixed table and back off the rest.
 */
public enum JsTokenId implements TokenId {
    WHITESPACE("whitespace"), EOL("whitespace"), LINE_COMMENT("comment"), BLOCK_COMMENT("comment"),
    IDENTIFIER("identifier"), KEYWORD("keyword"), STRING_LITERAL("string"), NUMBER_LITERAL("number"),
    REGEXP_LITERAL("string"), LPAREN("separator"), RPAREN("separator"), LBRACE("separator"), RBRACE("separator"),
    LBRACKET("separator"), RBRACKET("separator"), SEMI("separator"), COMMA("separator"), DOT("separator"),
    /** Operators that can be unary: + - ! ~ ++ -- */
    ANY_OPERATOR("operator"),
    /** Binary-only operators (= == && * / ? : and so on). */
    NONUNARY_OP("operator"), ERROR("error");

    private final String category;

    JsTokenId(String category) {
        this.category = category;
    }

    @Override
    public String primaryCategory() {
        return category;
    }

    public static final String MIME_TYPE = "text/javascript";

    private static final Language<JsTokenId> LANGUAGE = new LanguageHierarchy<JsTokenId>() {
        @Override
        protected Collection<JsTokenId> createTokenIds() {
            return EnumSet.allOf(JsTokenId.class);
        }

        @Override
        protected Lexer<JsTokenId> createLexer(LexerRestartInfo<JsTokenId> info) {
            return new JsLexer(info);
        }

        @Override
        protected String mimeType() {
            return MIME_TYPE;
        }

        @Override
        protected LanguageEmbedding<?> embedding(Token<JsTokenId> token, LanguagePath languagePath, InputAttributes inputAttributes) {
            return token.id() == BLOCK_COMMENT ? LanguageEmbedding.create(JsCommentTokenId.language(), 0, 0) : null;
        }
    }.language();

    public static Language<JsTokenId> language() {
        return LANGUAGE;
    }

    static final java.util.Set<String> KEYWORDS = new java.util.HashSet<String>(java.util.Arrays.asList(
        "break", "case", "catch", "const", "continue", "debugger", "default", "delete", "do", "else", "false",
        "finally", "for", "function", "if", "in", "instanceof", "let", "new", "null", "return", "switch", "this",
        "throw", "true", "try", "typeof", "var", "void", "while", "with", "yield", "class", "enum", "export",
        "extends", "import", "super"));

    /** The state is Boolean.TRUE when a "/" at this point divides (after a value) rather than starting a regexp. */
    private static final class JsLexer implements Lexer<JsTokenId> {
        private final LexerInput in;
        private final TokenFactory<JsTokenId> factory;
        private boolean afterValue;

        JsLexer(LexerRestartInfo<JsTokenId> info) {
            in = info.input();
            factory = info.tokenFactory();
            afterValue = Boolean.TRUE.equals(info.state());
        }

        @Override
        public Object state() {
            return afterValue ? Boolean.TRUE : null;
        }

        @Override
        public void release() {
        }

        @Override
        public org.netbeans.api.lexer.Token<JsTokenId> nextToken() {
            int c = in.read();
            if (c == LexerInput.EOF) {
                return null;
            }
            JsTokenId id = scan(c);
            if (id != WHITESPACE && id != EOL && id != LINE_COMMENT && id != BLOCK_COMMENT) {
                afterValue = id == IDENTIFIER || id == NUMBER_LITERAL || id == STRING_LITERAL || id == REGEXP_LITERAL
                    || id == RPAREN || id == RBRACKET || id == RBRACE
                    || (id == KEYWORD && "this true false null".contains(in.readText().toString()));
            }
            return factory.createToken(id);
        }

        private JsTokenId scan(int c) {
            switch (c) {
                case '\n':
                    return EOL;
                case '\r':
                    if (in.read() != '\n') in.backup(1);
                    return EOL;
                case '(': return LPAREN;
                case ')': return RPAREN;
                case '{': return LBRACE;
                case '}': return RBRACE;
                case '[': return LBRACKET;
                case ']': return RBRACKET;
                case ';': return SEMI;
                case ',': return COMMA;
                case '"': case '\'': case '`':
                    return string(c);
                case '/': {
                    int n = in.read();
                    if (n == '/') {
                        while ((n = in.read()) != LexerInput.EOF && n != '\n' && n != '\r') { }
                        if (n != LexerInput.EOF) in.backup(1);
                        return LINE_COMMENT;
                    }
                    if (n == '*') {
                        int prev = 0;
                        while ((n = in.read()) != LexerInput.EOF && !(prev == '*' && n == '/')) prev = n;
                        return BLOCK_COMMENT;
                    }
                    in.backup(1);
                    return afterValue ? operator(c) : regexp();
                }
                case '.':
                    if (Character.isDigit(peek())) return number(c);
                    return DOT;
                default:
                    if (Character.isWhitespace(c)) {
                        while ((c = in.read()) != LexerInput.EOF && c != '\n' && c != '\r' && Character.isWhitespace(c)) { }
                        if (c != LexerInput.EOF) in.backup(1);
                        return WHITESPACE;
                    }
                    if (Character.isDigit(c)) return number(c);
                    if (Character.isJavaIdentifierStart(c)) {
                        while ((c = in.read()) != LexerInput.EOF && Character.isJavaIdentifierPart(c)) { }
                        if (c != LexerInput.EOF) in.backup(1);
                        return KEYWORDS.contains(in.readText().toString()) ? KEYWORD : IDENTIFIER;
                    }
                    if ("+-!~=<>&|^*%?:".indexOf(c) >= 0) return operator(c);
                    return ERROR;
            }
        }

        private int peek() {
            int n = in.read();
            if (n != LexerInput.EOF) in.backup(1);
            return n;
        }

        private JsTokenId string(int quote) {
            int c;
            while ((c = in.read()) != LexerInput.EOF && c != quote) {
                if (c == '\\') in.read();
                else if ((c == '\n' || c == '\r') && quote != '`') {
                    in.backup(1);
                    break;
                }
            }
            return STRING_LITERAL;
        }

        private JsTokenId number(int c) {
            while ((c = in.read()) != LexerInput.EOF && (Character.isLetterOrDigit(c) || c == '.'
                    || ((c == '+' || c == '-') && "eE".indexOf(in.readText().charAt(in.readLength() - 2)) >= 0
                        && !in.readText().toString().startsWith("0x")))) { }
            if (c != LexerInput.EOF) in.backup(1);
            return NUMBER_LITERAL;
        }

        private JsTokenId regexp() {
            int c;
            boolean inClass = false;
            while ((c = in.read()) != LexerInput.EOF && c != '\n' && c != '\r' && (c != '/' || inClass)) {
                if (c == '\\') in.read();
                else if (c == '[') inClass = true;
                else if (c == ']') inClass = false;
            }
            if (c != '/') {
                if (c != LexerInput.EOF) in.backup(1);
                return ERROR;
            }
            while ((c = in.read()) != LexerInput.EOF && Character.isLetter(c)) { }
            if (c != LexerInput.EOF) in.backup(1);
            return REGEXP_LITERAL;
        }

        /** Reads the longest operator starting with c (for example ">>>=", "===", "&&"). */
        private JsTokenId operator(int c) {
            String[] ops = {">>>=", "===", "!==", ">>>", "<<=", ">>=", "**=", "==", "!=", "<=", ">=", "&&", "||",
                "++", "--", "+=", "-=", "*=", "/=", "%=", "&=", "|=", "^=", "<<", ">>", "=>", "**"};
            StringBuilder sb = new StringBuilder().append((char) c);
            int read = 0;
            for (int i = 0; i < 3; i++) {
                int n = in.read();
                if (n == LexerInput.EOF) break;
                sb.append((char) n);
                read++;
            }
            int len = 1;
            for (String op : ops) {
                if (sb.toString().startsWith(op)) {
                    len = op.length();
                    break;
                }
            }
            in.backup(read - (len - 1));
            String op = sb.substring(0, len);
            return "+ - ! ~ ++ --".contains(op) && !op.contains("=") ? ANY_OPERATOR : NONUNARY_OP;
        }
    }
}
