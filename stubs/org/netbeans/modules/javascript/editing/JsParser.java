// Stand-in for org.netbeans.modules.javascript.editing.JsParser (NetBeans' old javascript.editing module,
// served by no registry): parses text/javascript with org.mozilla:rhino and converts the AST to the old
// Rhino tree (org.mozilla.nb.javascript.Node). When the source does not parse, it blanks the text the user
// is probably typing (a trailing "." or "(", the caret line, the first error line) and parses again;
// blanking keeps every offset.
package org.netbeans.modules.javascript.editing;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import javax.swing.event.ChangeListener;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

import org.mozilla.javascript.CompilerEnvirons;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.ast.AstRoot;
import org.mozilla.javascript.ast.ErrorCollector;
import org.mozilla.javascript.ast.ParseProblem;
import org.mozilla.nb.javascript.AstConverter;
import org.mozilla.nb.javascript.Node;
import org.netbeans.api.editor.EditorRegistry;
import org.netbeans.modules.csl.api.Error;
import org.netbeans.modules.csl.api.OffsetRange;
import org.netbeans.modules.csl.api.Severity;
import org.netbeans.modules.csl.spi.DefaultError;
import org.netbeans.modules.csl.spi.GsfUtilities;
import org.netbeans.modules.parsing.api.Snapshot;
import org.netbeans.modules.parsing.api.Task;
import org.netbeans.modules.parsing.spi.Parser;
import org.netbeans.modules.parsing.spi.SourceModificationEvent;

public class JsParser extends Parser {

    /** Which edit made the source parse. */
    public enum Sanitize {
        /** Nothing was edited. */
        NONE,
        /** A "." or "(" just before the caret (blanks between them allowed) was blanked. */
        EDITED_DOT,
        /** The caret line was blanked. */
        EDITED_LINE,
        /** The line of the first error was blanked. */
        ERROR_LINE
    }

    private JsParseResult result;

    @Override
    public void parse(Snapshot snapshot, Task task, SourceModificationEvent event) {
        result = parse(snapshot, caretOffset(snapshot, event));
    }

    @Override
    public JsParseResult getResult(Task task) {
        return result;
    }

    @Override
    public void addChangeListener(ChangeListener changeListener) {
    }

    @Override
    public void removeChangeListener(ChangeListener changeListener) {
    }

    /** Parses the snapshot; caret is the caret offset in it, or -1. */
    private static JsParseResult parse(Snapshot snapshot, int caret) {
        String source = snapshot.getText().toString();
        List<ParseProblem> problems = new ArrayList<ParseProblem>();
        AstRoot ast = parse(source, problems);
        if (ast != null && problems.isEmpty()) {
            return new JsParseResult(snapshot, AstConverter.convert(ast), errors(snapshot, problems),
                    Sanitize.NONE, OffsetRange.NONE, null);
        }
        List<Error> errors = errors(snapshot, problems);
        List<OffsetRange> edits = new ArrayList<OffsetRange>();
        List<Sanitize> kinds = new ArrayList<Sanitize>();
        if (caret > 0 && caret <= source.length()) {
            int p = caret - 1;
            while (p > 0 && p > caret - 11 && Character.isWhitespace(source.charAt(p)) && source.charAt(p) != '\n') p--;
            if (source.charAt(p) == '.' || source.charAt(p) == '(') {
                edits.add(new OffsetRange(p, p + 1));
                kinds.add(Sanitize.EDITED_DOT);
            }
            edits.add(line(source, caret));
            kinds.add(Sanitize.EDITED_LINE);
        }
        if (!problems.isEmpty()) {
            edits.add(line(source, Math.min(problems.get(0).getFileOffset(), source.length())));
            kinds.add(Sanitize.ERROR_LINE);
        }
        for (int i = 0; i < edits.size(); i++) {
            OffsetRange r = edits.get(i);
            StringBuilder edited = new StringBuilder(source);
            for (int j = r.getStart(); j < r.getEnd(); j++) {
                edited.setCharAt(j, ' ');
            }
            List<ParseProblem> again = new ArrayList<ParseProblem>();
            AstRoot sanitized = parse(edited.toString(), again);
            if (sanitized != null && again.isEmpty()) {
                return new JsParseResult(snapshot, AstConverter.convert(sanitized), errors, kinds.get(i), r,
                        source.substring(r.getStart(), r.getEnd()));
            }
        }
        return new JsParseResult(snapshot, null, errors, Sanitize.NONE, OffsetRange.NONE, null);
    }

    /** The line holding offset, without its line end. */
    private static OffsetRange line(String source, int offset) {
        int start = source.lastIndexOf('\n', offset - 1) + 1;
        int end = source.indexOf('\n', offset);
        return new OffsetRange(start, end < 0 ? source.length() : end);
    }

    /** Parses in IDE mode; syntax errors go to problems. Returns null when the parser gave up. */
    private static AstRoot parse(String source, List<ParseProblem> problems) {
        CompilerEnvirons env = new CompilerEnvirons();
        env.setIdeMode(true);
        env.setRecoverFromErrors(true);
        env.setRecordingComments(true);
        env.setRecordingLocalJsDocComments(true);
        env.setLanguageVersion(Context.VERSION_1_8);
        env.setReservedKeywordAsIdentifier(true);
        ErrorCollector collector = new ErrorCollector();
        AstRoot root;
        try {
            root = new org.mozilla.javascript.Parser(env, collector).parse(source, "", 1);
        } catch (RuntimeException e) {
            root = null;
            problems.add(new ParseProblem(ParseProblem.Type.Error, e.getMessage(), "", source.length(), 0));
        }
        for (ParseProblem p : collector.getErrors()) {
            if (p.getType() == ParseProblem.Type.Error) problems.add(p);
        }
        return root;
    }

    private static List<Error> errors(Snapshot snapshot, List<ParseProblem> problems) {
        List<Error> errors = new ArrayList<Error>();
        for (ParseProblem p : problems) {
            int start = Math.max(0, Math.min(p.getFileOffset(), snapshot.getText().length()));
            int end = Math.min(start + Math.max(0, p.getLength()), snapshot.getText().length());
            errors.add(new DefaultError(null, p.getMessage(), null, snapshot.getSource().getFileObject(), start, end,
                    Severity.ERROR));
        }
        return errors;
    }

    /** The caret of the editor showing the snapshot's document, or -1. */
    private static int caretOffset(Snapshot snapshot, EventObject event) {
        int caret = GsfUtilities.getLastKnownCaretOffset(snapshot, event);
        if (caret >= 0) return caret;
        Document doc = snapshot.getSource().getDocument(false);
        for (JTextComponent c : EditorRegistry.componentList()) {
            if (doc != null && c.getDocument() == doc) return snapshot.getEmbeddedOffset(c.getCaretPosition());
        }
        return -1;
    }
}
