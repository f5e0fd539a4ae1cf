/*
 * Keeps LineAnnotation positions in step with edits to a BaseDocument. Each insert or removal
 * walks the document's bookmark list and adjusts the offset and line of every LineAnnotation in
 * it; other annotation kinds are skipped.
 */
package com.torsalor.editor.standalone.impl.bookmarks;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.netbeans.editor.AnnotationDesc;
import org.netbeans.editor.BaseDocument;

/**
 * Moves the annotations in the document's bookmark list with the text: an insert before one
 * shifts it forward, a removal shifts it back, and its line is recomputed.
 */
class LineAnnotationUpdater implements DocumentListener {
    private final BaseDocument doc;

    LineAnnotationUpdater(BaseDocument doc) {
        this.doc = doc;
    }

    public void insertUpdate(DocumentEvent e) {
        for (AnnotationDesc desc : Bookmark.getBookmarks(doc)) {
            if (desc instanceof LineAnnotation) {
                LineAnnotation ann = (LineAnnotation) desc;
                // An annotation exactly at the insert point moves too: one at 20 moves to 25 when
                // 5 characters are inserted at 20.
                if (ann.offset >= e.getOffset())
                    ann.offset += e.getLength();
                ann.line = Bookmark.getRowIndex(doc, ann.offset);
            }
        }
    }

    public void removeUpdate(DocumentEvent e) {
        for (AnnotationDesc desc : Bookmark.getBookmarks(doc)) {
            if (desc instanceof LineAnnotation) {
                LineAnnotation ann = (LineAnnotation) desc;
                // Removing 5 characters at 10: an annotation at 15 or later moves back by 5, one
                // at 12 inside the removed text falls to 10, and one at 10 or earlier stays.
                if (ann.offset >= e.getOffset() + e.getLength())
                    ann.offset -= e.getLength();
                else if (ann.offset > e.getOffset())
                    ann.offset = e.getOffset();
                // The line is taken from the new offset, after the removal has already changed the
                // text.
                ann.line = Bookmark.getRowIndex(doc, ann.offset);
            }
        }
    }

    /**
     * Attribute changes move no text, so nothing shifts.
     */
    public void changedUpdate(DocumentEvent e) {
    }
}
