/*
 * Answers class path queries for Java files that belong to no project. A source query gets the
 * file's own folder as the single root. Boot and module boot queries share one path, built on
 * first use from the modules of the jrt file system. Every other type, and every file that is not
 * Java, gets null.
 */
package com.torsalor.editor.standalone.java.impl;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URI;
import java.nio.file.DirectoryStream;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.netbeans.api.java.classpath.ClassPath;
import org.netbeans.api.java.classpath.JavaClassPathConstants;
import org.netbeans.spi.java.classpath.ClassPathProvider;
import org.netbeans.spi.java.classpath.support.ClassPathSupport;
import org.openide.filesystems.FileObject;
import org.openide.filesystems.FileUtil;

/**
 * Gives Java files, which belong to no project here, their folder as the source path and the
 * running JDK's modules as the boot path.
 */
public class JavaClassPathProvider implements ClassPathProvider {

    /**
     * Built on the first boot query and then shared by every Java file; guarded by the lock of
     * getBoot.
     */
    private ClassPath boot;
    /** Held here: the class path keeps only URLs, and the memory file system is found by them. */
    private FileObject top;

    @Override
    public ClassPath findClassPath(FileObject file, String type) {
        // Only text/x-java files get an answer; a null result leaves the request to other providers.
        if (file == null || !"text/x-java".equals(file.getMIMEType()))
            return null;
        if (ClassPath.SOURCE.equals(type))
            return ClassPathSupport.createClassPath(file.isFolder() ? file : file.getParent());
        if (ClassPath.BOOT.equals(type) || JavaClassPathConstants.MODULE_BOOT_PATH.equals(type))
            return getBoot();
        return null;
    }

    /**
     * One folder per module of the jrt file system, in a memory file system; java.source reads a
     * root's classes straight from the Path held in its "java.nio.file.Path" attribute.
     */
    private synchronized ClassPath getBoot() {
        // Only the first call builds the path; later calls from any thread return the same one.
        if (boot == null) {
            List<FileObject> roots = new ArrayList<>();
            // The jrt file system of the running JDK has one directory per module under modules.
            try (DirectoryStream<Path> modules = Files.newDirectoryStream(FileSystems.getFileSystem(URI.create("jrt:/")).getPath("modules"))) {
                // Each build makes a new memory file system; its root is kept in top.
                top = FileUtil.createMemoryFileSystem().getRoot();
                for (Path module : modules) {
                    // The folder is named after the module, for example java.base; the attribute
                    // keyed by the name of the Path class points at the module's real directory.
                    FileObject root = top.createFolder(module.getFileName().toString());
                    root.setAttribute(Path.class.getName(), module);
                    roots.add(root);
                }
            } catch (IOException e) {
                // Rethrown unchecked; boot stays null, so the next query tries again.
                throw new UncheckedIOException(e);
            }
            boot = ClassPathSupport.createClassPath(roots.toArray(new FileObject[0]));
        }
        return boot;
    }
}
