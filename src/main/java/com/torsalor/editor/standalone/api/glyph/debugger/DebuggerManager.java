package com.torsalor.editor.standalone.api.glyph.debugger;

import com.torsalor.editor.standalone.impl.bookmarks.Bookmark;
import com.torsalor.editor.standalone.mime.GlyphGutterMimeLookup;

import java.awt.Image;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.Action;
import javax.swing.text.JTextComponent;

import org.netbeans.api.editor.mimelookup.MimePath;
import org.netbeans.editor.AnnotationDesc;
import org.netbeans.editor.AnnotationType;
import org.netbeans.editor.AnnotationTypes;
import org.netbeans.editor.BaseDocument;
import org.netbeans.spi.editor.mimelookup.MimeDataProvider;
import org.openide.util.Lookup;

/**
 * Static helpers for breakpoint and current-line marks, which are kept as annotations of the two
 * types below.
 */
public final class DebuggerManager {

    /**
     * Property key for turning off breakpoint highlighting
     */
    public static final String NO_BREAKPOINT_HIGHLIGHTING_PROPERTY = "no-highlighting-debugger-manager";

    /**
     * The name of the breakpoint annotation type.
     */
    public static final String BREAKPOINT = "breakpoint";

    /**
     * While debugging, this is the annotation used for the current line
     */
    public static final String BREAKPOINT_CURRENTLINE = "breakpoint-current-line";

    private DebuggerManager() {
    }

    /**
     * Removes all breakpoints from the editor.
     */
    public static void clearAllBreakpoints(JTextComponent ed) {
        clearAnnotations(ed, BREAKPOINT);
    }

    /**
     * Removes the current line marks from the editor.
     */
    public static void clearCurrentLine(JTextComponent ed) {
        clearAnnotations(ed, BREAKPOINT_CURRENTLINE);
    }

    private static void clearAnnotations(JTextComponent ed, String type) {
        clearAllAnnotations((BaseDocument) ed.getDocument(), type);
    }

    /**
     * Matches are collected and removed from l only after the loop, because removing from l while
     * iterating it would throw. Each match is also removed from the document's annotations.
     */
    protected static void clearAllAnnotations(BaseDocument doc, String type) {
        List l = Bookmark.getBookmarks(doc);
        List toDelete = new ArrayList();

        for (Object o : l) {
            AnnotationDesc desc = (AnnotationDesc) o;

            if (type.equals(desc.getAnnotationType())) {
                toDelete.add(desc);
                doc.getAnnotations().removeAnnotation(desc);
            }
        }

        l.removeAll(toDelete);
    }

    /**
     * Toggle the given line on/off as the execution point in debugging
     *
     * @param ed the editor to get the current bookmarks from
     * @param lineNum the line to toggle
     * @return true when adding the line, false when deleting it
     */
    public static boolean toggleCurrentLine(JTextComponent ed, int lineNum) {
        // Marks on other lines are left in place, so several current lines can exist at once. Call
        // clearCurrentLine first to keep just one.
        AnnotationDesc[] descs = Bookmark.toggleAtLine(ed, lineNum, BREAKPOINT_CURRENTLINE);
        ArrayList bookmarks = Bookmark.getBookmarks(ed);

        if (descs[0] == null) {
            bookmarks.add(descs[1]);
            return true;
        } else {
            bookmarks.remove(descs[0]);
            return false;
        }
    }

    /**
     * Toggle a breakpoint on the given line in the editor
     *
     * @param ed the editor whose breakpoint set is changed
     * @param lineNum the line to toggle
     * @return true if the breakpoint was added, false if it was removed
     * @see #getCurrentLine(JTextComponent)
     */
    public static boolean toggleBreakpoint(JTextComponent ed, int lineNum) {
        return toggleMark((BaseDocument) ed.getDocument(), lineNum, BREAKPOINT, null);
    }

    /**
     * Shared by breakpoints and error marks. msg is passed on with the mark and may be null.
     */
    protected static boolean toggleMark(BaseDocument doc, int lineNum, String markType, String msg) {
        AnnotationDesc[] descs = Bookmark.toggleAtLine(doc, lineNum, markType, msg);
        ArrayList bookmarks = Bookmark.getBookmarks(doc);

        if (descs[0] == null) {
            bookmarks.add(descs[1]);
            return true;
        } else {
            bookmarks.remove(descs[0]);
            return false;
        }
    }

