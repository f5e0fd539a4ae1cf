// Stand-in for org.netbeans.modules.javascript.editing.JsBracesMatcherFactory (NetBeans' old javascript.editing
// module, served by no registry): matches ( ) [ ] { } by JavaScript tokens, so brackets inside strings,
// regular expressions and comments are skipped. The tokens are read under the document's read lock.
package org.netbeans.modules.javascript.editing;

import javax.swing.text.AbstractDocument;
import javax.swing.text.BadLocationException;

import org.netbeans.api.lexer.TokenHierarchy;
import org.netbeans.api.lexer.TokenSequence;
import org.netbeans.modules.javascript.editing.lexer.JsTokenId;
import org.netbeans.spi.editor.bracesmatching.BracesMatcher;
import org.netbeans.spi.editor.bracesmatching.BracesMatcherFactory;
import org.netbeans.spi.editor.bracesmatching.MatcherContext;
import org.netbeans.spi.editor.bracesmatching.support.BracesMatcherSupport;

public class JsBracesMatcherFactory implements BracesMatcherFactory {

    private static final JsTokenId[][] PAIRS = {
        {JsTokenId.LPAREN, JsTokenId.RPAREN}, {JsTokenId.LBRACKET, JsTokenId.RBRACKET}, {JsTokenId.LBRACE, JsTokenId.RBRACE}
    };

    @Override
    public BracesMatcher createMatcher(final MatcherContext context) {
        boolean js;
        ((AbstractDocument) context.getDocument()).readLock();
        try {
            js = tokens(context) != null;
        } finally {
            ((AbstractDocument) context.getDocument()).readUnlock();
        }
        if (!js) {
            return BracesMatcherSupport.defaultMatcher(context, -1, -1);
        }
        return new BracesMatcher() {
            private int origin = -1;
            private JsTokenId[] pair;
            private boolean opening;

            @Override
            public int[] findOrigin() throws InterruptedException, BadLocationException {
                ((AbstractDocument) context.getDocument()).readLock();
                try {
                    return origin(tokens(context));
                } finally {
                    ((AbstractDocument) context.getDocument()).readUnlock();
                }
            }

            private int[] origin(TokenSequence<?> ts) {
                ts.move(context.getSearchOffset());
                if (context.isSearchingBackward() ? !ts.movePrevious() : !ts.moveNext()) {
                    return null;
                }
                for (JsTokenId[] p : PAIRS) {
                    if (ts.token().id() == p[0] || ts.token().id() == p[1]) {
                        pair = p;
                        opening = ts.token().id() == p[0];
                        origin = ts.offset();
                        return new int[] {origin, origin + 1};
                    }
                }
                return null;
            }

            @Override
            public int[] findMatches() throws InterruptedException, BadLocationException {
                ((AbstractDocument) context.getDocument()).readLock();
                try {
                    return matches(tokens(context));
                } finally {
                    ((AbstractDocument) context.getDocument()).readUnlock();
                }
            }

            private int[] matches(TokenSequence<?> ts) {
                ts.move(origin);
                ts.moveNext();
                int depth = 0;
                while (opening ? ts.moveNext() : ts.movePrevious()) {
                    if (ts.token().id() == pair[opening ? 0 : 1]) {
                        depth++;
                    } else if (ts.token().id() == pair[opening ? 1 : 0] && depth-- == 0) {
                        return new int[] {ts.offset(), ts.offset() + 1};
                    }
                }
                return null;
            }
        };
    }

    private static TokenSequence<?> tokens(MatcherContext context) {
        return TokenHierarchy.get(context.getDocument()).tokenSequence(JsTokenId.language());
    }
}
