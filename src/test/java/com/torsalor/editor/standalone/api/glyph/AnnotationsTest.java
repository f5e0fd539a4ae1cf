/*
 * Drives the annotation features on real editor panes: bookmarks, debugger breakpoints and the
 * current line, error marks, custom glyph icons, gutter and narrow-sidebar clicks, and status-bar
 * texts. Each pane holds five one-character rows, so row n starts at offset 2n, and every offset
 * in the assertions depends on that layout. Most steps run through edt on the event thread.
 * Highlight colours are read through the whole highlighting layer stack. Gutter clicks need the
 * pane shown in a laid-out frame, so that rows have screen coordinates.
 */
package com.torsalor.editor.standalone.api.glyph;

import static com.torsalor.editor.standalone.api.settings.EditorPreferencesTest.edt;
import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.net.URL;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;
import javax.swing.text.StyleConstants;

import org.junit.BeforeClass;
import org.junit.Test;
import org.netbeans.editor.AnnotationDesc;
import org.netbeans.editor.AnnotationType;
import org.netbeans.editor.AnnotationTypes;
import org.netbeans.editor.BaseDocument;
import org.netbeans.editor.GlyphGutter;
import org.netbeans.editor.Utilities;
import org.netbeans.modules.editor.lib2.highlighting.DummyHighlightingManagerAccessor;
import org.netbeans.modules.editor.lib2.highlighting.HighlightingManager;
import org.netbeans.modules.editor.lib2.highlighting.HighlightsLayerFilter;
import org.netbeans.spi.editor.highlighting.HighlightsSequence;

import com.torsalor.editor.standalone.api.Bootstrap;
import com.torsalor.editor.standalone.api.PaneFactory;
import com.torsalor.editor.standalone.api.StatusBar;
import com.torsalor.editor.standalone.api.bookmarks.BookmarkManager;
import com.torsalor.editor.standalone.api.glyph.debugger.DebuggerManager;
import com.torsalor.editor.standalone.api.glyph.debugger.ErrorManager;
import com.torsalor.editor.standalone.api.settings.EditorPreferences;
import com.torsalor.editor.standalone.api.settings.SideBarStyle;

public class AnnotationsTest {

    @BeforeClass
    public static void bootstrap() {
        System.setProperty("vincaed.user.dir", System.getProperty("java.io.tmpdir"));
        Bootstrap.bootstrap();
    }

    /** A pane of the MIME type holding rows "a".."e", shown in a frame when asked. */
    private static JEditorPane pane(String mime, boolean shown) throws Exception {
        final JEditorPane pane = PaneFactory.getDefault().createNBEditorPane(mime);
        return edt(() -> {
            // Five rows a..e of two characters each, counting the newline, so row 1 starts at 2
            // and row 3 at 6.
            pane.getDocument().insertString(0, "a\nb\nc\nd\ne\n", null);
            if (shown) {
                JFrame frame = new JFrame();
                frame.add(PaneFactory.getDefault().createPane(pane));
                frame.setSize(400, 300);
                frame.setVisible(true);
                // validate lays the frame out, so modelToView returns usable coordinates for
                // clicks.
                frame.validate();
            }
            return pane;
        });
    }

    private static AnnotationDesc annotation(JEditorPane pane, int line, String type) {
        // Looks up the annotation by line number and type name in the document's annotation store;
        // the result is null when that line has none of the type.
        return ((BaseDocument) pane.getDocument()).getAnnotations().getAnnotation(line, type);
    }

    /**
     * Depth-first search that returns the first component of the type, checking each child before
     * descending into it.
     */
    private static <T extends Component> T find(Container c, Class<T> type) {
        for (Component child : c.getComponents()) {
            if (type.isInstance(child))
                return type.cast(child);
            T found = child instanceof Container ? find((Container) child, type) : null;
            if (found != null)
                return found;
        }
        return null;
    }

