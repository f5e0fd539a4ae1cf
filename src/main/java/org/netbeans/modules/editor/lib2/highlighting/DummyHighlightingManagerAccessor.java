package org.netbeans.modules.editor.lib2.highlighting;

import org.netbeans.spi.editor.highlighting.HighlightsContainer;

/**
 * Public entry point in HighlightingManager's package that forwards to its getHighlights.
 */
public final class DummyHighlightingManagerAccessor {

    private final HighlightingManager highlightingManager;

    public DummyHighlightingManagerAccessor(HighlightingManager highlightingManager) {
        this.highlightingManager = highlightingManager;
    }

    /**
     * Get highlights container by its layer filter.
     *
     * @param layerFilter filter matching the returned highlights.
     * @return highlights container representing the highlights
     *  matching the given filter.
     */
    public final HighlightsContainer getHighlights(HighlightsLayerFilter layerFilter) {
        // The manager is not checked at construction, so a null one fails only here.
        return highlightingManager.getHighlights(layerFilter);
    }
}
