/*
 * Opens one pane per language through the pane factory, fills it on the event thread, then probes
 * it with helpers that read lexer tokens, painted foreground colours, brace-match highlights and
 * completion results. Brace matching and completion finish asynchronously, so their helpers poll
 * every 50 ms up to WAIT. Bootstrap must run once, with the user directory property set, before
 * any pane is made. Each test pins the first tokens, requires colours to differ between token
 * kinds, and checks brace offsets and completion names.
 */
package com.torsalor.editor.standalone;

import static org.junit.Assert.*;

import com.torsalor.editor.standalone.api.Bootstrap;
import com.torsalor.editor.standalone.api.PaneFactory;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JEditorPane;
import javax.swing.SwingUtilities;
import javax.swing.text.Document;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

import org.junit.BeforeClass;
import org.junit.Test;
import org.netbeans.api.editor.mimelookup.MimeLookup;
import org.netbeans.api.lexer.TokenHierarchy;
import org.netbeans.api.lexer.TokenSequence;
import org.netbeans.modules.editor.bracesmatching.MasterMatcher;
import org.netbeans.modules.editor.completion.CompletionImpl;
import org.netbeans.modules.editor.completion.CompletionResultSetImpl;
import org.netbeans.modules.editor.lib2.highlighting.HighlightingManager;
import org.netbeans.spi.editor.completion.CompletionItem;
import org.netbeans.spi.editor.completion.CompletionProvider;
import org.netbeans.spi.editor.completion.CompletionTask;
import org.netbeans.spi.editor.highlighting.HighlightsSequence;
import org.netbeans.spi.editor.highlighting.support.OffsetsBag;

/**
 * Java, HTML, CSS and XML panes opened through PaneFactory: token colours, brace matching and
 * completion.
 */
public class LanguagesTest {
    /**
     * Polling limit in milliseconds; a timeout does not fail by itself but leaves the result empty
     * or partial for the assertions to catch.
     */
    private static final long WAIT = 30000;

    @BeforeClass
    public static void bootstrap() {
        // Must be set before Bootstrap.bootstrap reads it; BootstrapPaneTest checks that the user
        // directory then equals the temp directory.
        System.setProperty("vincaed.user.dir", System.getProperty("java.io.tmpdir"));
        Bootstrap.bootstrap();
    }

