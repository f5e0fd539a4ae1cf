/*
 * Merges the storage's key bindings with the project's own bindings into a fresh list on every
 * getKeyBindings call.
 */
package org.netbeans.modules.editor.settings.storage;

import java.util.ArrayList;
import java.util.List;

import javax.swing.KeyStroke;

import org.netbeans.api.editor.settings.KeyBindingSettings;
import org.netbeans.api.editor.settings.MultiKeyBinding;

/**
 * The key bindings of a MIME type: those of the settings storage, then the ones given to
 * EditorPreferences.setKeyBindings, which win for the same keys. KeyBindingSettings refuses to be
 * made for classes outside this package.
 */
public final class StandaloneKeyBindingSettings extends KeyBindingSettings {
    private final KeyBindingSettings defaults;
    /**
     * Bindings from the old editor library; the list is stored, not copied, so later changes to it
     * appear on the next getKeyBindings call.
     */
    private final List<org.netbeans.editor.MultiKeyBinding> own;

    public StandaloneKeyBindingSettings(KeyBindingSettings defaults, List<org.netbeans.editor.MultiKeyBinding> own) {
        this.defaults = defaults;
        this.own = own;
    }

    public List<MultiKeyBinding> getKeyBindings() {
        List<MultiKeyBinding> bindings = new ArrayList<MultiKeyBinding>();
        // A null defaults object leaves only the own bindings in the list.
        if (defaults != null)
            bindings.addAll(defaults.getKeyBindings());
        // Own bindings are appended after the defaults; a binding with no key sequence is wrapped
        // as a one-key sequence made from its single key.
        for (org.netbeans.editor.MultiKeyBinding b : own)
            bindings.add(new MultiKeyBinding(b.keys != null ? b.keys : new KeyStroke[] { b.key }, b.actionName));
        return bindings;
    }
}
