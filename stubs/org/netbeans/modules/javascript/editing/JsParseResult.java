// Stand-in for org.netbeans.modules.javascript.editing.JsParseResult (NetBeans' old javascript.editing module,
// served by no registry): the outcome of one JsParser run.
package org.netbeans.modules.javascript.editing;

import java.util.List;

import org.mozilla.nb.javascript.Node;
import org.netbeans.modules.csl.api.Error;
import org.netbeans.modules.csl.api.OffsetRange;
import org.netbeans.modules.csl.spi.ParserResult;
import org.netbeans.modules.parsing.api.Snapshot;

public class JsParseResult extends ParserResult {

    private final Node root;
    private final List<? extends Error> errors;
    private final JsParser.Sanitize sanitized;
    private final OffsetRange sanitizedRange;
    private final String sanitizedContents;

    JsParseResult(Snapshot snapshot, Node root, List<? extends Error> errors, JsParser.Sanitize sanitized,
            OffsetRange sanitizedRange, String sanitizedContents) {
        super(snapshot);
        this.root = root;
        this.errors = errors;
        this.sanitized = sanitized;
        this.sanitizedRange = sanitizedRange;
        this.sanitizedContents = sanitizedContents;
    }

    /** The syntax errors of the unedited source. */
    @Override
    public List<? extends Error> getDiagnostics() {
        return errors;
    }

    /** The tree (of the edited source when an edit made it parse), or null when no edit made it parse. */
    public Node getRootNode() {
        return root;
    }

    public JsParser.Sanitize getSanitized() {
        return sanitized;
    }

    /** The blanked range; OffsetRange.NONE when nothing was edited. */
    public OffsetRange getSanitizedRange() {
        return sanitizedRange;
    }

    /** The text that was blanked, or null when nothing was edited. */
    public String getSanitizedContents() {
        return sanitizedContents;
    }

    @Override
    protected void invalidate() {
    }
}
