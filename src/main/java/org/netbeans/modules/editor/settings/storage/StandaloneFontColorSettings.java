/*
 * Subclass of ConfigurableFontColorSettings that takes the default colour settings and hands them,
 * unchanged, to its superclass.
 */
package org.netbeans.modules.editor.settings.storage;

import com.torsalor.editor.standalone.spi.ConfigurableFontColorSettings;

import org.netbeans.api.editor.settings.FontColorSettings;

/**
 * The font colour settings that the project makes: FontColorSettings refuses to be made for
 * classes outside this package.
 */
public final class StandaloneFontColorSettings extends ConfigurableFontColorSettings {
    public StandaloneFontColorSettings(FontColorSettings defaults) {
        super(defaults);
    }
}
