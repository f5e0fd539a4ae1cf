package com.torsalor.editor.standalone.api.glyph.debugger;

import com.torsalor.editor.standalone.impl.bookmarks.Bookmark;

import javax.swing.text.Document;

import org.netbeans.editor.BaseDocument;

public class ErrorManager {
    /**
     * Clear all errors
     * @param doc
     */
    public static void clearAll(Document doc) {
        // This type name must match the one in toggleError, or clearAll would miss those marks.
        DebuggerManager.clearAllAnnotations((BaseDocument)doc, "org-netbeans-spi-editor-hints-parser_annotation_err");
    }

    /**
     * Toggles an error mark with the given message on the line at the given offset
     * @param doc
     * @param offset
     * @param msg
     * @return true if the error was added, false if it was removed
     */
    public static boolean toggleError(Document doc, int offset, String msg) {
        // The character offset becomes a row, so the error mark covers the whole line.
        int row = Bookmark.getRowIndex(doc, offset);
        return DebuggerManager.toggleMark((BaseDocument)doc, row, "org-netbeans-spi-editor-hints-parser_annotation_err", msg);
    }


}
