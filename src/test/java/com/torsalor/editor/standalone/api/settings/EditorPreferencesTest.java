/*
 * Tests the public EditorPreferences setters against live editor panes: each test changes a
 * preference for a MIME type or a document, then checks the result in the MIME lookup, in a shown
 * pane, or in pixels painted into an image. Panes are built by open() in a real frame, and every
 * Swing access goes through edt(), which also flushes the events queued so far. Preference changes
 * reach panes asynchronously, so visible effects are polled with waitFor() rather than asserted at
 * once. Some tests restore the preferences they change, because later tests run against the same
 * global settings.
 */
package com.torsalor.editor.standalone.api.settings;

import static com.torsalor.editor.standalone.api.settings.EditorPreferences.*;
import static org.junit.Assert.*;

import com.torsalor.editor.standalone.api.Bootstrap;
import com.torsalor.editor.standalone.api.PaneFactory;
import com.torsalor.editor.standalone.api.glyph.debugger.DebuggerManager;
import com.torsalor.editor.standalone.mime.StandaloneMimeDataProvider;

import java.awt.*;
import java.awt.event.*;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import javax.swing.*;
import javax.swing.text.AttributeSet;
import javax.swing.text.Document;
import javax.swing.text.StyleConstants;

import org.junit.BeforeClass;
import org.junit.Test;
import org.netbeans.api.editor.mimelookup.MimeLookup;
import org.netbeans.api.editor.mimelookup.MimePath;
import org.netbeans.api.editor.settings.EditorStyleConstants;
import org.netbeans.api.editor.settings.FontColorSettings;
import org.netbeans.editor.*;
import org.netbeans.modules.editor.completion.CompletionSettings;
import org.netbeans.spi.editor.bracesmatching.BracesMatcherFactory;
import org.netbeans.spi.editor.completion.CompletionProvider;
import org.netbeans.spi.editor.mimelookup.MimeDataProvider;
import org.openide.filesystems.FileUtil;

public class EditorPreferencesTest {
    /**
     * P and J are the two MIME types most tests use; the settings they change are shared by every
     * pane of that type opened later in the run.
     */
    static final String P = "text/plain", J = "text/x-java";

    @BeforeClass
    public static void bootstrap() {
        // The property is set before Bootstrap.bootstrap() runs so that it is already in place
        // when bootstrapping starts, pointing at the system temp directory.
        System.setProperty("vincaed.user.dir", System.getProperty("java.io.tmpdir"));
        Bootstrap.bootstrap();
    }

    /** A pane of the MIME type with its sidebars, shown and focused, holding the text. */
    static JEditorPane open(String mime, String text) throws Exception {
        // The pane is created on the calling thread; only the frame, the text and the focus are
        // handled on the EDT.
        JEditorPane pane = PaneFactory.getDefault().createNBEditorPane(mime);
        edt(() -> {
            JFrame frame = new JFrame();
            // createPane wraps the editor pane with its sidebars, which is what
            // sidebarsFollowSwitches later searches for by class name.
            frame.add(PaneFactory.getDefault().createPane(pane));
            frame.setSize(400, 300);
            frame.setVisible(true);
            pane.getDocument().insertString(0, text, null);
            pane.setCaretPosition(0);
            // A synthetic FOCUS_GAINED is dispatched so the pane behaves as focused even if the
            // window never gets real focus.
            pane.dispatchEvent(new FocusEvent(pane, FocusEvent.FOCUS_GAINED));
            return null;
        });
        return pane;
    }

    /** Runs on the EDT after the events queued so far. */
    public static <T> T edt(Callable<T> c) throws Exception {
        // Wrapping the callable in a FutureTask carries its return value back to the caller; if
        // the callable throws, get() rethrows the failure wrapped in an ExecutionException.
        FutureTask<T> task = new FutureTask<T>(c);
        SwingUtilities.invokeAndWait(task);
        return task.get();
    }

