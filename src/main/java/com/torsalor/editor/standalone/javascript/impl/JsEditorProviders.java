/*
 * Holds one shared set of JavaScript editor service instances: brace matching, code completion,
 * fold side bar and fold manager, semantic highlighting, up-to-date state, occurrence marks, and
 * the reformat and indent task factories.
 */
package com.torsalor.editor.standalone.javascript.impl;

import org.netbeans.modules.csl.core.GsfIndentTaskFactory;
import org.netbeans.modules.csl.core.GsfReformatTaskFactory;
import org.netbeans.modules.csl.editor.GsfCodeFoldingSideBarFactory;
import org.netbeans.modules.csl.editor.completion.GsfCompletionProvider;
import org.netbeans.modules.csl.editor.fold.GsfFoldManagerFactory;
import org.netbeans.modules.csl.editor.semantic.HighlightsLayerFactoryImpl;
import org.netbeans.modules.csl.editor.semantic.OccurrencesMarkProviderCreator;
import org.netbeans.modules.csl.hints.GsfUpToDateStateProviderFactory;
import org.netbeans.modules.javascript.editing.JsBracesMatcherFactory;

/**
 * Instances of the JavaScript editing providers.
 */
public final class JsEditorProviders {
    
    /**
     * Created once when the class loads, so every reader of PROVIDERS sees the same instances
     * rather than fresh ones.
     */
    public static final Object[] PROVIDERS = new Object[] {
        new JsBracesMatcherFactory(),
        new GsfCompletionProvider(),
        new GsfCodeFoldingSideBarFactory(),
        new GsfFoldManagerFactory(),
        new HighlightsLayerFactoryImpl(),
        new GsfUpToDateStateProviderFactory(),
        new OccurrencesMarkProviderCreator(),
        new GsfReformatTaskFactory(),
        new GsfIndentTaskFactory()
    };

}