    private static JEditorPane open(String mime, String text) throws Exception {
        JEditorPane pane = PaneFactory.getDefault().createNBEditorPane(mime);
        // invokeAndWait blocks until the insertion has run on the event thread, so the text is in
        // the document before the pane is returned; a checked failure is rethrown unchecked so it
        // can leave the Runnable.
        SwingUtilities.invokeAndWait(() -> {
            try {
                pane.getDocument().insertString(0, text, null);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        return pane;
    }

    /** The token ids of the top-level token sequence, in order. */
    private static List<String> tokens(JEditorPane pane) {
        List<String> ids = new ArrayList<>();
        // render holds the document's read lock, so the token hierarchy cannot change during the
        // walk; embedded token sequences are not descended into.
        pane.getDocument().render(() -> {
            TokenSequence<?> ts = TokenHierarchy.get(pane.getDocument()).tokenSequence();
            while (ts.moveNext())
                ids.add(ts.token().id().name());
        });
        return ids;
    }

    /** The foreground colour the editor paints at an offset. */
    private static Object colour(JEditorPane pane, int offset) throws Exception {
        // One-element array that carries the result out of the lambda, which cannot assign a local
        // variable.
        Object[] c = new Object[1];
        SwingUtilities.invokeAndWait(() -> pane.getDocument().render(() -> {
            // Reads only the bottom layers over the one-character range from offset to offset + 1;
            // the first highlight that defines a foreground wins, and null means no layer colours
            // that character.
            HighlightsSequence hs = HighlightingManager.getInstance(pane).getBottomHighlights().getHighlights(offset, offset + 1);
            while (hs.moveNext() && c[0] == null)
                c[0] = hs.getAttributes().getAttribute(StyleConstants.Foreground);
        }));
        return c[0];
    }

    /** The start offsets of the highlighted matching braces for a caret at offset. */
    private static List<Integer> braces(JEditorPane pane, int offset) throws Exception {
        Document doc = pane.getDocument();
        // A private bag receives the match results, so they are read directly and never painted.
        OffsetsBag bag = new OffsetsBag(doc);
        // Match and mismatch are told apart by a marker attribute; the same pair is passed for
        // both pairs of attribute arguments.
        SimpleAttributeSet match = new SimpleAttributeSet(), mismatch = new SimpleAttributeSet();
        match.addAttribute("match", true);
        mismatch.addAttribute("mismatch", true);
        MasterMatcher.get(pane).highlight(doc, offset, bag, match, mismatch, match, mismatch);
        List<Integer> starts = new ArrayList<>();
        // Polls every 50 ms until at least one match appears or WAIT runs out; each round rescans
        // the whole bag and keeps only the start offsets of match highlights.
        for (long end = System.currentTimeMillis() + WAIT; starts.isEmpty() && System.currentTimeMillis() < end; Thread.sleep(50)) {
            HighlightsSequence hs = bag.getHighlights(0, doc.getLength());
            while (hs.moveNext())
                if (hs.getAttributes().isDefined("match"))
                    starts.add(hs.getStartOffset());
        }
        return starts;
    }

    /** The insert prefixes of the completion items for a caret at offset. */
    private static List<String> complete(JEditorPane pane, int offset) throws Exception {
        SwingUtilities.invokeAndWait(() -> pane.setCaretPosition(offset));
        List<String> names = new ArrayList<>();
        // String.valueOf turns a null insert prefix into the text "null".
        for (CompletionItem item : completionItems(pane))
            names.add(String.valueOf(item.getInsertPrefix()));
        return names;
    }

    /** The items of the completion query that Ctrl+Space runs at the pane's caret. */
    public static List<CompletionItem> completionItems(JEditorPane pane) throws Exception {
        List<CompletionItem> items = new ArrayList<>();
        // The result-set constructor is not public, so it is opened by reflection to build a
        // result set outside the completion package.
        Constructor<CompletionResultSetImpl> c = CompletionResultSetImpl.class.getDeclaredConstructor(CompletionImpl.class, Object.class, CompletionTask.class, int.class);
        c.setAccessible(true);
        // Providers are looked up by the document's mimeType property, so only those registered
        // for that type are queried.
        String mime = (String) pane.getDocument().getProperty("mimeType");
        for (CompletionProvider p : MimeLookup.getLookup(mime).lookupAll(CompletionProvider.class)) {
            CompletionResultSetImpl[] r = new CompletionResultSetImpl[1];
            // Task creation and the start of the query run on the event thread; a provider that
            // returns no task leaves r[0] null and is skipped below.
            SwingUtilities.invokeAndWait(() -> {
                CompletionTask task = p.createTask(CompletionProvider.COMPLETION_QUERY_TYPE, pane);
                try {
                    r[0] = task == null ? null : c.newInstance(CompletionImpl.get(), new Object(), task, CompletionProvider.COMPLETION_QUERY_TYPE);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
                if (task != null)
                    task.query(r[0].getResultSet());
            });
            CompletionResultSetImpl rs = r[0];
            if (rs == null)
                continue;
            // The query may finish later on another thread, so this waits for isFinished up to
            // WAIT; a set that is still unfinished contributes whatever items it holds.
            for (long end = System.currentTimeMillis() + WAIT; !rs.isFinished() && System.currentTimeMillis() < end;)
                Thread.sleep(50);
            items.addAll(rs.getItems());
        }
        return items;
    }

    @Test
    public void registrationsFoundThroughLookup() {
        PaneFactory f = PaneFactory.getDefault();
        // containsAll accepts other registered types as well, such as those added by other tests.
        assertTrue(Arrays.asList(f.getSupportedMimes()).containsAll(Arrays.asList("text/x-java", "text/html", "text/css", "text/xml")));
        assertEquals("text/x-java", f.detectMIMEByExtension("A.java"));
        assertEquals("text/html", f.detectMIMEByExtension("index.htm"));
        assertEquals("text/html", f.detectMIMEByExtension("index.html"));
        assertEquals("text/css", f.detectMIMEByExtension("site.css"));
        assertEquals("text/xml", f.detectMIMEByExtension("pom.xml"));
    }

    @Test
    public void java() throws Exception {
        String text = "class A { void m() { \"abc\".length(); } }";
        JEditorPane pane = open("text/x-java", text);
        // Only the first three tokens are pinned: the class keyword, the space and the name A.
        assertEquals(Arrays.asList("CLASS", "WHITESPACE", "IDENTIFIER"), tokens(pane).subList(0, 3));
        // Offset 0 is in the keyword class and offset 6 is in the identifier A, so their colours
        // must differ.
        assertNotEquals(colour(pane, 0), colour(pane, 6));
        // A caret at 9 sits just after the opening brace at 8; its partner is the final character,
        // at text.length() - 1.
        assertEquals(Arrays.asList(8, text.length() - 1), braces(pane, 9));
        assertTrue(complete(pane, text.indexOf("length")).contains("length"));
    }

    @Test
    public void html() throws Exception {
        // Only XHTML is parsed: the HTML 4/5 parser is not served (see README).
        String text = "<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Strict//EN\" \"http://www.w3.org/TR/xhtml1/DTD/xhtml1-strict.dtd\">\n"
                + "<html xmlns=\"http://www.w3.org/1999/xhtml\"><body><p>(a)</p>\n<</body></html>";
        JEditorPane pane = open("text/html", text);
        int p = text.indexOf("<p>");
        assertTrue(tokens(pane).containsAll(Arrays.asList("DECLARATION", "TAG_OPEN", "ARGUMENT", "VALUE", "TEXT", "TAG_CLOSE")));
        // In "<p>(a)</p>", p + 1 is the tag name p and p + 3 is the text after the tag's closing
        // bracket.
        assertNotNull(colour(pane, p + 1));
        assertNotEquals(colour(pane, p + 1), colour(pane, p + 3));
        // A caret in the opening p tag must highlight a range starting at the closing </p>.
        assertTrue(braces(pane, p + 1).contains(text.indexOf("</p>")));
        // The caret goes just after the lone < on the last line, where tags declared by the XHTML
        // DTD are offered.
        assertTrue(complete(pane, text.indexOf("\n<") + 2).containsAll(Arrays.asList("p", "div", "table")));
    }

    @Test
    public void css() throws Exception {
        String text = "a { col }\n/* c */";
        JEditorPane pane = open("text/css", text);
        assertEquals(Arrays.asList("IDENT", "WS", "LBRACE"), tokens(pane).subList(0, 3));
        assertNotEquals(colour(pane, 0), colour(pane, text.indexOf("/*")));
        // A caret at 3 follows the brace at 2; its partner } is at 8.
        assertEquals(Arrays.asList(2, 8), braces(pane, 3));
        // Offset 7 is just after the partial property name col at 4..6, so properties starting
        // with col are offered, each with its colon and space.
        assertTrue(complete(pane, 7).containsAll(Arrays.asList("color: ", "columns: ")));
    }

    @Test
    public void xml() throws Exception {
        String text = "<?xml version=\"1.0\"?>\n<!DOCTYPE a [<!ELEMENT a (bee|cee)*><!ELEMENT bee EMPTY><!ELEMENT cee EMPTY>]>\n<a>\n<</a>";
        JEditorPane pane = open("text/xml", text);
        // The text opens with the <?xml processing instruction: its start, its target and a space.
        assertEquals(Arrays.asList("PI_START", "PI_TARGET", "WS"), tokens(pane).subList(0, 3));
        // Offset 2 is inside the xml target after <?, while the offset after the first <a> is an
        // element name, so the colours differ.
        assertNotEquals(colour(pane, text.indexOf("<a>") + 1), colour(pane, 2));
        assertTrue(braces(pane, text.indexOf("<a>") + 1).contains(text.indexOf("</a>")));
        // Completion after the last < must list exactly the children the internal DTD allows for
        // a: bee, then cee.
        assertEquals(Arrays.asList("bee", "cee"), complete(pane, text.lastIndexOf("\n<") + 2));
    }
}
