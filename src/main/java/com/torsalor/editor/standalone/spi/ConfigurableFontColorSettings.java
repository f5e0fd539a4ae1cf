/*
 * Keeps one SimpleAttributeSet per colouring name for the values set here and, on reading, lays
 * these over the colourings of an optional defaults object. Token colourings come from the
 * defaults alone. Setters write through coloring(name), which creates a set on first use, and a
 * null colour removes that attribute so the default shows again. Getters read through
 * getFontColors, so they report the merged value. clone copies each attribute set, so a copy can
 * change independently while the defaults stay shared.
 */
package com.torsalor.editor.standalone.spi;

import java.awt.Color;
import java.awt.Font;
import java.awt.RenderingHints;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.swing.text.AttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

import org.netbeans.api.editor.settings.AttributesUtilities;
import org.netbeans.api.editor.settings.EditorStyleConstants;
import org.netbeans.api.editor.settings.FontColorNames;
import org.netbeans.api.editor.settings.FontColorSettings;

/**
 * The FontColorSettings of a MIME type or of one document: the colourings of the defaults, with
 * the attributes set here put over them. FontColorSettings lets only classes of the editor
 * settings storage package be made, so the class made is a subclass there.
 */
public abstract class ConfigurableFontColorSettings extends FontColorSettings implements Cloneable {
    /**
     * Names of the breakpoint colourings, used by the breakpoint getters and setters; the
     * constructor gives both a background.
     */
    public static final String BREAKPOINT = "vincaed-breakpoint";
    public static final String BREAKPOINT_CURRENTLINE = "vincaed-breakpoint-currentline";
    private static final String BRACES_MATCH = "nbeditor-bracesMatching-match";
    private static final String BRACES_MISMATCH = "nbeditor-bracesMatching-mismatch";
    private static final String CARET_INSERT = "caret-color-insert-mode";
    private static final String CARET_OVERWRITE = "caret-color-overwrite-mode";

    /**
     * May be null. Then getFontColors returns only what is set here, and getTokenFontColors
     * returns null.
     */
    private final FontColorSettings defaults;
    /**
     * Maps a colouring name to the attributes set on this object. It is not final because clone
     * replaces it with a copied map.
     */
    private HashMap<String, SimpleAttributeSet> colorings = new HashMap<String, SimpleAttributeSet>();
    private boolean antialias;
    /**
     * When false, the caret row colouring reads as empty, whatever has been set for it.
     */
    private boolean caretRowHighlighting = true;

    /**
     * Sets initial backgrounds for the breakpoint and current-line colourings. The current-line
     * foreground starts unset, so it falls back to the defaults.
     */
    protected ConfigurableFontColorSettings(FontColorSettings defaults) {
        this.defaults = defaults;
        setDebuggerBreakpointColor(new Color(0xFC, 0x9D, 0x9F));
        setDebuggerCurrentlineColor(null, new Color(0xBD, 0xE6, 0xAA));
    }

    /**
     * For example, if the defaults give a black foreground and a white background and the own set
     * gives a grey background, the composite lists own first, so the result is black on grey. With
     * no own set the defaults' set is returned as it is. With no defaults a copy of the own set is
     * returned, so callers cannot change the stored one.
     */
    public AttributeSet getFontColors(String name) {
        // This check comes first, so colours set through setCaretRowForeground or
        // setCaretRowBackground are hidden while caret row highlighting is off.
        if (FontColorNames.CARET_ROW_COLORING.equals(name) && !caretRowHighlighting)
            return SimpleAttributeSet.EMPTY;
        AttributeSet base = defaults == null ? null : defaults.getFontColors(name);
        SimpleAttributeSet own = colorings.get(name);
        if (own == null)
            return base;
        return base == null ? own.copyAttributes() : AttributesUtilities.createComposite(own, base);
    }

    public AttributeSet getTokenFontColors(String tokenName) {
        return defaults == null ? null : defaults.getTokenFontColors(tokenName);
    }

    /**
     * Gets or creates the set for a name. The map entry stays after the first write, even if a
     * later null removes its last attribute.
     */
    private SimpleAttributeSet coloring(String name) {
        SimpleAttributeSet set = colorings.get(name);
        if (set == null)
            colorings.put(name, set = new SimpleAttributeSet());
        return set;
    }

    /**
     * A null colour removes only the given key and leaves the colouring's other attributes in
     * place.
     */
    private void setColor(String name, Object key, Color color) {
        if (color == null)
            coloring(name).removeAttribute(key);
        else
            coloring(name).addAttribute(key, color);
    }

    /**
     * Reads the merged view, so an unset colour falls back to the defaults. The cast requires any
     * attribute under key to be a Color.
     */
    private Color getColor(String name, Object key) {
        AttributeSet set = getFontColors(name);
        return set == null ? null : (Color) set.getAttribute(key);
    }

    /**
     * Either argument may be null, so that side falls back to the default.
     */
    public void setHighlightSearchColor(Color foreground, Color background) {
        setColor(FontColorNames.HIGHLIGHT_SEARCH_COLORING, StyleConstants.Foreground, foreground);
        setColor(FontColorNames.HIGHLIGHT_SEARCH_COLORING, StyleConstants.Background, background);
    }

