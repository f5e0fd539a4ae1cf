package com.torsalor.editor.standalone;

import org.netbeans.api.lexer.Language;

/**
 * Finds the lexer language of a MIME type; PaneFactory installs the instance.
 */
public abstract class o {
    public static o a;

    public abstract Language a(String mime);
}