    /**
     * line is compared directly with AnnotationDesc.getLine(), so callers must use the same line
     * numbering.
     */
    public static boolean hasBreakpoint(JTextComponent ed, int line) {
        for (AnnotationDesc desc : Bookmark.getBookmarks(ed)) {
            if (line == desc.getLine() && BREAKPOINT.equals(desc.getAnnotationType())) {
                return true;
            }
        }

        return false;
    }

    public static boolean isCurrentLine(JTextComponent ed, int line) {
        for (AnnotationDesc desc : Bookmark.getBookmarks(ed)) {
            if (line == desc.getLine() && BREAKPOINT_CURRENTLINE.equals(desc.getAnnotationType())) {
                return true;
            }
        }

        return false;
    }

    public static List<Integer> getBreakpointLines(JTextComponent component) {
        // Lines come back in list order, neither sorted nor deduplicated.
        List<Integer> inners = new ArrayList();

        for (AnnotationDesc desc : Bookmark.getBookmarks(component)) {
            if (BREAKPOINT.equals(desc.getAnnotationType())) {
                inners.add(desc.getLine());
            }
        }
        return inners;
    }

    public static List<Integer> getCurrentLine(JTextComponent component) {
        List<Integer> inners = new ArrayList();

        for (AnnotationDesc desc : Bookmark.getBookmarks(component)) {
            if (BREAKPOINT_CURRENTLINE.equals(desc.getAnnotationType())) {
                inners.add(desc.getLine());
            }
        }
        return inners;
    }

    /**
     * Change the breakpoint glyph to an icon at the given URL
     *
     * @param uri to find the icon at
     */
    public static void setBreakpointIcon(URL uri) {
        // Changes the annotation type itself rather than the marks of one editor.
        AnnotationType at = AnnotationTypes.getTypes().getType(BREAKPOINT);

        at.setGlyph(uri);
        setGlyphImage(at, null);
    }

    /**
     * Change the breakpoint glyph to the given image
     *
     * @param img is the buffered image
     */
    public static void setBreakpointIcon(Image img) {
        AnnotationType at = AnnotationTypes.getTypes().getType(BREAKPOINT);

        setGlyphImage(at, img);
    }

    /**
     * Change the icon providing the line execution point in the editor while
     * debugging
     *
     * @param uri to find the icon at
     */
    public static void setCurrentLineIcon(URL uri) {
        AnnotationType at = AnnotationTypes.getTypes().getType(BREAKPOINT_CURRENTLINE);

        at.setGlyph(uri);
        setGlyphImage(at, null);
    }

    /**
     * Change the icon providing the line execution point in the editor while
     * debugging
     *
     * @param img the buffered image to use for the current line icon
     */
    public static void setCurrentLineIcon(Image img) {
        AnnotationType at = AnnotationTypes.getTypes().getType(BREAKPOINT_CURRENTLINE);

        setGlyphImage(at, img);
    }

    /**
     * Set the action to be performed when the user clicks the breakpoint
     *
     * @param a the action
     * @param mimeType is the mime type string ("text/x-java" or "text/css"),
     * etc.
     */
    public static void setDebuggerBreakpointAction(Action a, String mimeType) {
        final MimeDataProvider mdp = Lookup.getDefault().lookup(MimeDataProvider.class);
        // The cast assumes the lookup registered for this MIME type is a GlyphGutterMimeLookup.
        final GlyphGutterMimeLookup torsalorProvider = (GlyphGutterMimeLookup) mdp.getLookup(MimePath.get(mimeType));

        torsalorProvider.setGlyphGutterActions(Collections.singletonList(a));
    }

    /**
     * AnnotationType keeps the image it loaded from its glyph URL in a private field, and has no
     * setter for it; null makes it load the image of the current glyph URL again.
     */
    private static void setGlyphImage(AnnotationType at, Image img) {
        try {
            java.lang.reflect.Field field = AnnotationType.class.getDeclaredField("img");
            field.setAccessible(true);
            field.set(at, img);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