    public void setDebuggerBreakpointColor(Color color) {
        setColor(BREAKPOINT, StyleConstants.Background, color);
    }

    public Color getDebuggerBreakpointColor() {
        return getColor(BREAKPOINT, StyleConstants.Background);
    }

    public void setDebuggerCurrentlineColor(Color foreground, Color background) {
        setColor(BREAKPOINT_CURRENTLINE, StyleConstants.Foreground, foreground);
        setColor(BREAKPOINT_CURRENTLINE, StyleConstants.Background, background);
    }

    public Color getDebuggerCurrentlineColorForeground() {
        return getColor(BREAKPOINT_CURRENTLINE, StyleConstants.Foreground);
    }

    public Color getDebuggerCurrentlineColorBackground() {
        return getColor(BREAKPOINT_CURRENTLINE, StyleConstants.Background);
    }

    public void setBracesMatchColor(Color color) {
        setColor(BRACES_MATCH, StyleConstants.Background, color);
    }

    public void setBracesMismatchColor(Color color) {
        setColor(BRACES_MISMATCH, StyleConstants.Background, color);
    }

    public Color getBracesMatchColor() {
        return getColor(BRACES_MATCH, StyleConstants.Background);
    }

    public Color getBracesMismatchColor() {
        return getColor(BRACES_MISMATCH, StyleConstants.Background);
    }

    /**
     * Replaces the rendering hints of the default colouring with a one-entry map that turns text
     * antialiasing on or off. The flag is also kept for isAntialias.
     */
    public void setAntialias(boolean antialias) {
        this.antialias = antialias;
        coloring(FontColorNames.DEFAULT_COLORING).addAttribute(EditorStyleConstants.RenderingHints, Collections.singletonMap(
                RenderingHints.KEY_TEXT_ANTIALIASING, antialias ? RenderingHints.VALUE_TEXT_ANTIALIAS_ON : RenderingHints.VALUE_TEXT_ANTIALIAS_OFF));
    }

    public boolean isAntialias() {
        return antialias;
    }

    /**
     * Writes family, size, bold and italic into the default colouring, overwriting earlier font
     * values; font must not be null.
     */
    public void setEditorFont(Font font) {
        SimpleAttributeSet set = coloring(FontColorNames.DEFAULT_COLORING);
        set.addAttribute(StyleConstants.FontFamily, font.getFamily());
        set.addAttribute(StyleConstants.FontSize, font.getSize());
        set.addAttribute(StyleConstants.Bold, font.isBold());
        set.addAttribute(StyleConstants.Italic, font.isItalic());
    }

    public void setTextLimitLineColor(Color color) {
        setColor(FontColorNames.TEXT_LIMIT_LINE_COLORING, StyleConstants.Foreground, color);
    }

    public Color getEditorBackground() {
        return getColor(FontColorNames.DEFAULT_COLORING, StyleConstants.Background);
    }

    public void setEditorBackground(Color color) {
        setColor(FontColorNames.DEFAULT_COLORING, StyleConstants.Background, color);
    }

    public Color getEditorForeground() {
        return getColor(FontColorNames.DEFAULT_COLORING, StyleConstants.Foreground);
    }

    public void setEditorForeground(Color color) {
        setColor(FontColorNames.DEFAULT_COLORING, StyleConstants.Foreground, color);
    }

    public void setSelectionForeground(Color color) {
        setColor(FontColorNames.SELECTION_COLORING, StyleConstants.Foreground, color);
    }

    public void setSelectionBackground(Color color) {
        setColor(FontColorNames.SELECTION_COLORING, StyleConstants.Background, color);
    }

    public void setCaretRowForeground(Color color) {
        setColor(FontColorNames.CARET_ROW_COLORING, StyleConstants.Foreground, color);
    }

    public void setCaretRowBackground(Color color) {
        setColor(FontColorNames.CARET_ROW_COLORING, StyleConstants.Background, color);
    }

    /**
     * Nothing is rebuilt here; the flag is read on each getFontColors call for the caret row.
     */
    public void setCaretRowHighlighting(boolean enabled) {
        caretRowHighlighting = enabled;
    }

    /**
     * Cursor colours are the foregrounds of the insert-mode and overwrite-mode caret colourings.
     */
    public void setCursorColor(Color color) {
        setColor(CARET_INSERT, StyleConstants.Foreground, color);
    }

    public void setCursorOverwriteColor(Color color) {
        setColor(CARET_OVERWRITE, StyleConstants.Foreground, color);
    }

    @Override
    public Object clone() {
        try {
            ConfigurableFontColorSettings copy = (ConfigurableFontColorSettings) super.clone();
            copy.colorings = new HashMap<String, SimpleAttributeSet>();
            for (Map.Entry<String, SimpleAttributeSet> e : colorings.entrySet())
                copy.colorings.put(e.getKey(), new SimpleAttributeSet(e.getValue()));
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }
}
