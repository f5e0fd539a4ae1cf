/*
 * Lets a producer build a full set of highlights while readers still see the previous set, then
 * swap the new set in with commitBatch.
 */
package com.torsalor.editor.standalone.impl;

import java.util.ArrayList;
import java.util.List;

import javax.swing.text.AttributeSet;

import org.netbeans.spi.editor.highlighting.HighlightsSequence;
import org.netbeans.spi.editor.highlighting.support.OffsetsBag;

/**
 * Refills an OffsetsBag in batches: startBatch() starts a batch, addHighlight(start, end, attrs)
 * adds to it and commitBatch() replaces the bag's highlights with the batch.
 */
public class BatchedOffsetsBag {
    private final OffsetsBag bag;
    /**
     * Pending highlights as start, end and attribute triples; none reach the bag before
     * commitBatch.
     */
    private final List<Object[]> batch = new ArrayList<Object[]>();

    public BatchedOffsetsBag(OffsetsBag bag) {
        this.bag = bag;
    }

    public void startBatch() {
        // Discards anything added since the last commit.
        batch.clear();
    }

    public void addHighlight(int start, int end, AttributeSet attributes) {
        batch.add(new Object[] {start, end, attributes});
    }

    public void commitBatch() {
        // Clearing first makes the bag hold exactly the batch, so committing an empty batch
        // removes every highlight.
        bag.clear();
        for (Object[] h : batch)
            bag.addHighlight((Integer) h[0], (Integer) h[1], (AttributeSet) h[2]);
        // Emptied, so a second commit with no new adds clears the bag.
        batch.clear();
    }

    public HighlightsSequence getHighlights(int startOffset, int endOffset) {
        // Reads only the committed highlights, never the pending batch.
        return bag.getHighlights(startOffset, endOffset);
    }
}
