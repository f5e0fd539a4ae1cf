/*
 * Tests JavaScript completion by parsing a document with JsParser and asking JsCodeCompletion for
 * proposals at the caret of one shared, registered and focused pane. doc() builds a document,
 * marks the caret and installs it in that pane; proposals() parses it and queries completion;
 * complete() turns the proposals into "name: type" strings. Errors found during completion are
 * read back as annotations on the document. Each doc() call replaces the pane's document, so a
 * completion always runs against the document created last.
 */
package com.torsalor.editor.standalone.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.torsalor.editor.standalone.api.Bootstrap;
import com.torsalor.editor.standalone.impl.bookmarks.Bookmark;
import com.torsalor.editor.standalone.javascript.api.JavascriptTypeInformation;

import java.awt.EventQueue;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JEditorPane;

import org.junit.BeforeClass;
import org.junit.Test;
import org.netbeans.api.lexer.Language;
import org.netbeans.editor.AnnotationDesc;
import org.netbeans.editor.BaseDocument;
import org.netbeans.modules.csl.api.CodeCompletionContext;
import org.netbeans.modules.csl.api.CodeCompletionHandler.QueryType;
import org.netbeans.modules.csl.api.CompletionProposal;
import org.netbeans.modules.csl.api.ElementKind;
import org.netbeans.modules.csl.api.HtmlFormatter;
import org.netbeans.modules.csl.spi.ParserResult;
import org.netbeans.modules.editor.lib2.EditorApiPackageAccessor;
import org.netbeans.modules.javascript.editing.JsCodeCompletion;
import org.netbeans.modules.javascript.editing.JsParser;
import org.netbeans.modules.javascript.editing.lexer.JsTokenId;
import org.netbeans.modules.parsing.api.Source;

/** Completion runs JsParser, then JsCodeCompletion, which calls the registered CompletionHelper. */
public class JsCompletionTest {

    /**
     * Shared by all tests and set up once; each doc() call swaps in a new document and caret.
     */
    private static JEditorPane pane;

    /** Bootstraps and registers a focused pane, which the completion engine needs. */
    @BeforeClass
    public static void registerEditor() throws Exception {
        Bootstrap.bootstrap();
        EventQueue.invokeAndWait(() -> {
            // The pane is created and wired on the EDT inside invokeAndWait, so it is ready before
            // any test runs.
            pane = new JEditorPane();
            // RELEASE220's caret-row layer marks its colours as read before reading them
            // (CaretBasedBlockHighlighting.getAttribs), so a second caller may get null, an
            // AssertionError under -ea; this pane only serves completion and needs no caret row.
            pane.putClientProperty("HighlightsLayerExcludes", "^org\\.netbeans\\.modules\\.editor\\.lib2\\.highlighting\\.CaretRowHighlighting$");
            // This first document is only a placeholder; doc() replaces it before each completion.
            pane.setDocument(new BaseDocument(false, "text/javascript"));
            // Registering the pane with the editor API makes it known to the completion engine.
            EditorApiPackageAccessor.get().register(pane);
            for (FocusListener l : pane.getFocusListeners()) { // the completion engine needs a focused editor
                l.focusGained(new FocusEvent(pane, FocusEvent.FOCUS_GAINED));
            }
        });
    }

    /** A document with text; the caret goes to the "|" in it, or to the end. */
    static BaseDocument doc(String text) throws Exception {
        BaseDocument doc = new BaseDocument(false, "text/javascript");
        // The Language property makes the document lex with the JavaScript token language.
        doc.putProperty(Language.class, JsTokenId.language());
        // The caret is taken at the first "|"; for "ab|c" the caret is 2 and the inserted text is
        // "abc". Without "|" the caret goes to the text's length.
        int caret = text.indexOf('|') < 0 ? text.length() : text.indexOf('|');
        doc.insertString(0, text.replace("|", ""), null);
        // The document swap and caret move run on the EDT and are finished before the parse
        // starts.
        EventQueue.invokeAndWait(() -> {
            pane.setDocument(doc);
            pane.setCaretPosition(caret);
        });
        return doc;
    }

    /** The proposals at the pane's caret in the document. */
    static List<CompletionProposal> proposals(BaseDocument doc) throws Exception {
        JsParser parser = new JsParser();
        // The parse runs on the calling thread; the null task and event arguments are passed as
        // is.
        parser.parse(Source.create(doc).createSnapshot(), null, null);
        ParserResult result = parser.getResult(null);
        // The caret comes from the pane, so it belongs to the most recent doc() call.
        int caret = pane.getCaretPosition();
        return new JsCodeCompletion().complete(new CodeCompletionContext() {
            public int getCaretOffset() { return caret; }
            public ParserResult getParserResult() { return result; }
            public String getPrefix() { return ""; }
            public QueryType getQueryType() { return QueryType.COMPLETION; }
            public boolean isPrefixMatch() { return true; }
            // Every query uses an empty prefix, prefix matching and case sensitivity.
            public boolean isCaseSensitive() { return true; }
        }).getItems();
    }

    /** Completes at the caret; each proposal as "name: type". */
    private static List<String> complete(BaseDocument doc) throws Exception {
        List<String> names = new ArrayList<>();
        for (CompletionProposal p : proposals(doc)) {
            // The name and the right-hand HTML are joined directly and tags are stripped, which
            // yields the asserted strings such as "length: Number".
            names.add(p.getName() + p.getRhsHtml(new Formatter()).replaceAll("<[^>]*>", ""));
        }
        EventQueue.invokeAndWait(() -> { }); // error tooltips are posted to the EDT
        return names;
    }