    /** Waits up to 15 s for the condition (preference events and sidebar rebuilds arrive late). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // edt(() -> null) always returns null, so the first test of the condition is always false;
        // it is there to drain the EDT queue before each check of the condition, and the loop
        // sleeps 20 ms between checks until the condition holds or 15000 ms have passed.
        for (long end = System.currentTimeMillis() + 15000; edt(() -> null) != null || !condition.call(); Thread.sleep(20))
            if (System.currentTimeMillis() > end)
                fail("timed out");
    }

    /** Types the characters, each as a key press, typed and release. */
    static String type(JEditorPane pane, int code, String chars) throws Exception {
        // Each character goes through its own EDT round trip, so a key's effects (such as an
        // abbreviation expansion) settle before the next key arrives; the returned text is read
        // only after the last one.
        for (char ch : chars.toCharArray())
            edt(() -> {
                long t = System.currentTimeMillis();
                // The same char goes in both events: the key code lets Tab and Space trigger key
                // bindings, the typed event inserts the char.
                pane.dispatchEvent(new KeyEvent(pane, KeyEvent.KEY_PRESSED, t, 0, code, ch));
                pane.dispatchEvent(new KeyEvent(pane, KeyEvent.KEY_TYPED, t, 0, KeyEvent.VK_UNDEFINED, ch));
                return null;
            });
        return edt(() -> pane.getText());
    }

    static Object attr(String coloring, Object key) {
        // Reads only the MIME-wide text/plain settings; it returns null when no colouring of that
        // name exists, so a removed colouring shows up as null.
        AttributeSet set = MimeLookup.getLookup(P).lookup(FontColorSettings.class).getFontColors(coloring);
        return set == null ? null : set.getAttribute(key);
    }

    static Component find(Component c, String className) {
        // Only visible components match, so a sidebar that is hidden but still in the hierarchy
        // counts as absent.
        if (c.getClass().getName().endsWith(className) && c.isVisible())
            return c;
        // The search is depth-first and returns the first match; components that are not
        // containers have no children to search.
        for (Component child : c instanceof Container ? ((Container) c).getComponents() : new Component[0])
            if (find(child, className) != null)
                return find(child, className);
        return null;
    }

    /** The x of the first pixel of the colour in the given text line of the painted pane, or -1. */
    static int pixelX(JEditorPane pane, int offset, int rgb) throws Exception {
        return edt(() -> {
            // The image has the pane's current size, so the pane must already be laid out by the
            // frame.
            BufferedImage img = new BufferedImage(pane.getWidth(), pane.getHeight(), BufferedImage.TYPE_INT_RGB);
            pane.paint(img.getGraphics());
            // The sampled row is 2 pixels below the top of the line that holds the offset, inside
            // the line's height; pixels are scanned left to right.
            for (int x = 0, y = pane.modelToView(offset).y + 2; x < img.getWidth(); x++)
                if ((img.getRGB(x, y) & 0xFFFFFF) == rgb)
                    return x;
            return -1;
        });
    }

    @Test
    public void fontsAndColoursPerMime() throws Exception {
        JEditorPane pane = open(P, "abc");
        setEditorBackground(P, Color.PINK);
        setEditorForeground(P, Color.BLUE);
        setEditorFont(P, new Font("Monospaced", Font.BOLD, 21));
        setCursorColor(P, Color.GREEN);
        // The empty EDT call flushes the events the setters queued before the pane's properties
        // are read.
        edt(() -> null);
        assertEquals(Color.PINK, pane.getBackground());
        assertEquals(Color.BLUE, pane.getForeground());
        assertEquals(21, pane.getFont().getSize());
        assertEquals(Arrays.asList(Color.PINK, Color.BLUE), Arrays.asList(getEditorBackground(P), getEditorForeground(P)));
        // The second, freshly opened pane shows that the cursor colour also applies to panes
        // created after the change.
        assertEquals(Arrays.asList(Color.GREEN, Color.GREEN), Arrays.asList(pane.getCaretColor(), open(P, "").getCaretColor()));
        setSelectionBackground(P, Color.ORANGE);
        setSelectionForeground(P, Color.RED);
        setCaretRowBackground(P, Color.YELLOW);
        setCaretRowForeground(P, Color.CYAN);
        setHighlightSearchColor(P, Color.WHITE, Color.MAGENTA);
        setTextLimitLineColor(P, Color.GRAY);
        setBracesMatchColor(P, Color.DARK_GRAY);
        setBracesMismatchColor(P, Color.LIGHT_GRAY);
        setCursorOverwriteColor(P, Color.BLACK);
        setAntialias(P, true);
        // These two keys are read from each named colouring below, so the nine attr() values line
        // up one-to-one with the expected colours.
        Object b = StyleConstants.Background, f = StyleConstants.Foreground;
        assertEquals(Arrays.asList(Color.ORANGE, Color.RED, Color.YELLOW, Color.CYAN, Color.MAGENTA, Color.GRAY, Color.DARK_GRAY, Color.LIGHT_GRAY, Color.BLACK),
                Arrays.asList(attr("selection", b), attr("selection", f), attr("highlight-caret-row", b), attr("highlight-caret-row", f),
                        attr("highlight-search", b), attr("text-limit-line-color", f), attr("nbeditor-bracesMatching-match", b),
                        attr("nbeditor-bracesMatching-mismatch", b), attr("caret-color-overwrite-mode", f)));
        assertTrue(isAntialias(P) && Color.DARK_GRAY.equals(getBracesMatchColor(P)) && Color.LIGHT_GRAY.equals(getBracesMismatchColor(P)));
        assertEquals(RenderingHints.VALUE_TEXT_ANTIALIAS_ON, ((Map<?, ?>) attr("default", EditorStyleConstants.RenderingHints)).get(RenderingHints.KEY_TEXT_ANTIALIASING));
        setCaretRowHighLighting(P, false);
        // With caret-row highlighting off, the highlight-caret-row colouring no longer carries a
        // background.
        assertNull(attr("highlight-caret-row", b));
        FontColorSettings set = MimeLookup.getLookup(P).lookup(FontColorSettings.class);
        reloadFontColorSettings(P);
        // Reloading replaces the FontColorSettings instance in the lookup, so code holding the old
        // instance must look it up again.
        assertNotSame(set, MimeLookup.getLookup(P).lookup(FontColorSettings.class));
    }

