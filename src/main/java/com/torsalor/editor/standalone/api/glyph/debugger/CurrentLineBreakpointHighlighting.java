/*
 * Paints full-row highlights for breakpoint lines and debugger current lines in one editor, and
 * tells the highlighting layer which offset span changed. Document edits and annotation changes
 * call scheduleRefresh, which posts this object to the event dispatch thread at most once at a
 * time. run then rebuilds the highlights from DebuggerManager's line lists in one batch,
 * breakpoint lines first and current lines after. firstOffset and lastOffset keep the span painted
 * by the previous pass, so that highlights which disappear are repainted as well.
 */
package com.torsalor.editor.standalone.api.glyph.debugger;

import com.torsalor.editor.standalone.impl.BatchedOffsetsBag;

import java.awt.EventQueue;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Semaphore;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.EditorKit;
import javax.swing.text.JTextComponent;

import org.netbeans.api.editor.mimelookup.MimeLookup;
import org.netbeans.api.editor.mimelookup.MimePath;
import org.netbeans.api.editor.settings.AttributesUtilities;
import org.netbeans.api.editor.settings.FontColorSettings;
import org.netbeans.editor.Annotations;
import org.netbeans.editor.BaseDocument;
import org.netbeans.editor.Utilities;
import org.netbeans.spi.editor.highlighting.HighlightsContainer;
import org.netbeans.spi.editor.highlighting.HighlightsSequence;
import org.netbeans.spi.editor.highlighting.support.AbstractHighlightsContainer;
import org.netbeans.spi.editor.highlighting.support.OffsetsBag;
import org.openide.util.WeakListeners;

