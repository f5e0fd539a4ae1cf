/*
 * Supplies the JavaScript boot class path to the NetBeans parsing infrastructure, backed by one
 * PathIndexer per instance whose cache root is a new temporary directory. Directories are added
 * through indexFiles or indexFilesWithListener, which pass them to the indexer. clearCache removes
 * them from the indexer and then deletes each root's data folder in the parsing cache.
 * findClassPath answers only for text/javascript files that ask for "JavascriptBootClassPath".
 * getInstance finds the registered provider through the default Lookup.
 */
package com.torsalor.editor.standalone.javascript.impl;

import com.torsalor.editor.standalone.javascript.api.JavascriptManager;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.net.URL;
import java.util.Collection;
import java.util.Collections;

import org.netbeans.api.java.classpath.ClassPath;
import org.netbeans.modules.java.classpath.ProxyClassPathImplementation;
import org.netbeans.modules.parsing.impl.indexing.CacheFolder;
import org.netbeans.spi.java.classpath.ClassPathFactory;
import org.netbeans.spi.java.classpath.ClassPathImplementation;
import org.netbeans.spi.java.classpath.ClassPathProvider;
import org.openide.filesystems.FileObject;
import org.openide.util.Lookup;

public class JavascriptClassPathProvider implements ClassPathProvider {

    private final PathIndexer pathIndexer;

    {
        File cacheRoot;
        // The instance initializer runs before the constructor body, so the indexer exists once
        // construction finishes; if the temp directory cannot be created, the IOException is
        // rethrown unchecked and construction fails.
        try { cacheRoot = Files.createTempDirectory("vincaed-js").toFile(); } catch (IOException e) { throw new UncheckedIOException(e); }
        pathIndexer = new PathIndexer(cacheRoot);
    }

    public JavascriptClassPathProvider() {
        super();
    }

    public final void indexFilesWithListener(JavascriptManager.IndexingListener listener, File... filesToIndex) {
        pathIndexer.indexDirectories(listener, filesToIndex);
    }

    public final void indexFiles(File... filesToIndex) {
        indexFilesWithListener(null, filesToIndex);
    }

    public final void clearCache(File... filesToRemove) {
        // Unindexing comes first, then each root's cache data folder is deleted, keyed by the
        // root's file URL; an IOException for one root is ignored and the loop moves on to the
        // next.
        pathIndexer.unindexDirectories(filesToRemove);
        for (File file : filesToRemove) {
            try {
                URL rootUrl = file.toURI().toURL();
                FileObject removeDataFolder = CacheFolder.getDataFolder(rootUrl);
                removeDataFolder.delete();
            } catch (IOException e) { /* nothing */ }
        }
    }

    public final Collection<File> getCacheFiles() {
        // The result is a read-only view, not a copy, so it follows later changes to the indexer's
        // directory collection.
        return Collections.unmodifiableCollection(pathIndexer.indexedDirs);
    }

    @Override
    public ClassPath findClassPath(FileObject file, String type) {
        if (file != null && "text/javascript".equals(file.getMIMEType()) && "JavascriptBootClassPath".equals(type)) {
            // Each call builds a new ClassPath, but every one proxies the same shared
            // implementation held by the indexer.
            return ClassPathFactory.createClassPath(new ProxyClassPathImplementation(new ClassPathImplementation[] { pathIndexer.classPathImplementation }));
        } else {
            return null;
        }
    }

    protected final ClassPath[] getBootClassPaths(String ofType) {
        if ("JavascriptBootClassPath".equals(ofType)) {
            return new ClassPath[] { pathIndexer.classPath };
        } else {
            return new ClassPath[] {};
        }
    }

    public static JavascriptClassPathProvider getInstance() {
        JavascriptClassPathProvider completionJS = null;
        // If several matching providers are registered, the last one in lookup order wins; null is
        // returned when none is found.
        for (ClassPathProvider provider : Lookup.getDefault().lookupAll(ClassPathProvider.class)) {
            if (provider instanceof JavascriptClassPathProvider) {
                completionJS = (JavascriptClassPathProvider) provider;
            }
        }
        return completionJS;
    }

    public final PathIndexer getPathIndexer() {
        return pathIndexer;
    }

}
