/*
 * Holds one fixed set of NetBeans Java editor services: the javac parser factory, semantic and
 * occurrence highlighting, annotations, folding, brace matching, code and Javadoc completion,
 * whitelist checking and indexing, and typed-text handling. The set is built once when the class
 * initializes and is read by JavaMimeRegistration, which copies it into the objects it returns for
 * the Java MIME lookup.
 */
package com.torsalor.editor.standalone.java.impl;

import org.netbeans.modules.editor.java.JavaBracesMatcher;
import org.netbeans.modules.editor.java.JavaCompletionProvider;
import org.netbeans.modules.editor.java.JavaKit;
import org.netbeans.modules.editor.java.SupportedAnnotationTypesCompletion;
import org.netbeans.modules.java.classfile.SideBarFactoryImpl;
import org.netbeans.modules.java.editor.fold.JavaElementFoldManagerFactory;
import org.netbeans.modules.java.editor.javadoc.JavadocCompletionProvider;
import org.netbeans.modules.java.editor.overridden.ComputeAnnotations;
import org.netbeans.modules.java.editor.semantic.HighlightsLayerFactoryImpl;
import org.netbeans.modules.java.editor.semantic.MarkOccurrencesHighlighterFactory;
import org.netbeans.modules.java.editor.semantic.OccurrencesMarkProviderCreator;
import org.netbeans.modules.java.editor.semantic.SemanticHighlighterFactory;
import org.netbeans.modules.java.editor.whitelist.WhiteListCheckTask;
import org.netbeans.modules.java.source.parsing.JavacParserFactory;
import org.netbeans.modules.whitelist.index.WhiteListIndexerPlugin;

/**
 * Java editor services, instantiated directly for the Java MIME lookup.
 */
public class Unlayer {

    /**
     * Each entry is constructed a single time during class initialization, so every lookup list
     * built from this array shares these same instances rather than getting new ones.
     */
    public static final Object[] LAYER_INSTANCES = {
        new JavacParserFactory(),
        new SideBarFactoryImpl(),
        new HighlightsLayerFactoryImpl(),
        new SemanticHighlighterFactory(),
        new MarkOccurrencesHighlighterFactory(),
        new ComputeAnnotations.FactoryImpl(),
        new JavaElementFoldManagerFactory(),
        new JavaBracesMatcher(),
        new JavaCompletionProvider(),
        new JavadocCompletionProvider(),
        new OccurrencesMarkProviderCreator(),
        new SupportedAnnotationTypesCompletion(),
        new WhiteListCheckTask.Factory(),
        new WhiteListIndexerPlugin.Factory(),
        new JavaKit.JavaTypedTextInterceptor.Factory()
    };

}