    /** A left click on the row. */
    private static void click(JComponent target, JEditorPane pane, int line) throws Exception {
        int y = pane.modelToView(Utilities.getRowStartFromLineOffset((BaseDocument) pane.getDocument(), line)).y + 3;
        // A synthetic single click at x = 1 is dispatched straight to the target and never passes
        // through the real mouse.
        target.dispatchEvent(new MouseEvent(target, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, 1, y, 1, false, MouseEvent.BUTTON1));
    }

    /** The row backgrounds of the pane's highlights, by start offset. */
    private static Map<Integer, Object> backgrounds(final JEditorPane pane) throws Exception {
        // Two event-thread round trips: the first creates the highlighting manager, and the empty
        // second one waits for anything posted in the meantime.
        edt(() -> HighlightingManager.getInstance(pane));
        edt(() -> null);
        return edt(() -> {
            Map<Integer, Object> m = new HashMap<Integer, Object>();
            // IDENTITY keeps every layer, so the merged backgrounds include the breakpoint and
            // current-line colours; only highlights that have attributes are mapped.
            HighlightsSequence s = new DummyHighlightingManagerAccessor(HighlightingManager.getInstance(pane))
                    .getHighlights(HighlightsLayerFilter.IDENTITY).getHighlights(0, pane.getDocument().getLength());
            while (s.moveNext())
                if (s.getAttributes() != null)
                    m.put(s.getStartOffset(), s.getAttributes().getAttribute(StyleConstants.Background));
            return m;
        });
    }

    @Test
    public void bookmarksToggleNavigateAndFollowEdits() throws Exception {
        final JEditorPane pane = pane("text/plain", false);
        final BaseDocument doc = (BaseDocument) pane.getDocument();
        edt(() -> {
            // Offset 2 is row 1, so the first toggle adds a bookmark there and returns true.
            pane.setCaretPosition(2);
            assertTrue(BookmarkManager.toggleBookmark(pane));
            assertNotNull(annotation(pane, 1, "bookmark"));
            pane.setCaretPosition(6);
            // The bookmark type's first action also toggles at the caret, adding a bookmark on row
            // 3 at offset 6.
            AnnotationTypes.getTypes().getType("bookmark").getActions()[0].actionPerformed(new ActionEvent(pane, 0, ""));
            assertNotNull(annotation(pane, 3, "bookmark"));
            pane.setCaretPosition(0);
            // There is nothing before offset 0, so the result is -1; forward moves land on 2, then
            // 6, and moving past the last one returns -1 with the caret left at 6.
            assertEquals(-1, BookmarkManager.previousBookmarkOffset(pane));
            assertEquals(2, BookmarkManager.moveToNextBookmark(pane));
            assertEquals(6, BookmarkManager.moveToNextBookmark(pane));
            assertEquals(-1, BookmarkManager.moveToNextBookmark(pane));
            assertEquals(6, pane.getCaretPosition());
            pane.setCaretPosition(8);
            assertEquals(6, BookmarkManager.moveToPreviousBookmark(pane));
            assertEquals(2, BookmarkManager.moveToPreviousBookmark(pane));
            // Inserting "x\ny\n" pushes the bookmarks to rows 3 and 5; removing "x\n" brings them
            // to rows 2 and 4, at offsets 4 and 8.
            doc.insertString(0, "x\ny\n", null);
            doc.remove(0, 2);
            pane.setCaretPosition(0);
            assertEquals(4, BookmarkManager.nextBookmarkOffset(pane));
            assertNotNull(annotation(pane, 2, "bookmark"));
            assertNotNull(annotation(pane, 4, "bookmark"));
            pane.setCaretPosition(4);
            // Toggling at offset 4 removes the row 2 bookmark and returns false; the next bookmark
            // is then at 8.
            assertFalse(BookmarkManager.toggleBookmark(pane));
            assertNull(annotation(pane, 2, "bookmark"));
            assertEquals(8, BookmarkManager.nextBookmarkOffset(pane));
            return null;
        });
    }

