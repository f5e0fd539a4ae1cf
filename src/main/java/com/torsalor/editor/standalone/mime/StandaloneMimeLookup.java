/*
 * Abstract base that holds the font colour settings through FontColorSettingsLookup and declares
 * the switches a MIME lookup must accept. Implementations apply the switches to their contents,
 * and refresh rebuilds those contents from the current switch values.
 */
package com.torsalor.editor.standalone.mime;

import org.netbeans.api.editor.settings.FontColorSettings;
import org.netbeans.editor.SideBarFactory;

/**
 * The Lookup of a MIME type that PaneFactory supports, with the switches that EditorPreferences
 * sets on it.
 */
public abstract class StandaloneMimeLookup extends FontColorSettingsLookup {

    protected StandaloneMimeLookup(FontColorSettings fcs) {
        super(fcs);
    }

    public abstract void setCompletionEnabled(boolean enabled);

    public abstract void setDiffMarks(boolean enabled);

    public abstract void setBracesMatching(boolean enabled);

    /**
     * @param gutter the factory of the sidebar shown instead of the glyph gutter, or null for the
     * glyph gutter
     */
    public abstract void setSideBarStyle(SideBarFactory gutter);

    /**
     * Rebuilds what the switches and the preferences decide, such as the sidebars.
     */
    public abstract void refresh();
}
