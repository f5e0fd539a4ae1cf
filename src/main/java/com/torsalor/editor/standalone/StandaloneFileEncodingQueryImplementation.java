package com.torsalor.editor.standalone;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Collection;

import org.netbeans.spi.queries.FileEncodingQueryImplementation;
import org.openide.filesystems.FileObject;
import org.openide.filesystems.FileUtil;
import org.openide.util.Exceptions;
import org.openide.util.Lookup;

/**
 * Encodings are kept as a "fileEncoding" attribute on each file object, and getEncoding reads the
 * same attribute back. A file that never had one registered yields null. A file that does not
 * exist has no file object, so nothing is registered for it and its charset is null.
 */
public class StandaloneFileEncodingQueryImplementation extends FileEncodingQueryImplementation {

    /**
     * Returns the instance registered in the default lookup. When none is registered this returns
     * null, and then getCharset returns null and registerCharset does nothing.
     */
    private static StandaloneFileEncodingQueryImplementation findInstance() {
        Collection<? extends FileEncodingQueryImplementation> all = Lookup.getDefault().lookupAll(FileEncodingQueryImplementation.class);
        for (FileEncodingQueryImplementation fileEncodingQueryImplementation : all) {
            if (fileEncodingQueryImplementation instanceof StandaloneFileEncodingQueryImplementation) {
                return (StandaloneFileEncodingQueryImplementation) fileEncodingQueryImplementation;
            }
        }
        return null;
    }

    public static Charset getCharset(File fileName) {
        StandaloneFileEncodingQueryImplementation instance = findInstance() ;
        if (instance != null) {
            FileObject fo = FileUtil.toFileObject(fileName);
            return fo == null ? null : instance.getEncoding(fo);
        } else {
            return null;
        }

    }

    public static void registerCharset(File f, Charset encoding) {
        StandaloneFileEncodingQueryImplementation instance = findInstance() ;
        if (instance != null) {
            try {
                FileObject fo = FileUtil.toFileObject(f);
                // Stored under the same key that getEncoding reads.
                if (fo != null) {
                    fo.setAttribute("fileEncoding", encoding);
                }
            } catch (IOException e) {
                Exceptions.printStackTrace(e);
            }
        }

    }

    public Charset getEncoding(FileObject fileobject) {
        return (Charset) fileobject.getAttribute("fileEncoding");
    }

}
