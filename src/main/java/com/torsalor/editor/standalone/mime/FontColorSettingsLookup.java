/*
 * Serves one FontColorSettings through an InstanceContent whose lookup always comes first in this
 * ProxyLookup; subclasses append further lookups with setOtherLookups. storeFontColorSettings
 * swaps the held instance by removing the current one and adding the new one, so results taken
 * from this lookup see the replacement.
 */
package com.torsalor.editor.standalone.mime;

import org.netbeans.api.editor.settings.FontColorSettings;
import org.openide.util.Lookup;
import org.openide.util.lookup.AbstractLookup;
import org.openide.util.lookup.InstanceContent;
import org.openide.util.lookup.ProxyLookup;

/**
 * A Lookup whose FontColorSettings can be replaced; listeners on its result see the new settings.
 */
public class FontColorSettingsLookup extends ProxyLookup {
    private final InstanceContent fontColors = new InstanceContent();
    private final Lookup fontColorsLookup = new AbstractLookup(fontColors);
    /**
     * Tracks the instance now in fontColors, so that storeFontColorSettings can remove exactly
     * that one before adding the next.
     */
    private FontColorSettings current;

    public FontColorSettingsLookup(FontColorSettings fcs) {
        current = fcs;
        fontColors.add(fcs);
        setLookups(fontColorsLookup);
    }

    /**
     * The font colour settings come first, the given lookups after them.
     */
    protected final void setOtherLookups(Lookup... lookups) {
        Lookup[] all = new Lookup[lookups.length + 1];
        // For example, two given lookups make a three-element array, with fontColorsLookup at
        // index 0 and the given ones at 1 and 2. The whole set replaces the earlier delegates.
        all[0] = fontColorsLookup;
        System.arraycopy(lookups, 0, all, 1, lookups.length);
        setLookups(all);
    }

    public void storeFontColorSettings(FontColorSettings fcs) {
        fontColors.remove(current);
        current = fcs;
        fontColors.add(fcs);
    }
}
