/*
 * Maps a MIME type to its lexer Language through one static instance that can be replaced.
 */
package com.torsalor.editor.standalone;

import org.netbeans.api.lexer.Language;

/**
 * Finds the lexer language of a MIME type; PaneFactory installs the instance.
 */
public abstract class LanguageFinder {
    /**
     * Null until something assigns it, and callers read it directly, so it must be set before the
     * first lookup.
     */
    public static LanguageFinder instance;

    public abstract Language find(String mime);
}