public class CurrentLineBreakpointHighlighting
        extends AbstractHighlightsContainer
        implements Runnable, DocumentListener {

    private final JTextComponent component;

    private final BatchedOffsetsBag highlights;
    /**
     * One permit: a refresh is queued only when tryAcquire succeeds, so a burst of edits or
     * annotation changes posts a single run.
     */
    private final Semaphore pending = new Semaphore(1);
    private final AttributeSet breakpointAttrs;
    private final AttributeSet currentLineAttrs;
    private final MimePath mimePath;
    private final Annotations.AnnotationsListener annotationsListener;
    /**
     * Start and end offsets of the span covered by the last refresh; both are -1 when nothing was
     * highlighted.
     */
    private int firstOffset = -1;
    private int lastOffset = -1;

    public CurrentLineBreakpointHighlighting(JTextComponent component) {
        this.component = component;

        Document doc = component.getDocument();
        // The document's MIME type property is preferred; the editor kit's content type is the
        // fallback when the property is absent.
        String mimeType = (String) doc.getProperty(BaseDocument.MIME_TYPE_PROP);
        if (mimeType == null) {
            EditorKit editorKit = component.getUI().getEditorKit(component);
            mimeType = editorKit != null ? editorKit.getContentType() : null;
        }
        mimePath = MimePath.parse(mimeType);
        FontColorSettings fcs = MimeLookup.getLookup(mimePath).lookup(FontColorSettings.class);
        // Each attribute set merges the named font colors with the extends-EOL flag, so the color
        // fills the row out to the right edge and not just the text.
        breakpointAttrs =
                AttributesUtilities.createImmutable(fcs.getFontColors("vincaed-breakpoint"),
                        AttributesUtilities.createImmutable(HighlightsContainer.ATTR_EXTENDS_EOL, Boolean.
                                TRUE));
        currentLineAttrs =
                AttributesUtilities.createImmutable(fcs.getFontColors("vincaed-breakpoint-currentline"),
                        AttributesUtilities.createImmutable(HighlightsContainer.ATTR_EXTENDS_EOL, Boolean.
                                TRUE));

        // The bag is written only between startBatch and commitBatch in run.
        highlights = new BatchedOffsetsBag(new OffsetsBag(component.getDocument()));

        // Weak listeners keep the document from holding this container alive; the annotations
        // listener is held by this container.
        component.getDocument().addDocumentListener(WeakListeners.document(this, component.getDocument()));
        Annotations annotations = ((BaseDocument) component.getDocument()).getAnnotations();
        annotations.addAnnotationsListener(WeakListeners.create(Annotations.AnnotationsListener.class,
                annotationsListener = new Annotations.AnnotationsListener() {
            public void changedLine(int offset) {
                scheduleRefresh();
            }

            public void changedAll() {
                scheduleRefresh();
            }
        }, annotations));

        // Initial pass, so lines annotated before this container existed are painted without
        // waiting for an edit.
        scheduleRefresh();
    }

    public void run() {
        // The permit is released before the work, not after, so a change arriving during this pass
        // queues another pass instead of being dropped.
        pending.release();
        assert EventQueue.isDispatchThread();
        highlights.startBatch();
        List<Integer> offsets = new ArrayList<Integer>();
        List<Integer> endOffsets = new ArrayList<Integer>();
        BaseDocument doc = (BaseDocument) component.getDocument();
        List<Integer> breakpointLines = DebuggerManager.getBreakpointLines(component);
        for (Integer line : breakpointLines) {
            addHighlight(doc, line, breakpointAttrs, offsets, endOffsets);
        }
        List<Integer> currentLines = DebuggerManager.getCurrentLine(component);
        for (Integer line : currentLines) {
            addHighlight(doc, line, currentLineAttrs, offsets, endOffsets);
        }

        int oldFirstOffset = firstOffset;
        int oldLastOffset = lastOffset;
        int beginRefresh = -1;
        int endRefresh = -1;
        // With no highlights left, the old span is repainted to clear it: old 40..80 fires 40..80
        // and both fields drop to -1; with no old span nothing fires.
        if (offsets.isEmpty()) {
            firstOffset = lastOffset = -1;
            beginRefresh = oldFirstOffset == -1 ? -1 : oldFirstOffset;
            endRefresh = oldFirstOffset == -1 ? -1 : oldLastOffset;
        } else {
            firstOffset = Integer.MAX_VALUE;
            lastOffset = 0;

            for (int index = 0; index < offsets.size(); index++) {
                int startPos = offsets.get(index);
                int endPos = endOffsets.get(index);

                if (firstOffset > startPos) {
                    firstOffset = startPos;
                }

                if (lastOffset < endPos) {
                    lastOffset = endPos;
                }
            }

            // New and old spans are united so removed and added rows both repaint: old 40..80 and
            // new 100..130 fire 40..130.
            if (oldFirstOffset == -1) {
                beginRefresh = firstOffset;
                endRefresh = lastOffset;
            } else {
                beginRefresh = Math.min(firstOffset, oldFirstOffset);
                endRefresh = Math.max(lastOffset, oldLastOffset);
            }
        }

        // Commit precedes the change event, so listeners querying getHighlights see the new state.
        highlights.commitBatch();
        if (beginRefresh != -1) {
            fireHighlightsChange(beginRefresh, endRefresh);
        }
    }

    private void addHighlight(final BaseDocument doc, int line, final AttributeSet attrs, final List<Integer> offsets,
            final List<Integer> endOffsets) {
        // Offsets are recorded only after both lookups succeed, so a skipped line does not widen
        // the refresh span.
        try {
            int s = Utilities.getRowStartFromLineOffset(doc, line);
            // One past the row end takes in the line break; a row spanning 10..25 is highlighted
            // over 10..26.
            int e = Utilities.getRowEnd(doc, s) + 1;
            offsets.add(s);
            endOffsets.add(e);
            highlights.addHighlight(s, e, attrs);
        } catch (BadLocationException ble) {
            // the line is no longer in the document; skip it
        }
    }

    public HighlightsSequence getHighlights(int start, int end) {
        return highlights.getHighlights(start, end);
    }

    /**
     * Called from document and annotation listeners; the refresh itself always runs later on the
     * event dispatch thread.
     */
    private void scheduleRefresh() {
        if (pending.tryAcquire()) {
            EventQueue.invokeLater(this);
        }
    }

    /**
     * Any insertion or removal can shift line offsets, so every kind of document change triggers a
     * refresh.
     */
    @Override
    public void insertUpdate(DocumentEvent e) {
        scheduleRefresh();
    }

    @Override
    public void removeUpdate(DocumentEvent e) {
        scheduleRefresh();
    }

    @Override
    public void changedUpdate(DocumentEvent e) {
        scheduleRefresh();
    }
}
