// Stand-in for org.netbeans.modules.javascript.editing.lexer.JsCommentTokenId (NetBeans' old javascript.editing
// module, served by no registry): the tokens inside a block comment, so that "/** a.b.C */" reads as
// COMMENT_START "/** ", IDENT "a", DOT, IDENT "b", DOT, IDENT "C", COMMENT_END " */".
package org.netbeans.modules.javascript.editing.lexer;

import java.util.Collection;
import java.util.EnumSet;

import org.netbeans.api.lexer.Language;
import org.netbeans.api.lexer.TokenId;
import org.netbeans.spi.lexer.LanguageHierarchy;
import org.netbeans.spi.lexer.Lexer;
import org.netbeans.spi.lexer.LexerInput;
import org.netbeans.spi.lexer.LexerRestartInfo;
import org.netbeans.spi.lexer.TokenFactory;

public enum JsCommentTokenId implements TokenId {
    /** The opener with its stars and trailing blanks. */
    COMMENT_START,
    /** The closer with its leading blanks. */
    COMMENT_END,
    IDENT, DOT,
    /** Anything else: blanks between words, tags, punctuation. */
    TEXT;

    @Override
    public String primaryCategory() {
        return "comment";
    }

    private static final Language<JsCommentTokenId> LANGUAGE = new LanguageHierarchy<JsCommentTokenId>() {
        @Override
        protected Collection<JsCommentTokenId> createTokenIds() {
            return EnumSet.allOf(JsCommentTokenId.class);
        }

        @Override
        protected Lexer<JsCommentTokenId> createLexer(LexerRestartInfo<JsCommentTokenId> info) {
            return new CommentLexer(info);
        }

        @Override
        protected String mimeType() {
            return "text/x-javascript-comment";
        }
    }.language();

    public static Language<JsCommentTokenId> language() {
        return LANGUAGE;
    }

    private static final class CommentLexer implements Lexer<JsCommentTokenId> {
        private final LexerInput in;
        private final TokenFactory<JsCommentTokenId> factory;

        CommentLexer(LexerRestartInfo<JsCommentTokenId> info) {
            in = info.input();
            factory = info.tokenFactory();
        }

        @Override
        public org.netbeans.api.lexer.Token<JsCommentTokenId> nextToken() {
            // Reads the rest of the comment, keeps the token's length and gives the rest back.
            StringBuilder rest = new StringBuilder();
            for (int c = in.read(); c != LexerInput.EOF; c = in.read()) rest.append((char) c);
            in.backup(in.readLengthEOF());
            if (rest.length() == 0) return null;
            String s = rest.toString();
            JsCommentTokenId id;
            int len;
            if (s.trim().matches("\\*+/")) {
                id = COMMENT_END;
                len = s.length();
            } else if (s.startsWith("/*") && isStart()) {
                len = 2;
                while (len < s.length() && s.charAt(len) == '*' && !s.startsWith("*/", len)) len++;
                while (len < s.length() && Character.isWhitespace(s.charAt(len))) len++;
                id = COMMENT_START;
            } else if (Character.isJavaIdentifierStart(s.charAt(0))) {
                len = 1;
                while (len < s.length() && Character.isJavaIdentifierPart(s.charAt(len))) len++;
                id = IDENT;
            } else if (s.charAt(0) == '.') {
                len = 1;
                id = DOT;
            } else {
                len = 1;
                while (len < s.length() && !Character.isJavaIdentifierStart(s.charAt(len)) && s.charAt(len) != '.'
                        && !s.substring(len).trim().matches("\\*+/")) len++;
                id = TEXT;
            }
            for (int i = 0; i < len; i++) in.read();
            return factory.createToken(id);
        }

        private boolean started;

        private boolean isStart() {
            boolean first = !started;
            started = true;
            return first;
        }

        @Override
        public Object state() {
            return null;
        }

        @Override
        public void release() {
        }
    }
}
