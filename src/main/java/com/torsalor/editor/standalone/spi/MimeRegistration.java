package com.torsalor.editor.standalone.spi;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;

import org.netbeans.api.lexer.Language;
import org.netbeans.editor.BaseKit;
import org.netbeans.modules.csl.core.GsfParserFactory;
import org.netbeans.modules.parsing.spi.ParserFactory;
import org.openide.filesystems.FileObject;
import org.openide.filesystems.FileUtil;

/**
 * Class for lazy instantiation of Language. Each subclass describes single Language.
 */
public abstract class MimeRegistration {
    private String mime;
    private String[] extensions;

    public MimeRegistration(String mime, String[] extensions) {
        this.mime = mime;
        if (extensions != null) {
            // Copied so later changes to the caller's array do not alter matching.
            this.extensions = Arrays.copyOf(extensions, extensions.length);
        } else {
            this.extensions = null;
        }
    }

    /**
     * Determines whether MIME type represented by this Language
     * should be used for file.
     */
    public boolean matches(File file) {
        return matches(file.getAbsolutePath());
    }

    /**
     * Determines whether MIME type represented by this Language
     * should be used for path. Without extensions every path matches.
     */
    public boolean matches(String path) {
        // Null accepts every path, while an empty array accepts none.
        if (extensions == null) {
            return true;
        }
        for (String extension : extensions) {
            // Only the path is lowercased, so extensions must be given in lower case to ever
            // match; "Query.SQL" matches "sql".
            if (path.toLowerCase().endsWith(extension)) {
                return true;
            }
        }
        return false;
    }

    public Iterable<?> getCustomMimeLookupObjects() {
        return Collections.emptyList();
    }

    public String getMIME() {
        return mime;
    }

    /**
     * Creates new instance of BaseKit
     */
    public abstract BaseKit makeKit();

    /**
     * Creates new instance of Language that describes MIME type.
     */
    public abstract Language getLanguage();

    /**
     * The CSL parser factory of a MIME type; the factory takes the MIME type from the folder of
     * its registration file.
     */
    protected static ParserFactory gsfParserFactory(String mime) {
        return GsfParserFactory.create(registrationFile(mime));
    }

    /**
     * A registration file in the MIME type's Editors folder, from which CSL factories read the
     * MIME type.
     */
    protected static FileObject registrationFile(String mime) {
        try {
            return FileUtil.createData(FileUtil.createMemoryFileSystem().getRoot(), "Editors/" + mime + "/parser.instance");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
