package com.torsalor.editor.standalone.api.charset;

import com.torsalor.editor.standalone.StandaloneFileEncodingQueryImplementation;

import java.io.File;
import java.nio.charset.Charset;

/**
 * Static facade over StandaloneFileEncodingQueryImplementation; it cannot be instantiated.
 */
public final class CharsetManager {
    private CharsetManager() {}

    /**
     * This method can be used to change the charset of a file. However, the new encoding is
     * not saved to the file. You also need to reopen the file to see the new encoding
     * in effect.
     * @param file
     * @param charSet
     */
    public static void registerCharset(File file, Charset charSet) {
        StandaloneFileEncodingQueryImplementation.registerCharset(file, charSet);
    }


    /**
     *
     * @param f
     * @return null if no charset registered for the file
     */
    public static Charset getCharset(File f) {
        return StandaloneFileEncodingQueryImplementation.getCharset(f);
    }


}
