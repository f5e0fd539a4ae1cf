/*
 * Opens JavaScript editor panes through PaneFactory after Bootstrap and checks MIME registration,
 * token colouring, brace-match highlighting, completion with its error underline and bookmark
 * tooltip, JSDoc-typed completion, and CompletionChecker. open fills a pane and gives it focus on
 * the event dispatch thread before any test reads it. token reads lexer tokens and their colours
 * under the document's render lock, and complete runs the completion query and then lets the event
 * queue drain. Tests that wait for background work poll until WAIT runs out.
 */
package com.torsalor.editor.standalone.javascript;

import static org.junit.Assert.*;

import com.torsalor.editor.standalone.LanguagesTest;
import com.torsalor.editor.standalone.api.Bootstrap;
import com.torsalor.editor.standalone.api.PaneFactory;
import com.torsalor.editor.standalone.impl.bookmarks.Bookmark;
import com.torsalor.editor.standalone.javascript.api.JavascriptMimeRegistration;
import com.torsalor.editor.standalone.javascript.api.JavascriptTypeInformation;
import com.torsalor.editor.standalone.javascript.impl.CompletionChecker;
import com.torsalor.editor.standalone.spi.MimeRegistration;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JEditorPane;
import javax.swing.SwingUtilities;
import javax.swing.text.AttributeSet;
import javax.swing.text.Document;
import javax.swing.text.StyleConstants;

import org.junit.BeforeClass;
import org.junit.Test;
import org.netbeans.api.editor.mimelookup.MimeLookup;
import org.netbeans.api.editor.settings.EditorStyleConstants;
import org.netbeans.api.editor.settings.FontColorSettings;
import org.netbeans.api.lexer.TokenHierarchy;
import org.netbeans.api.lexer.TokenId;
import org.netbeans.api.lexer.TokenSequence;
import org.netbeans.editor.AnnotationDesc;
import org.netbeans.modules.editor.lib2.highlighting.DummyHighlightingManagerAccessor;
import org.netbeans.modules.editor.lib2.highlighting.HighlightingManager;
import org.netbeans.modules.editor.lib2.highlighting.HighlightsLayerFilter;
import org.netbeans.spi.editor.completion.CompletionItem;
import org.netbeans.spi.editor.highlighting.HighlightsSequence;
import org.openide.util.Lookup;

/** JavaScript panes opened through PaneFactory: registration, colouring, braces, completion and JSDoc types. */
public class JsPaneTest {
    /**
     * Deadline in milliseconds (30 s) for the polling loops in braceMatching and
     * checkerAndLastType.
     */
    private static final long WAIT = 30000;

    @BeforeClass
    public static void bootstrap() {
        // The system temporary folder serves as vincaed.user.dir, set before Bootstrap.bootstrap.
        System.setProperty("vincaed.user.dir", System.getProperty("java.io.tmpdir"));
        Bootstrap.bootstrap();
    }

