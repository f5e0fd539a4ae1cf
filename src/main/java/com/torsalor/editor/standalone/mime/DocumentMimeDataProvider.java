/*
 * Gives every MIME path the same per-document Lookup, built once in the constructor from the font
 * colour settings registered for the document's MIME type. A ConfigurableFontColorSettings is
 * cloned, and the clone copies each attribute set, so changes made for this document stay off the
 * shared instance. Any other settings are wrapped in a StandaloneFontColorSettings.
 */
package com.torsalor.editor.standalone.mime;

import com.torsalor.editor.standalone.spi.ConfigurableFontColorSettings;

import org.netbeans.api.editor.mimelookup.MimeLookup;
import org.netbeans.api.editor.mimelookup.MimePath;
import org.netbeans.api.editor.settings.FontColorSettings;
import org.netbeans.modules.editor.settings.storage.StandaloneFontColorSettings;
import org.netbeans.spi.editor.mimelookup.MimeDataProvider;
import org.openide.util.Lookup;

/**
 * The MimeDataProvider of one document: its own font colour settings, starting from those of its
 * MIME type.
 */
public class DocumentMimeDataProvider implements MimeDataProvider {
    private final FontColorSettingsLookup lookup;

    public DocumentMimeDataProvider(String mimeType) {
        MimePath mimePath = MimePath.parse(mimeType);
        FontColorSettings fcs = MimeLookup.getLookup(mimePath).lookup(FontColorSettings.class);
        lookup = new FontColorSettingsLookup(fcs instanceof ConfigurableFontColorSettings
                ? (FontColorSettings) ((ConfigurableFontColorSettings) fcs).clone() : new StandaloneFontColorSettings(fcs));
    }

    public Lookup getLookup(MimePath mimePath) {
        return lookup;
    }
}