    @Test
    public void coloursForOneDocument() throws Exception {
        JEditorPane one = open(J, "class A {}"), other = open(J, "class B {}");
        Color otherBackground = other.getBackground();
        // The document is prepared for its own colours first; the colours are then set on the
        // document, not on the MIME type.
        setDocumentLevelColors(one);
        setEditorBackground(one.getDocument(), Color.ORANGE);
        setEditorForeground(one.getDocument(), Color.RED);
        edt(() -> null);
        // The document carries its own MimeDataProvider under the class key, and its lookup holds
        // the document's colours.
        MimeDataProvider own = (MimeDataProvider) one.getDocument().getProperty(MimeDataProvider.class);
        AttributeSet colours = own.getLookup(MimePath.get(J)).lookup(FontColorSettings.class).getFontColors("default");
        assertEquals(Color.ORANGE, colours.getAttribute(StyleConstants.Background));
        assertEquals(Color.RED, colours.getAttribute(StyleConstants.Foreground));
        // The MIME-wide background and the other pane keep their values, showing the change stays
        // with the one document.
        assertNotEquals(Color.ORANGE, getEditorBackground(J));
        assertEquals(otherBackground, other.getBackground());
        // RELEASE220 paints "one" from the MIME lookup too (README, Known limits)
    }

    @Test
    public void debuggerAndBookmarkColours() throws Exception {
        // 0x0000FE is distinct from Color.BLUE (0x0000FF), which the current-line background uses,
        // so pixelX can find the breakpoint colour alone.
        setDebuggerBreakpointColor(J, new Color(0x0000FE));
        setDebuggerCurrentlineColors(J, Color.WHITE, Color.BLUE);
        assertEquals(Arrays.asList(new Color(0x0000FE), Color.WHITE, Color.BLUE),
                Arrays.asList(getDebuggerBreakpointColor(J), getDebuggerCurrentlineColorForeground(J), getDebuggerCurrentlineColorBackground(J)));
        JEditorPane pane = open(J, "class A {\n}\n");
        // Before any breakpoint exists the colour must not appear in the row of offset 10.
        assertEquals(-1, pixelX(pane, 10, 0x0000FE));
        edt(() -> DebuggerManager.toggleBreakpoint(pane, 1));
        waitFor(() -> pixelX(pane, 10, 0x0000FE) >= 0); // line 1 starts at offset 10
        setDebuggerCurrentlineColor(J, Color.GREEN);
        // The single-colour setter leaves no current-line background, so the getter then returns
        // null.
        assertNull(getDebuggerCurrentlineColorBackground(J));
        setDebuggerBreakpointErrorStripeColor(Color.CYAN);
        setDebuggerCurrentlineErrorStripeColor(Color.MAGENTA);
        setBookmarkErrorStripeColor(Color.ORANGE);
        // The error-stripe colours are read back from the global annotation types, not from a MIME
        // lookup.
        AnnotationTypes types = AnnotationTypes.getTypes();
        assertEquals(Arrays.asList(Color.CYAN, Color.MAGENTA, Color.ORANGE), Arrays.asList(types.getType("breakpoint").getCustomSidebarColor(),
                types.getType("breakpoint-current-line").getCustomSidebarColor(), types.getType("bookmark").getCustomSidebarColor()));
    }