    /** A focused JavaScript pane holding text, with the caret at the end. */
    private static JEditorPane open(String text) throws Exception {
        JEditorPane pane = PaneFactory.getDefault().createNBEditorPane("text/javascript");
        // Text, caret and focus are all set inside invokeAndWait, so the pane is complete when
        // open returns. A failed insert is wrapped in IllegalStateException, which invokeAndWait
        // rethrows as an InvocationTargetException.
        SwingUtilities.invokeAndWait(() -> {
            try {
                pane.getDocument().insertString(0, text, null);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            pane.setCaretPosition(text.length());
            for (FocusListener l : pane.getFocusListeners()) // completion reads the last focused editor
                l.focusGained(new FocusEvent(pane, FocusEvent.FOCUS_GAINED));
        });
        return pane;
    }

    /** The id of the token at offset and the foreground colour the MIME type's font colour settings give it. */
    private static String token(JEditorPane pane, int offset) {
        String[] r = new String[1];
        // render runs the reader under the document's read lock, so the token hierarchy does not
        // change while it is read.
        pane.getDocument().render(() -> {
            TokenSequence<?> ts = TokenHierarchy.get(pane.getDocument()).tokenSequence();
            // move followed by moveNext lands on the token that contains offset; offset 4 in the
            // colouring text is the identifier s.
            ts.move(offset);
            ts.moveNext();
            TokenId id = ts.token().id();
            FontColorSettings fcs = MimeLookup.getLookup(ts.languagePath().mimePath()).lookup(FontColorSettings.class);
            AttributeSet colours = fcs.getTokenFontColors(id.name());
            // Colours are looked up by token name first and by primary category when the name has
            // none; the result reads as "id colour".
            r[0] = id.name() + " " + (colours != null ? colours : fcs.getTokenFontColors(id.primaryCategory())).getAttribute(StyleConstants.Foreground);
        });
        return r[0];
    }

    /** The items (as displayed) of the completion query that Ctrl+Space runs at the caret. */
    private static List<String> complete(JEditorPane pane) throws Exception {
        List<String> names = new ArrayList<>();
        for (CompletionItem item : LanguagesTest.completionItems(pane))
            names.add(String.valueOf(item));
        // An empty invokeAndWait returns only after every event queued before it has run.
        SwingUtilities.invokeAndWait(() -> { }); // error tooltips are posted to the EDT
        return names;
    }

    @Test
    public void registrationFoundThroughLookup() {
        boolean found = false;
        // Uses |= so that any one matching registration is enough.
        for (MimeRegistration r : Lookup.getDefault().lookupAll(MimeRegistration.class))
            found |= r instanceof JavascriptMimeRegistration;
        assertTrue(found);
        assertEquals("text/javascript", PaneFactory.getDefault().detectMIMEByExtension("a.js"));
    }

    @Test
    public void colouring() throws Exception {
        JEditorPane pane = open("var s = \"abc\" + 12; // note\n");
        List<String> tokens = new ArrayList<>();
        // In the text, offsets 0, 4, 8, 16 and 20 fall on var, s, "abc", 12 and the comment.
        for (int offset : new int[] {0, 4, 8, 16, 20})
            tokens.add(token(pane, offset));
        // Five distinct ids (the text before the first space) and, in the next check, five
        // distinct colours (the text from it on).
        assertEquals(tokens.toString(), 5, tokens.stream().map(t -> t.substring(0, t.indexOf(' '))).distinct().count());
        assertEquals(tokens.toString(), 5, tokens.stream().map(t -> t.substring(t.indexOf(' '))).distinct().count());
    }

    @Test
    public void braceMatching() throws Exception {
        // The braces are at offsets 14 and 28; the caret set to 15 sits just after the opening
        // brace.
        JEditorPane pane = open("function f(a) { return [a]; }");
        // Background colour of the brace-match setting, used to pick the match highlights out of
        // the merged ones.
        Object match = MimeLookup.getLookup("text/javascript").lookup(FontColorSettings.class)
                .getFontColors("nbeditor-bracesMatching-match").getAttribute(StyleConstants.Background);
        SwingUtilities.invokeAndWait(() -> pane.setCaretPosition(15));
        List<Integer> starts = new ArrayList<>();
        // Polls every 50 ms until two starts are found or WAIT passes. The list is cleared each
        // round, so only the latest result counts.
        for (long end = System.currentTimeMillis() + WAIT; starts.size() < 2 && System.currentTimeMillis() < end; Thread.sleep(50)) {
            starts.clear();
            // The IDENTITY filter merges the highlights of all layers over the whole document.
            HighlightsSequence hs = new DummyHighlightingManagerAccessor(HighlightingManager.getInstance(pane))
                    .getHighlights(HighlightsLayerFilter.IDENTITY).getHighlights(0, pane.getDocument().getLength());
            while (hs.moveNext())
                if (match.equals(hs.getAttributes().getAttribute(StyleConstants.Background)))
                    starts.add(hs.getStartOffset());
        }
        // The first brace sits at 14, the last at 28.
        assertEquals(Arrays.asList(14, 28), starts);
    }

    @Test
    public void completionInThePane() throws Exception {
        List<String> items = complete(open("var s = \"abc\"; s."));
        assertTrue(items.toString(), items.containsAll(Arrays.asList("charAt()", "length")));
        // nosuch is not a property of a String, so completing here leads to an error mark.
        JEditorPane pane = open("var s = \"abc\";\nvar k = s.nosuch;\n");
        // The items are not used; the test then looks at the highlight and the bookmark that
        // completion leaves behind.
        complete(pane);
        Document doc = pane.getDocument();
        HighlightsSequence hs = JavascriptMimeRegistration.Highlighter.getHighlightsBag(doc).getHighlights(0, doc.getLength());
        assertTrue(hs.moveNext());
        // The line before is 15 characters long and "var k = s." fills 15 to 24, so the highlight
        // spans 25 to 31.
        assertEquals("nosuch", doc.getText(hs.getStartOffset(), hs.getEndOffset() - hs.getStartOffset()));
        // The pane's merged bottom highlights over that range must include a wave underline
        // colour.
        hs = HighlightingManager.getInstance(pane).getBottomHighlights().getHighlights(hs.getStartOffset(), hs.getEndOffset());
        boolean painted = false;
        while (hs.moveNext())
            painted |= hs.getAttributes().isDefined(EditorStyleConstants.WaveUnderlineColor);
        assertTrue(painted); // the pane's Highlighter layer shows the bag
        List<String> tooltips = new ArrayList<>();
        for (AnnotationDesc d : Bookmark.getBookmarks(pane))
            tooltips.add(d.getShortDescription());
        // Exactly one bookmark exists, and its short description carries the message.
        assertEquals(Arrays.asList("String doesn't have the property nosuch"), tooltips);
    }

    @Test
    public void jsDocTypes() throws Exception {
        // The JSDoc comment before the name types d as Date, so Date's methods are offered.
        List<String> items = complete(open("var /** Date */ d;\nd."));
        assertTrue(items.toString(), items.containsAll(Arrays.asList("getTime()", "getFullYear()")));
    }

    @Test
    public void checkerAndLastType() throws Exception {
        open("var s = \"abc\";\nvar n = s.length;\n");
        boolean completed = false;
        for (long end = System.currentTimeMillis() + WAIT; !completed && System.currentTimeMillis() < end; Thread.sleep(50))
            completed = CompletionChecker.canComplete(); // false while indexing
        assertTrue(completed);
        assertEquals("Number", JavascriptTypeInformation.getLastType(27));
    }
}
