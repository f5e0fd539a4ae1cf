/*
 * Provides the project's code-template settings for one MIME path; the constructor only passes the
 * path on to StandaloneCodeTemplates.
 */
package org.netbeans.lib.editor.codetemplates;

import com.torsalor.editor.standalone.StandaloneCodeTemplates;

import org.netbeans.api.editor.mimelookup.MimePath;

/**
 * The code templates that the project makes: CodeTemplateSettings refuses to be made for classes
 * outside this package.
 */
public final class StandaloneCodeTemplateSettings extends StandaloneCodeTemplates {
    public StandaloneCodeTemplateSettings(MimePath mimePath) {
        super(mimePath);
    }
}