    @Test
    public void breakpointsAndCurrentLineAreMarkedAndHighlighted() throws Exception {
        // Colours are set per MIME type before the pane is made; for the current line the first
        // colour is null and green is the one expected as the row background.
        EditorPreferences.setDebuggerBreakpointColor("text/plain", Color.RED);
        EditorPreferences.setDebuggerCurrentlineColors("text/plain", null, Color.GREEN);
        final JEditorPane pane = pane("text/plain", false);
        edt(() -> {
            assertTrue(DebuggerManager.toggleBreakpoint(pane, 2));
            assertTrue(DebuggerManager.toggleBreakpoint(pane, 0));
            assertTrue(DebuggerManager.toggleCurrentLine(pane, 3));
            assertTrue(DebuggerManager.hasBreakpoint(pane, 2) && !DebuggerManager.hasBreakpoint(pane, 3));
            assertTrue(DebuggerManager.isCurrentLine(pane, 3));
            assertEquals(Arrays.asList(2, 0), DebuggerManager.getBreakpointLines(pane));
            assertEquals(Arrays.asList(3), DebuggerManager.getCurrentLine(pane));
            assertNotNull(annotation(pane, 2, DebuggerManager.BREAKPOINT));
            assertFalse(DebuggerManager.toggleBreakpoint(pane, 0));
            return null;
        });
        Map<Integer, Object> backgrounds = backgrounds(pane);
        assertEquals(Color.RED, backgrounds.get(4));
        assertEquals(Color.GREEN, backgrounds.get(6));
        assertNull(backgrounds.get(0));
        final JEditorPane off = new JEditorPane();
        off.putClientProperty(DebuggerManager.NO_BREAKPOINT_HIGHLIGHTING_PROPERTY, Boolean.TRUE);
        PaneFactory.getDefault().createNBEditorPane(off, "text/plain");
        edt(() -> {
            off.getDocument().insertString(0, "a\nb\nc\n", null);
            return DebuggerManager.toggleBreakpoint(off, 1);
        });
        assertNull(backgrounds(off).get(2));
        edt(() -> {
            DebuggerManager.clearAllBreakpoints(pane);
            DebuggerManager.clearCurrentLine(pane);
            assertEquals(0, DebuggerManager.getBreakpointLines(pane).size() + DebuggerManager.getCurrentLine(pane).size());
            assertNull(annotation(pane, 2, DebuggerManager.BREAKPOINT));
            return null;
        });
    }

