package com.torsalor.editor.standalone.javascript.impl.flow;

import com.torsalor.editor.standalone.javascript.impl.CompletionContext;
import com.torsalor.editor.standalone.javascript.impl.QualifiedNameResolver;
import com.torsalor.editor.standalone.javascript.impl.symbols.JsType;
import com.torsalor.editor.standalone.lisp.Pair;

import java.util.logging.Logger;

import org.mozilla.nb.javascript.Node;
import org.netbeans.api.lexer.TokenSequence;
import org.netbeans.editor.BaseDocument;
import org.netbeans.modules.javascript.editing.JsUtils;
import org.netbeans.modules.javascript.editing.lexer.JsCommentTokenId;
import org.netbeans.modules.javascript.editing.lexer.JsTokenId;
import org.netbeans.modules.javascript.editing.lexer.LexUtilities;

public final class JsDocTypes {
    public static JsType resolveCommentType(Node n, CompletionContext context, SymbolScope scope, Logger logger, JsType scopeType) {
        return resolveCommentTypeWithFlag(n, context, scope, logger, scopeType).getLeft();
    }

    /**
     * Returns scopeType with false when there is no document, no usable comment, or an
     * unresolvable name. Otherwise it returns scope.lookup of the node's name, which may be null,
     * with true.
     */
    public static Pair<JsType, Boolean> resolveCommentTypeWithFlag(Node n, CompletionContext context, SymbolScope scope, Logger logger, JsType scopeType) {
        JsType d = scopeType;
        BaseDocument baseDoc = context.getDocument();
        String jsDocType = null;
        if (baseDoc != null) {
            TokenSequence<?> ts = LexUtilities.getJsTokenSequence(baseDoc, n.getSourceEnd());
            ts.move(n.getSourceEnd());
            while (ts.movePrevious()) {
                JsTokenId id = (JsTokenId) ts.token().id();
                if ((id == JsTokenId.IDENTIFIER) || (id == JsTokenId.WHITESPACE) || (id == JsTokenId.EOL)) {
                    continue;
                }
                if (id == JsTokenId.BLOCK_COMMENT) {
                    // a type comment looks like /** a.b.C */ with nothing else inside
                    String commentType = null;
                    parse:
                    {
                        // At least three embedded tokens are needed: the opener, at least one name
                        // part, and the closer.
                        TokenSequence<?> comments = ts.embedded(JsCommentTokenId.language());
                        if ((comments == null) || (comments.tokenCount() < 3)) {
                            break parse;
                        }
                        if (!comments.moveNext()) {
                            break parse;
                        }
                        String firstAt = comments.token().text().toString().trim();
                        for (int firstContent = 1; firstContent < firstAt.length(); firstContent++) {
                            if (firstAt.charAt(firstContent) != '*') {
                                break parse;
                            }
                        }
                        String packageRef = "";

                        // IDENT and DOT tokens are joined in order, so IDENT a, DOT, IDENT B gives
                        // "a.B". Any other token ends the name and is then checked as the closer.
                        while (comments.moveNext()) {
                            JsCommentTokenId commentTokenId = (JsCommentTokenId) comments.token().id();
                            if (commentTokenId == JsCommentTokenId.IDENT) {
                                packageRef = packageRef + comments.token().text().toString();
                            } else if (commentTokenId == JsCommentTokenId.DOT) {
                                packageRef = packageRef + ".";
                            } else {
                                break;
                            }
                        }
                        String lastAt = comments.token().text().toString().trim();
                        for (int lastContent = 0; lastContent < lastAt.length() - 1; lastContent++) {
                            if (lastAt.charAt(lastContent) != '*') {
                                break parse;
                            }
                        }
                        // The name is accepted only if nothing follows the closer inside the
                        // comment.
                        if (!comments.moveNext()) {
                            commentType = packageRef;
                        }
                    }
                    jsDocType = commentType;
                }
                // Any token that was not skipped ends the walk, whether or not it was a block
                // comment.
                break;
            }

            // Keywords and names starting with a digit cannot be type names, so they are
            // discarded.
            if ((jsDocType == null) || JsUtils.isJsKeyword(jsDocType) || Character.isDigit(jsDocType.charAt(0))) {
                jsDocType = null;
            }
        }
        boolean found = false;
        if (jsDocType != null) {
            TypeResolver resolve = new TypeResolver(scope, logger);
            JsType type = resolve.resolveType(jsDocType, true);
            // For a dotted name that failed, the first two segments go to findPackageElement with
            // this scope. For example, "a.b.C" gives "a" and "b", and then a fresh TypeResolver
            // retries the whole name.
            if ((type == null) && (jsDocType.split("\\.").length > 1)) {
                QualifiedNameResolver.findPackageElement(jsDocType.split("\\.")[0], jsDocType.split("\\.")[1], logger, context.getIndexCache(), scope);
                resolve = new TypeResolver(scope, logger);
                type = resolve.resolveType(jsDocType, true);
            }
            if (type != null) {
                // The isAssignable result is not used. After the call, the node's own name is read
                // back from the scope.
                scope.isAssignable(d, type);
                d = scope.lookup(n.getString());
            }
            found = type != null;
        }
        return new Pair(d, found);
    }
}
