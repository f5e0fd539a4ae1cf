/*
 * Setting for the left margin of the editor; SideBarStyleConverter turns only NARROW into a
 * replacement sidebar.
 */
package com.torsalor.editor.standalone.api.settings;

/**
 * What stands at the left of the text: the glyph gutter (line numbers and annotation glyphs) or a
 * narrow blank strip.
 */
public enum SideBarStyle {
    GLYPH_GUTTER,
    NARROW;
}
