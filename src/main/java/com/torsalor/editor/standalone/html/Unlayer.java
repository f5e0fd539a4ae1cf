/*
 * Creates, once at class load, the HTML caret-aware task factory, embedding highlights, braces
 * matching, folding and both completion providers that the HTML registration copies into its
 * lookup list.
 */
package com.torsalor.editor.standalone.html;

import org.netbeans.modules.csl.editor.fold.GsfFoldManagerFactory;
import org.netbeans.modules.html.editor.HtmlBracesMatching;
import org.netbeans.modules.html.editor.HtmlCaretAwareSourceTask;
import org.netbeans.modules.html.editor.coloring.EmbeddingHighlightsLayerFactory;
import org.netbeans.modules.html.editor.completion.HtmlCompletionProvider;
import org.netbeans.modules.html.editor.completion.HtmlPaletteCompletionProvider;

public class Unlayer {
    /**
     * Static, so every list the registration builds holds these same instances.
     */
    public static final Object[] LAYER_INSTANCES = {
        new HtmlCaretAwareSourceTask.Factory(),
        new EmbeddingHighlightsLayerFactory(),
        new HtmlBracesMatching(),
        new GsfFoldManagerFactory(),
        new HtmlCompletionProvider(),
        new HtmlPaletteCompletionProvider()
    };
}
