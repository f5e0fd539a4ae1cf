// Stand-in for org.netbeans.modules.javascript.editing.lexer.LexUtilities (NetBeans' old javascript.editing
// module, served by no registry): finds the JavaScript token sequence of a document.
package org.netbeans.modules.javascript.editing.lexer;

import java.util.List;

import org.netbeans.api.lexer.TokenHierarchy;
import org.netbeans.api.lexer.TokenSequence;
import org.netbeans.editor.BaseDocument;

/**
 * Returns the top-level sequence when it is JavaScript, otherwise searches the sequences embedded
 * at the offset from the innermost outward.
 */
public final class LexUtilities {

    private LexUtilities() {
    }

    /** The JavaScript sequence at offset: the top-level one, or the innermost embedded one there; null if none. */
    @SuppressWarnings("unchecked")
    public static TokenSequence<? extends JsTokenId> getJsTokenSequence(BaseDocument doc, int offset) {
        TokenHierarchy<BaseDocument> th = TokenHierarchy.get(doc);
        TokenSequence<?> ts = th.tokenSequence();
        if (ts != null && ts.language() == JsTokenId.language()) {
            return (TokenSequence<? extends JsTokenId>) ts;
        }
        List<TokenSequence<?>> list = th.embeddedTokenSequences(offset, true);
        for (int i = list.size() - 1; i >= 0; i--) {
            if (list.get(i).language() == JsTokenId.language()) {
                return (TokenSequence<? extends JsTokenId>) list.get(i);
            }
        }
        return null;
    }
}