    @Test
    public void abbreviationsExpandInPane() throws Exception {
        // Starting from an empty abbreviation list keeps entries from other runs out of the
        // expansion check.
        clearAbbreviations(P, true);
        assertTrue(getAbbreviations(P).isEmpty());
        addAbbreviations(P, new Abbreviation("hw", "hello world", "greeting"));
        JEditorPane pane = open(P, "");
        type(pane, KeyEvent.VK_UNDEFINED, "hw");
        // Typing Tab after "hw" expands it; the whole text is compared, so the abbreviation is
        // replaced by its expansion rather than having text appended.
        assertEquals("hello world", type(pane, KeyEvent.VK_TAB, "\t"));
        KeyStroke space = KeyStroke.getKeyStroke(KeyEvent.VK_SPACE, 0);
        // This call replaces both the abbreviation list and the key that expands abbreviations,
        // here Space instead of Tab.
        setAbbreviations(P, Arrays.asList(new Abbreviation("bb", "bye bye", null)), space);
        assertEquals("bb", getAbbreviations(P).iterator().next().getAbbreviation());
        assertEquals(space, getAbbreviationKeyStroke(P));
        pane = open(P, "");
        type(pane, KeyEvent.VK_UNDEFINED, "bb");
        // trim() drops the space that may be left around the expansion when Space is the trigger
        // key.
        assertEquals("bye bye", type(pane, KeyEvent.VK_SPACE, " ").trim());
        // The list is emptied and Tab restored as the trigger so later tests on text/plain see no
        // abbreviations.
        setAbbreviations(P, new ArrayList<Abbreviation>(), KeyStroke.getKeyStroke(KeyEvent.VK_TAB, 0));
    }

    @Test
    public void completionPerMimeAndPerDocument() throws Exception {
        JEditorPane pane = open(J, "");
        setCompletionAutoPopup(J, false);
        setCompletionAutoPopupDelay(J, 777);
        setCompletionCaseSensitive(J, true);
        setCompletionInstantSubstitution(J, false);
        setCompletionPaneMaxSize(J, new Dimension(300, 200));
        setCompletionNaturalSort(J, true);
        setCompletionRefreshDelay(J, 55);
        // CompletionSettings is read for this pane, so it shows that the MIME-level setters reach
        // an already open pane.
        CompletionSettings cs = CompletionSettings.getInstance(pane);
        assertTrue(!cs.completionAutoPopup() && !cs.completionInstantSubstitution() && cs.completionCaseSensitive());
        assertEquals(Arrays.asList(777, new Dimension(300, 200)), Arrays.asList(cs.completionAutoPopupDelay(), cs.completionPaneMaximumSize()));
        java.util.prefs.Preferences prefs = MimeLookup.getLookup(J).lookup(java.util.prefs.Preferences.class);
        // Natural sort and refresh delay are checked in the raw MIME preferences under their keys.
        assertTrue(prefs.getBoolean("completion-natural-sort", false) && prefs.getInt("completion-refresh-delay", 0) == 55);
        setCompletionEnabled(J, false);
        assertFalse(isCompletionEnabled(J));
        // Turning completion off removes every CompletionProvider from the MIME lookup, and
        // turning it on brings them back.
        assertTrue(MimeLookup.getLookup(J).lookupAll(CompletionProvider.class).isEmpty());
        setCompletionEnabled(J, true);
        assertFalse(MimeLookup.getLookup(J).lookupAll(CompletionProvider.class).isEmpty());
        // per document and line-break special: only stored, RELEASE220 reads none of these keys
        Document doc = pane.getDocument();
        setCompletionAutoPopup(doc, true);
        setCompletionEnabled(doc, false);
        assertTrue(getCompletionPreferences(doc).getBoolean("completion-auto-popup", false));
        // The per-document switch is kept as the string "false" in a document property, not as a
        // Boolean.
        assertEquals("false", doc.getProperty("vincaed.completion"));
        setBreaklineSpecial(J, false);
        assertFalse(isBreaklineSpecial(J));
    }

