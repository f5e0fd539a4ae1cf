/*
 * Creates, once at class load, the CSS braces matcher, completion and folding service objects that
 * the CSS registration copies into its lookup list.
 */
package com.torsalor.editor.standalone.css;

import org.netbeans.modules.csl.editor.completion.GsfCompletionProvider;
import org.netbeans.modules.csl.editor.fold.GsfFoldManagerFactory;
import org.netbeans.modules.css.editor.CssBracesMatcherFactory;

public class Unlayer {
    public static final Object[] LAYER_INSTANCES = {
        new CssBracesMatcherFactory(),
        new GsfCompletionProvider(),
        new GsfFoldManagerFactory()
    };
}
