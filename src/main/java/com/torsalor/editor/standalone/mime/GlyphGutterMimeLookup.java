/*
 * Adds to the standalone MIME lookup an abstract hook for the glyph gutter actions; the font
 * colour settings are passed straight to the superclass.
 */
package com.torsalor.editor.standalone.mime;

import java.util.List;

import javax.swing.Action;

import org.netbeans.api.editor.settings.FontColorSettings;

/**
 * A MIME Lookup that takes the actions run by a click in the glyph gutter.
 */
public abstract class GlyphGutterMimeLookup extends StandaloneMimeLookup {

    protected GlyphGutterMimeLookup(FontColorSettings fcs) {
        super(fcs);
    }

    public abstract void setGlyphGutterActions(List<Action> glyphGutterActions);
}