    @Test
    public void typingAids() throws Exception {
        setBracesMatching(J, false);
        assertTrue(MimeLookup.getLookup(J).lookupAll(BracesMatcherFactory.class).isEmpty());
        setBracesMatching(J, true);
        assertFalse(MimeLookup.getLookup(J).lookupAll(BracesMatcherFactory.class).isEmpty());
        JEditorPane plain = open(P, "foo.bar baz");
        // Acceptors are named by the factory's class name plus a suffix; an unknown suffix is
        // rejected with IllegalArgumentException.
        String factory = StandaloneMimeDataProvider.MultiAcceptorFactory.class.getName();
        setIdentifierAcceptor(P, factory + ".whitespace");
        // From offset 0 of "foo.bar baz", a whitespace acceptor selects up to the space, giving
        // "foo.bar".
        waitFor(() -> "foo.bar".equals(selectWord(plain)));
        setIdentifierAcceptor(P, factory + ".javaIdentifier");
        // A Java-identifier acceptor stops at the dot, giving "foo".
        waitFor(() -> "foo".equals(selectWord(plain)));
        try {
            setIdentifierAcceptor(P, factory + ".noSuchAcceptor");
            fail();
        } catch (IllegalArgumentException e) {
            // After the rejected name, a new pane still selects "foo", so the failed call left the
            // javaIdentifier acceptor in place.
            assertEquals("foo", selectWord(open(P, "foo.bar baz")));
        }
        setInsertMatching(J, true);
        // With insert matching on, typing "(" in a Java pane also inserts ")".
        assertEquals("()", type(open(J, ""), KeyEvent.VK_UNDEFINED, "("));
        setInsertMatching(J, false);
        assertFalse(isInsertMatching(J));
        assertEquals("(", type(open(J, ""), KeyEvent.VK_UNDEFINED, "("));
        // Matching insertion is turned back on so later Java panes get the default behaviour.
        setInsertMatching(J, true);
    }

    static String selectWord(JEditorPane pane) throws Exception {
        return edt(() -> {
            // The caret is reset to 0 so the word is always the one at the start of the text.
            pane.setCaretPosition(0);
            pane.getActionMap().get(BaseKit.selectWordAction).actionPerformed(new ActionEvent(pane, 0, ""));
            return pane.getSelectedText();
        });
    }

    @Test
    public void tabKeyFollowsTabsAndIndent() throws Exception {
        JEditorPane tabbed = open(P, "\tx");
        // The ratio is the tab's width over the width of "x". With tab size 4 in a monospaced
        // font, the tab spans 4 character cells, so the result is 4.
        Callable<Integer> columns = () -> edt(() -> (tabbed.modelToView(1).x - tabbed.modelToView(0).x) / (tabbed.modelToView(2).x - tabbed.modelToView(1).x));
        setExpandTabs(P, false);
        setTabSize(P, 4);
        setSpacesPerTab(P, 4);
        // With expandTabs off, Tab inserts a real tab character, independent of spacesPerTab.
        assertEquals("\t", type(open(P, ""), KeyEvent.VK_TAB, "\t"));
        waitFor(() -> columns.call() == 4);
        setTabSize(P, 6);
        waitFor(() -> columns.call() == 6);
        setExpandTabs(P, true);
        setSpacesPerTab(P, 3);
        // With expandTabs on and 3 spaces per tab, Tab inserts three spaces.
        assertEquals("   ", type(open(P, ""), KeyEvent.VK_TAB, "\t"));
    }