    @Test
    public void glyphsAndGutterAction() throws Exception {
        BufferedImage image = new BufferedImage(4, 4, BufferedImage.TYPE_INT_ARGB);
        AnnotationType breakpoint = AnnotationTypes.getTypes().getType(DebuggerManager.BREAKPOINT);
        AnnotationType currentLine = AnnotationTypes.getTypes().getType(DebuggerManager.BREAKPOINT_CURRENTLINE);
        URL url = breakpoint.getGlyph(), pc = Bootstrap.class.getResource("/com/torsalor/editor/standalone/bookmarks/PC.gif");
        // After an image is set, both types return that exact image; setting URLs afterwards
        // replaces it, and the current-line glyph then reports the new URL.
        DebuggerManager.setBreakpointIcon(image);
        DebuggerManager.setCurrentLineIcon(image);
        assertSame(image, breakpoint.getGlyphImage());
        assertSame(image, currentLine.getGlyphImage());
        DebuggerManager.setBreakpointIcon(url);
        DebuggerManager.setCurrentLineIcon(pc);
        assertEquals(pc, currentLine.getGlyph());
        assertNotSame(image, breakpoint.getGlyphImage());
        assertNotSame(image, currentLine.getGlyphImage());

        final AtomicInteger clicks = new AtomicInteger();
        // Registers the action that a gutter click runs for text/plain; the counter shows that
        // exactly one click reached it.
        DebuggerManager.setDebuggerBreakpointAction(new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                clicks.incrementAndGet();
            }
        }, "text/plain");
        final JEditorPane pane = pane("text/plain", true);
        edt(() -> {
            // The click on row 2 of the glyph gutter is dispatched on the event thread before the
            // window is closed.
            click(find(SwingUtilities.getWindowAncestor(pane), GlyphGutter.class), pane, 2);
            SwingUtilities.getWindowAncestor(pane).dispose();
            return null;
        });
        assertEquals(1, clicks.get());
    }

    @Test
    public void errorMarks() throws Exception {
        final JEditorPane pane = pane("text/plain", false);
        edt(() -> {
            // Offset 5 is the newline of row 2, so the error lands there with "bad" as its short
            // description; a toggle at offset 4 on the same row removes it and returns false.
            assertTrue(ErrorManager.toggleError(pane.getDocument(), 5, "bad"));
            String type = "org-netbeans-spi-editor-hints-parser_annotation_err";
            assertEquals("bad", annotation(pane, 2, type).getShortDescription());
            assertFalse(ErrorManager.toggleError(pane.getDocument(), 4, "bad"));
            assertNull(annotation(pane, 2, type));
            ErrorManager.toggleError(pane.getDocument(), 0, "first");
            // clearAll removes the marks on every row, including the one at offset 0.
            ErrorManager.clearAll(pane.getDocument());
            assertNull(annotation(pane, 0, type));
            return null;
        });
    }

    @Test
    public void statusBarTexts() throws Exception {
        JComponent panel = PaneFactory.getDefault().createPane("text/plain");
        // The editor pane is taken from the wrapper's first child, where createPane stores it as a
        // client property.
        final JEditorPane pane = (JEditorPane) ((JComponent) panel.getComponent(0)).getClientProperty(JTextComponent.class);
        final org.netbeans.editor.StatusBar bar = Utilities.getEditorUI(pane).getStatusBar();
        edt(() -> {
            StatusBar.setStatusText(pane, "hello");
            assertEquals("hello", bar.getCellByName("main").getText());
            StatusBar.clearStatusText(pane);
            // The main cell may keep whitespace after clearing, hence the trim; the CRLF cell must
            // clear to exactly empty.
            assertEquals("", bar.getCellByName("main").getText().trim());
            // setCRLFText sets both the cell's text and its tooltip.
            StatusBar.setCRLFText(pane, "MAC", "old Mac");
            assertEquals("MAC", bar.getCellByName("crlf-cell").getText());
            assertEquals("old Mac", bar.getCellByName("crlf-cell").getToolTipText());
            StatusBar.clearCRLFText(pane);
            assertEquals("", bar.getCellByName("crlf-cell").getText());
            return null;
        });
    }

    @Test
    public void narrowSidebarMovesCaret() throws Exception {
        // A narrow sidebar for text/plain2 takes the place of the glyph gutter; the style is reset
        // at the end because preferences outlive this test.
        EditorPreferences.setSideBarStyle("text/plain2", SideBarStyle.NARROW);
        final JEditorPane pane = pane("text/plain2", true);
        edt(() -> {
            Container window = SwingUtilities.getWindowAncestor(pane);
            assertNull(find(window, GlyphGutter.class));
            JComponent strip = (JComponent) find(window, Class.forName("com.torsalor.editor.standalone.SidebarComponent").asSubclass(JComponent.class));
            // Clicking row 3 in the strip moves the caret to that row's start, offset 6.
            click(strip, pane, 3);
            assertEquals(6, pane.getCaretPosition());
            ((JFrame) window).dispose();
            return null;
        });
        EditorPreferences.setSideBarStyle("text/plain2", SideBarStyle.GLYPH_GUTTER);
    }

    @Test
    public void statusBarWithoutEditorUIIsLeftAlone() throws Exception {
        // A plain JTextArea has no EditorUI, so both status-bar calls must return without
        // throwing.
        final JTextArea plain = new JTextArea("x");
        edt(() -> {
            StatusBar.setCRLFText(plain, "PC", "tip");
            StatusBar.clearCRLFText(plain);
            return null;
        });
        assertNull(Utilities.getEditorUI(plain));
    }
}
