/*
 * Toggles line annotations in a NetBeans BaseDocument, either at the caret or at a given line, and
 * keeps a bookmark list for each document. Every public toggle reduces its input to a document
 * offset, which toggle maps to a row before adding or removing the annotation of the given type on
 * that row. The bookmark list is built lazily and stored as a document property, so every caller
 * using the same document shares it.
 */
package com.torsalor.editor.standalone.impl.bookmarks;

import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.JTextComponent;

import org.netbeans.editor.AnnotationDesc;
import org.netbeans.editor.AnnotationTypes;
import org.netbeans.editor.BaseDocument;
import org.netbeans.editor.Utilities;

public class Bookmark {
    private static Iterator annotationTypeNames = AnnotationTypes.getTypes().getAnnotationTypeNames();
    
    public static int getRowIndex(Document document, int offset) {
    	BaseDocument doc = (BaseDocument) document;
        // The parent of the first paragraph element is the root whose children are the rows, so
        // getElementIndex turns an offset into a zero-based row index.
        Element root = doc.getParagraphElement(0).getParentElement();
        return root.getElementIndex(offset);
    }
    
    private static AnnotationDesc[] toggle(Document document, int offset, String type, String tip) {
    	BaseDocument doc = (BaseDocument) document;
        Element root = doc.getParagraphElement(0).getParentElement();
        int row = root.getElementIndex(offset);
        AnnotationDesc oldAnn = doc.getAnnotations().getAnnotation(row, type);
        
        // The result is always a two-slot array, {removed, added}, with exactly one slot non-null,
        // so a second toggle on the same row and type undoes the first.
        if(oldAnn != null) {
            doc.getAnnotations().removeAnnotation(oldAnn);
            return new AnnotationDesc[] {oldAnn, null};
        }

        LineAnnotation newAnn = new LineAnnotation(type, offset, row, tip);
        doc.getAnnotations().addAnnotation(newAnn);
        return new AnnotationDesc[] {null, newAnn};
    }
    
    public static AnnotationDesc[] toggleAtCaret(JTextComponent component) {

        Document document = component.getDocument();
        int pos = component.getCaretPosition();
        
        if(!annotationTypeNames.hasNext()) {
            annotationTypeNames = AnnotationTypes.getTypes().getAnnotationTypeNames();
        }
        return toggle(document, pos, "bookmark", null);
    }
    
    public static AnnotationDesc[] toggleAtLine(JTextComponent component, int line, String type) {

        Document document = component.getDocument();
        int pos = Utilities.getRowStartFromLineOffset((BaseDocument) component.getDocument(), line);
        return toggle(document, pos, type, null);
    }
    
    public static AnnotationDesc[] toggleAtLine(BaseDocument document, int line, String type, String tip) {
        int offset = Utilities.getRowStartFromLineOffset(document, line);
        return toggle(document, offset, type, tip);
    }
    
    public static ArrayList<AnnotationDesc> getBookmarks(JTextComponent component) {
        return getBookmarks((BaseDocument)component.getDocument());
    }
    
    /**
     * The first call for a document creates the list, stores it under the Bookmark.class key and
     * registers one LineAnnotationUpdater; later calls return that same list without adding
     * another listener.
     */
    public static ArrayList<AnnotationDesc> getBookmarks(BaseDocument doc) {
        ArrayList<AnnotationDesc> bookmarks = (ArrayList<AnnotationDesc>)doc.getProperty(Bookmark.class);
        if(bookmarks == null) {
            bookmarks = new ArrayList<AnnotationDesc>();
            doc.putProperty(Bookmark.class, bookmarks);
            doc.addDocumentListener(new LineAnnotationUpdater(doc));
        }
        return bookmarks;
    }

}