    @Test
    public void lineWrapCaretAndTextLimitLine() throws Exception {
        // Eight copies of a 22-character phrase give one long line of 176 characters with word
        // breaks.
        JEditorPane pane = open(P, String.join("", java.util.Collections.nCopies(8, "aaaaaa bbbbbbb cccccc ")));
        int end = pane.getDocument().getLength();
        // Wrapped means the end of the text is drawn lower than its start, i.e. on another visual
        // row.
        Callable<Boolean> wrapped = () -> edt(() -> pane.modelToView(0).y < pane.modelToView(end).y);
        assertFalse(wrapped.call());
        // Wrap is set on the pane itself, and the change is asserted at once without polling.
        setLineWrapType(pane, LineWrapType.AFTER_WORDS);
        assertTrue(wrapped.call());
        setCursorBlink(P, 321);
        waitFor(() -> pane.getCaret().getBlinkRate() == 321);
        setCursorBlink(P, 0);
        setCursorColor(P, new Color(0xE02090));
        setCursorStyle(P, CursorStyle.BLOCK);
        // More than 4 pixels of the caret colour in the caret's row shows a block caret rather
        // than a thin line.
        waitFor(() -> caretPixels(pane, 0xE02090) > 4);
        setCursorOverwriteStyle(P, CursorStyle.THIN);
        // The client property switches the pane to overwrite mode, where the overwrite caret style
        // applies.
        edt(() -> { pane.putClientProperty("caret-overwrite-mode", true); return null; });
        waitFor(() -> "THIN_LINE_CARET".equals(caretType(pane)));
        JEditorPane limited = open(P, "x");
        setTextLimitLineColor(P, new Color(0x123456));
        setTextLimitLine(P, true);
        setTextLimitLineWidth(P, 10);
        waitFor(() -> pixelX(limited, 0, 0x123456) > 0);
        // The line's position at width 10 is kept so the move to width 20 can be checked as a
        // shift to the right.
        int x10 = pixelX(limited, 0, 0x123456);
        setTextLimitLineWidth(P, 20);
        waitFor(() -> pixelX(limited, 0, 0x123456) > x10);
        setTextLimitLine(P, false);
        // With the limit line off, its colour must disappear from the row altogether.
        waitFor(() -> pixelX(limited, 0, 0x123456) == -1);
    }

    /** The pixels of the colour in the caret's row of the painted pane. */
    static int caretPixels(JEditorPane pane, int rgb) throws Exception {
        return edt(() -> {
            BufferedImage img = new BufferedImage(pane.getWidth(), pane.getHeight(), BufferedImage.TYPE_INT_RGB);
            pane.paint(img.getGraphics());
            int n = 0;
            // Unlike pixelX, every matching pixel in the row is counted, which gives the painted
            // caret width when no other text uses the colour.
            for (int x = 0, y = pane.modelToView(pane.getCaretPosition()).y + 2; x < img.getWidth(); x++)
                n += (img.getRGB(x, y) & 0xFFFFFF) == rgb ? 1 : 0;
            return n;
        });
    }

    static String caretType(JEditorPane pane) throws Exception {
        // Reads the caret class's private field named type by reflection; String.valueOf turns a
        // null value into "null".
        java.lang.reflect.Field f = pane.getCaret().getClass().getDeclaredField("type");
        f.setAccessible(true);
        return String.valueOf(f.get(pane.getCaret()));
    }

    @Test
    public void sidebarsFollowSwitches() throws Exception {
        JEditorPane pane = open(J, "class A {\n    void a() {\n    }\n}\n");
        Window w = SwingUtilities.getWindowAncestor(pane);
        Component gutter = find(w, "GlyphGutter");
        // The gutter's width with line numbers is kept so turning them off can be seen as a
        // narrower gutter.
        int width = gutter.getPreferredSize().width;
        setLineNumber(J, false);
        waitFor(() -> gutter.getPreferredSize().width < width);
        setLineNumber(J, true);
        for (String bar : new String[] {"AnnotationView", "CodeFoldingSideBar"}) {
            waitFor(() -> find(w, bar) != null);
            // Each pass turns off only the switch for its sidebar, waits until that sidebar is
            // gone, then turns both switches back on for the next pass.
            if (bar.equals("AnnotationView")) setAnnotationBarVisible(J, false); else setFoldingEnabled(J, false);
            waitFor(() -> find(w, bar) == null);
            setAnnotationBarVisible(J, true);
            setFoldingEnabled(J, true);
        }
        setSideBarStyle(J, SideBarStyle.NARROW);
        // The narrow style swaps the glyph gutter for a SidebarComponent.
        waitFor(() -> find(w, "GlyphGutter") == null && find(w, "SidebarComponent") != null);
        setSideBarStyle(J, SideBarStyle.GLYPH_GUTTER);
        waitFor(() -> find(w, "GlyphGutter") != null);
    }

