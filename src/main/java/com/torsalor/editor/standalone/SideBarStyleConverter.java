/*
 * Maps the sidebar setting to an optional replacement sidebar factory.
 */
package com.torsalor.editor.standalone;

import com.torsalor.editor.standalone.api.settings.SideBarStyle;

import org.netbeans.editor.SideBarFactory;

/**
 * Turns a SideBarStyle into the factory of the sidebar that replaces the glyph gutter (null keeps
 * the glyph gutter).
 */
public final class SideBarStyleConverter {
    private SideBarStyleConverter() {
    }

    public static SideBarFactory convert(SideBarStyle style) {
        // Only NARROW gives a factory, a new EmptySidebar on each call; GLYPH_GUTTER and a null
        // style both give null.
        return style == SideBarStyle.NARROW ? new EmptySidebar() : null;
    }
}
