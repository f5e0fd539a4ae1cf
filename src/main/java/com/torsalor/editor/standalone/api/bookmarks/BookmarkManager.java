package com.torsalor.editor.standalone.api.bookmarks;

import com.torsalor.editor.standalone.impl.bookmarks.Bookmark;

import java.util.ArrayList;

import javax.swing.text.JTextComponent;

import org.netbeans.editor.AnnotationDesc;
import org.netbeans.editor.BaseDocument;
import org.netbeans.editor.Utilities;

public final class BookmarkManager {

    private BookmarkManager() {
    }


    /**
     * Toggles a bookmark on the current line of the editor
     *
     * @param ed the editor
     * @return true if a bookmark was added, false if it was removed
     */
    public static boolean toggleBookmark(JTextComponent ed) {
        AnnotationDesc[] descs = Bookmark.toggleAtCaret(ed);
        ArrayList bookmarks = Bookmark.getBookmarks(ed);

        // A null first element selects the add branch with the second element; otherwise the first
        // element is removed. The return value repeats this same test.
        if (descs[0] == null) {
            bookmarks.add(descs[1]);
        } else {
            bookmarks.remove(descs[0]);
        }

        return descs[0] == null;
    }

    /**
     * Find the next bookmark after the editor's current position
     *
     * @param editor to get bookmarks and the caret position from
     * @return the character offset in the document of the next bookmark, or -1
     * if none were found.
     */
    public static int nextBookmarkOffset(JTextComponent editor) {
        // nearest bookmark on a row after the current row

        int row = Bookmark.getRowIndex(editor.getDocument(), editor.getCaretPosition());
        // Starts at the largest int so the first bookmark on a later row always wins. If no
        // bookmark lies below the caret row, it stays unchanged and nearest stays null.
        int delta = Integer.MAX_VALUE;
        AnnotationDesc nearest = null;

        for (AnnotationDesc bookmark : Bookmark.getBookmarks(editor)) {
            // Strict comparisons skip bookmarks on the caret's own row and keep the first of
            // equally near ones. For example, caret row 5 with bookmarks on rows 5, 7 and 9 gives
            // row 7. The search never wraps to the top of the document.
            if (bookmark.getLine() > row && bookmark.getLine() - row < delta) {
                nearest = bookmark;
                delta = bookmark.getLine() - row;
            }
        }

        int result = -1;

        if (nearest != null) {
            // Yields the start of the bookmark's row, not a position within it. The cast assumes
            // the editor holds a BaseDocument.
            result = Utilities.getRowStartFromLineOffset((BaseDocument) editor.
                    getDocument(), nearest.getLine());
        }

        return result;
    }

    /**
     * Move the editor's cursor to the next bookmark after the editor's current
     * position
     *
     * @param editor to get bookmarks and the caret position from
     * @return the character offset of the bookmark or -1 if none were found
     * after the current position
     */
    public static int moveToNextBookmark(JTextComponent editor) {
        int offset = nextBookmarkOffset(editor);

        // A -1 result leaves the caret where it is.
        if (offset != -1) {
            editor.setCaretPosition(offset);
        }

        return offset;
    }

    /**
     * Find the bookmark just before the editor's current position
     *
     * @param editor to get bookmarks and the caret position from
     * @return the character offset of the bookmark or -1 if none are found
     * before the current position
     */
    public static int previousBookmarkOffset(JTextComponent editor) {
        // nearest bookmark on a row before the current row

        int row = Bookmark.getRowIndex(editor.getDocument(), editor.getCaretPosition());
        int delta = Integer.MAX_VALUE;
        AnnotationDesc nearest = null;

        for (AnnotationDesc bookmark : Bookmark.getBookmarks(editor)) {
            // Mirror of the forward search: caret row 5 with bookmarks on rows 2, 4 and 5 gives
            // row 4. The search never wraps to the end of the document.
            if (bookmark.getLine() < row && row - bookmark.getLine() < delta) {
                nearest = bookmark;
                delta = row - bookmark.getLine();
            }
        }

        int result = -1;

        if (nearest != null) {
            result = Utilities.getRowStartFromLineOffset((BaseDocument) editor.
                    getDocument(), nearest.getLine());
        }

        return result;
    }

    /**
     * Move the editor's cursor to the previous bookmark before the editor's
     * current position
     *
     * @param editor to get bookmarks and the caret position from
     * @return the character offset of the bookmark or -1 if none were found
     * before the current position
     */
    public static int moveToPreviousBookmark(JTextComponent editor) {
        int offset = previousBookmarkOffset(editor);

        if (offset != -1) {
            editor.setCaretPosition(offset);
        }

        return offset;
    }
}