    @Test
    public void sidebarFiltersForHtml() throws Exception {
        // The sidebar factory names for text/html are read straight from the configuration file
        // system as one string, so contains() checks whether a factory is registered.
        Callable<String> names = () -> String.valueOf(StandaloneMimeDataProvider.getSidebarFactoryFiles(FileUtil.getConfigRoot().getFileSystem(), "text/html"));
        assertFalse(names.call().contains("BreadcrumbsController"));
        setHtmlNavigationBar(true);
        assertTrue(names.call().contains("BreadcrumbsController"));
        setHtmlNavigationBar(false);
        setFoldingEnabled("text/html", false);
        assertFalse(names.call().contains("CodeFolding"));
        setFoldingEnabled("text/html", true);
        assertTrue(names.call().contains("CodeFolding"));
    }

    @Test
    public void lineSeparatorPopupKeyBindingsAndRectangularSelection() throws Exception {
        setDocumentWriteLineSeparator(P, "\r\n");
        JEditorPane pane = open(P, "a");
        // A write separator set for the MIME type is copied into each document opened afterwards.
        assertEquals("\r\n", pane.getDocument().getProperty(BaseDocument.WRITE_LINE_SEPARATOR_PROP));
        clearDocumentWriteLineSeparator(P);
        assertNull(open(P, "").getDocument().getProperty(BaseDocument.WRITE_LINE_SEPARATOR_PROP));
        pane.getDocument().putProperty(BaseDocument.READ_LINE_SEPARATOR_PROP, "\r\n");
        // clearCRLF removes the read separator that was put on the document just before.
        clearCRLF(pane);
        assertNull(pane.getDocument().getProperty(BaseDocument.READ_LINE_SEPARATOR_PROP));
        setPopupActions(P, new Object[] {"copy-to-clipboard", "select-all"});
        assertEquals(Arrays.asList("copy-to-clipboard", "select-all"), Arrays.asList(getPopupActions(P)));
        // The popup holds exactly the two configured actions.
        assertEquals(2, rightClick(pane).getComponentCount());
        setPopupEnabled(P, false);
        assertFalse(isPopupEnabled(P));
        // Disabling popups takes effect late, so the right-click is retried until no menu is
        // shown.
        waitFor(() -> rightClick(pane) == null);
        setPopupEnabled(P, true);
        ArrayList<MultiKeyBinding> bindings = new ArrayList<MultiKeyBinding>();
        bindings.add(new MultiKeyBinding(KeyStroke.getKeyStroke(KeyEvent.VK_E, InputEvent.CTRL_DOWN_MASK | InputEvent.ALT_DOWN_MASK), BaseKit.selectAllAction));
        setKeyBindings(P, bindings);
        // assertSame shows the getter returns the very list given to the setter.
        assertSame(bindings, getKeyBindings(P));
        JEditorPane bound = open(P, "abc def");
        assertEquals("abc def", edt(() -> {
            // Ctrl+Alt+E is the binding set above to select-all, so the selection is the whole
            // text.
            bound.dispatchEvent(new KeyEvent(bound, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), InputEvent.CTRL_DOWN_MASK | InputEvent.ALT_DOWN_MASK, KeyEvent.VK_E, KeyEvent.CHAR_UNDEFINED));
            return bound.getSelectedText();
        }));
        setRectangularSelection(pane, true);
        assertTrue(isRectangularSelection(pane));
    }

    /** Right-clicks the pane and returns the popup menu shown, or null. */
    static JPopupMenu rightClick(JEditorPane pane) throws Exception {
        EditorUI ui = Utilities.getEditorUI(pane);
        edt(() -> {
            // The previous menu is hidden and cleared first so a stale menu from an earlier click
            // is not returned.
            ui.hidePopupMenu();
            ui.setPopupMenu(null);
            // The press uses button 3 with popupTrigger true, which is what makes the editor show
            // its popup.
            pane.dispatchEvent(new MouseEvent(pane, MouseEvent.MOUSE_PRESSED, 0, InputEvent.BUTTON3_DOWN_MASK, 5, 5, 1, true, MouseEvent.BUTTON3));
            return null;
        });
        // The menu is read in a second EDT call, after the press has been handled.
        return edt(() -> ui.getPopupMenu());
    }

    @Test
    public void mimeWithoutTheProjectsLookup() {
        // A MIME type outside the project's lookup has no background, so the getter returns null.
        assertNull(getEditorBackground("text/unknown"));
        try {
            getAbbreviations("text/unknown");
            fail();
        } catch (IllegalStateException e) {
            // its CodeTemplateSettings is not a StandaloneCodeTemplates
        }
    }
}
