// Stand-in for org.netbeans.modules.javascript.editing.JsCodeCompletion (NetBeans' old javascript.editing
// module, served by no registry): the CSL completion handler of text/javascript. It hands each request to the
// JsCompletionHelper found in the default Lookup.
package org.netbeans.modules.javascript.editing;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

import org.mozilla.nb.javascript.Node;
import org.netbeans.editor.BaseDocument;
import org.netbeans.modules.csl.api.CodeCompletionContext;
import org.netbeans.modules.csl.api.CodeCompletionHandler;
import org.netbeans.modules.csl.api.CodeCompletionResult;
import org.netbeans.modules.csl.api.CompletionProposal;
import org.netbeans.modules.csl.api.ElementHandle;
import org.netbeans.modules.csl.api.ParameterInfo;
import org.netbeans.modules.csl.spi.DefaultCompletionResult;
import org.netbeans.modules.csl.spi.ParserResult;
import org.openide.util.Lookup;

public class JsCodeCompletion implements CodeCompletionHandler {

    /** What a helper is asked to complete. */
    public static class CompletionRequest {
        public CodeCompletionHandler.QueryType queryType;
        public JsParseResult result;
        public BaseDocument doc;
        /** The caret in parse-tree offsets. */
        public int astOffset;
        /** Where the proposals are inserted: the caret minus the typed prefix. */
        public int anchor;
        public JsIndex index;
        public Node root;
        public CodeCompletionContext codeCompletionContext;
    }

    /** The engine that fills in proposals; looked up in the default Lookup. */
    public interface JsCompletionHelper {

        enum HelperStatus {
            /** Nothing was proposed; the handler answers with no result. */
            COMPLETED_NONE,
            /** The proposals are complete. */
            COMPLETED_ALL
        }

        HelperStatus complete(List<CompletionProposal> proposals, CompletionRequest request);
    }

    @Override
    public CodeCompletionResult complete(CodeCompletionContext context) {
        ParserResult info = context.getParserResult();
        Document doc = info == null ? null : info.getSnapshot().getSource().getDocument(false);
        JsCompletionHelper helper = Lookup.getDefault().lookup(JsCompletionHelper.class);
        if (!(info instanceof JsParseResult) || !(doc instanceof BaseDocument) || helper == null) {
            return CodeCompletionResult.NONE;
        }
        CompletionRequest request = new CompletionRequest();
        request.queryType = context.getQueryType();
        request.result = (JsParseResult) info;
        request.doc = (BaseDocument) doc;
        int caret = context.getCaretOffset();
        request.astOffset = info.getSnapshot().getEmbeddedOffset(caret);
        String prefix = context.getPrefix();
        request.anchor = caret - (prefix == null ? 0 : prefix.length());
        request.index = JsIndex.get(info.getSnapshot().getSource().getFileObject());
        request.root = request.result.getRootNode();
        request.codeCompletionContext = context;
        List<CompletionProposal> proposals = new ArrayList<CompletionProposal>();
        JsCompletionHelper.HelperStatus[] status = new JsCompletionHelper.HelperStatus[1];
        // The helper reads the document's tokens, so the document stays read-locked meanwhile.
        request.doc.render(() -> status[0] = helper.complete(proposals, request));
        if (status[0] == JsCompletionHelper.HelperStatus.COMPLETED_NONE) {
            return CodeCompletionResult.NONE;
        }
        return new DefaultCompletionResult(proposals, false);
    }

    /** The identifier characters before the caret (and after it unless upToOffset). */
    @Override
    public String getPrefix(ParserResult info, int caretOffset, boolean upToOffset) {
        CharSequence text = info.getSnapshot().getText();
        int offset = info.getSnapshot().getEmbeddedOffset(caretOffset);
        if (offset < 0 || offset > text.length()) {
            return null;
        }
        int start = offset, end = offset;
        while (start > 0 && Character.isJavaIdentifierPart(text.charAt(start - 1))) start--;
        while (!upToOffset && end < text.length() && Character.isJavaIdentifierPart(text.charAt(end))) end++;
        return text.subSequence(start, end).toString();
    }

    /** Typing "." opens the completion popup. */
    @Override
    public QueryType getAutoQuery(JTextComponent component, String typedText) {
        return typedText.endsWith(".") ? QueryType.COMPLETION : QueryType.NONE;
    }

    /**
     * This stub gives null for every element, whereas the real handler builds documentation text
     * for the element to show beside the proposals.
     */
    @Override
    public String document(ParserResult info, ElementHandle element) {
        return null;
    }

    @Override
    public ElementHandle resolveLink(String link, ElementHandle originalHandle) {
        return null;
    }

    @Override
    public String resolveTemplateVariable(String variable, ParserResult info, int caretOffset, String name, Map parameters) {
        return null;
    }

    @Override
    public Set<String> getApplicableTemplates(Document doc, int selectionBegin, int selectionEnd) {
        return Collections.emptySet();
    }

    /**
     * This stub never offers parameter hints, whereas the real handler works out the parameters of
     * the call around the caret.
     */
    @Override
    public ParameterInfo parameters(ParserResult info, int caretOffset, CompletionProposal proposal) {
        return ParameterInfo.NONE;
    }
}
