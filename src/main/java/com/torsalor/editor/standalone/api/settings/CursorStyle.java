/*
 * Enumerates caret styles, each tied to a style name string, and maps a name back to its constant.
 */
package com.torsalor.editor.standalone.api.settings;

/**
 * Represents cursor style variants
 */
public enum CursorStyle {
    THIN("thin-line-caret"),
    THICK("thick-line-caret"),
    LINE("line-caret"),
    BLOCK("block-caret");

    private String style;

    private CursorStyle(String style) {
        this.style = style;
    }

    public final String getStyle() {
        return this.style;
    }

    /**
     * Matches the style name exactly and case-sensitively; an unknown name or null gives null.
     */
    public static CursorStyle styleOf(String styleName) {
        for(CursorStyle style: values())
            if(style.getStyle().equals(styleName))
                return style;
        return null;
    }
}