    private static List<String> errors(BaseDocument doc) {
        List<String> errors = new ArrayList<>();
        // The error messages are the short descriptions of the annotations that
        // Bookmark.getBookmarks returns for the document.
        for (AnnotationDesc d : Bookmark.getBookmarks(doc)) errors.add(d.getShortDescription());
        return errors;
    }

    @Test
    public void membersOfAString() throws Exception {
        // The caret goes at the end, right after "s.".
        List<String> items = complete(doc("var s = \"abc\";\ns."));
        assertTrue(items.toString(), items.contains("charAt(): String") && items.contains("length: Number"));
    }

    @Test
    public void membersFromAConstructorAndItsPrototype() throws Exception {
        List<String> items = complete(doc("function Foo() { this.a = 1; }\n"
                + "Foo.prototype.bar = function() { return \"x\"; };\nvar f = new Foo();\nf."));
        assertTrue(items.toString(), items.contains("a: Number") && items.contains("bar(): String"));
    }

    @Test
    public void typeErrorsAreMarked() throws Exception {
        // Completion runs at the end, after both faulty lines, so both errors are reported by the
        // one call.
        BaseDocument doc = doc("var s = \"abc\";\nundefinedVar.x = 1;\nvar k = s.nosuch;\n|");
        complete(doc);
        assertTrue(errors(doc).toString(), errors(doc).contains("undefinedVar unknown.")
                && errors(doc).contains("String doesn't have the property nosuch"));
    }

    @Test
    public void syntaxErrorsAreMarked() throws Exception {
        // The caret is at offset 0; the errors come from the two incomplete assignments.
        BaseDocument doc = doc("|var a = ;\nvar b = ;\n");
        complete(doc);
        assertTrue(errors(doc).toString(), errors(doc).stream().anyMatch(e -> e.startsWith("Parser error")));
    }

    @Test
    public void lastTypeAtAnOffset() throws Exception {
        complete(doc("var s = \"abc\";\nvar n = s.length;\n|"));
        // The first line is 15 characters with its newline, so offset 27 is the "n" of "length" on
        // the second line, after "var n = s.", whose last type is Number.
        assertEquals("Number", JavascriptTypeInformation.getLastType(27));
    }

    @Test
    public void parameterHintInACall() throws Exception {
        List<String> items = complete(doc("function f(a, b) { return 1; }\nf(|);"));
        assertTrue(items.toString(), items.stream().anyMatch(s -> s.startsWith("f(")));
    }

    @Test
    public void documentProperties() throws Exception {
        BaseDocument doc = doc("var s = \"abc\";\ns.");
        doc.putProperty("vincaed.completion.disable", Boolean.TRUE);
        // With the disable property set, completion returns no proposals.
        assertEquals(0, complete(doc).size());
        String text = "var y = x;\nvar x = \"abc\";\ny.";
        // y is assigned from x before x is given a string, yet by default y is still offered
        // String's length.
        assertTrue(complete(doc(text)).contains("length: Number"));
        doc = doc(text);
        doc.putProperty("vincaed.one.iteration", Boolean.TRUE);
        // With one.iteration set, y is no longer offered length, as its type would only be known
        // from x on a later pass.
        assertTrue(!complete(doc).contains("length: Number"));
    }

    @Test
    public void ruleBranches() throws Exception {
        assertTrue(complete(doc("for (var i = 0; i < 3; i++) { var t = \"x\"; }\nt.")).contains("length: Number"));
        assertTrue(complete(doc("while (true) { var w = new Date(); break; }\nw.")).contains("getTime(): Number"));
        assertTrue(complete(doc("switch (1) { case 1: var u = \"x\"; break; }\nu.")).contains("length: Number"));
        // The caret is inside the catch block right after "e.".
        List<String> caught = complete(doc("try { } catch (e) { e.| }"));
        assertTrue(caught.toString(), caught.stream().anyMatch(n -> n.startsWith("message")));
        List<String> literal = complete(doc("var o = { x: 1, get y() { return \"s\"; } };\no."));
        assertTrue(literal.toString(), literal.contains("x: Number") && literal.contains("y: String"));
        // a property assignment yields the assigned value
        assertTrue(complete(doc("function Foo() {}\nvar f = new Foo();\nvar x = f.a = \"s\";\nx.")).contains("length: Number"));
    }

    /** On a line the parser blanks, the dotted path before the caret is walked through variables. */
    @Test
    public void pathOnAnErrorLine() throws Exception {
        List<String> items = complete(doc("var inner = { c: { d: \"s\" } };\nvar o = { b: inner };\nfoo(o.b.c."));
        assertTrue(items.toString(), items.contains("d: String"));
    }

    /**
     * Collects only plain text and raw HTML and ignores all styling calls, so getRhsHtml returns
     * just the text and tags that complete() then strips.
     */
    private static final class Formatter extends HtmlFormatter {
        private final StringBuilder sb = new StringBuilder();
        public void reset() { sb.setLength(0); }
        public void appendHtml(String html) { sb.append(html); }
        public void appendText(String text, int from, int to) { sb.append(text, from, to); }
        public void emphasis(boolean start) { }
        public void name(ElementKind kind, boolean start) { }
        public void parameters(boolean start) { }
        public void active(boolean start) { }
        public void type(boolean start) { }
        public void deprecated(boolean start) { }
        public String getText() { return sb.toString(); }
    }
}
