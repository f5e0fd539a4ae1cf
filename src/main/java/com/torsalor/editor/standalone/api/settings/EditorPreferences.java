/*
 * Gathers editor settings behind static calls keyed by MIME type, document or text component, and
 * routes each to the store that holds it. Per-mime preference keys go through withPreferences to
 * the mime lookup's Preferences node. Colours and fonts go through withFontColorSettings, which
 * edits a configurable font-colour object and can store a clone of it back. Abbreviations go
 * through withCodeTemplates. Flags kept in the static maps here take effect through refreshMime,
 * and document-scoped completion settings live in a Preferences node kept as a document property.
 */
package com.torsalor.editor.standalone.api.settings;

import com.torsalor.editor.standalone.SideBarStyleConverter;
import com.torsalor.editor.standalone.StandaloneCodeTemplates;
import com.torsalor.editor.standalone.api.PaneFactory;
import com.torsalor.editor.standalone.lisp.Action;
import com.torsalor.editor.standalone.lisp.Func;
import com.torsalor.editor.standalone.mime.DocumentMimeDataProvider;
import com.torsalor.editor.standalone.mime.FontColorSettingsLookup;
import com.torsalor.editor.standalone.mime.StandaloneMimeDataProvider;
import com.torsalor.editor.standalone.mime.StandaloneMimeLookup;
import com.torsalor.editor.standalone.spi.ConfigurableFontColorSettings;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.prefs.AbstractPreferences;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.swing.JLabel;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.text.AttributeSet;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;
import javax.swing.text.PlainDocument;
import javax.swing.text.StyleConstants;

import org.netbeans.api.editor.EditorRegistry;
import org.netbeans.api.editor.mimelookup.MimePath;
import org.netbeans.api.editor.settings.CodeTemplateSettings;
import org.netbeans.api.editor.settings.FontColorNames;
import org.netbeans.api.editor.settings.FontColorSettings;
import org.netbeans.editor.Acceptor;
import org.netbeans.editor.AnnotationType;
import org.netbeans.editor.AnnotationTypes;
import org.netbeans.editor.MultiKeyBinding;
import org.netbeans.lib.editor.util.swing.DocumentUtilities;
import org.netbeans.modules.editor.lib.SettingsConversions;
import org.netbeans.modules.editor.lib2.RectangularSelectionUtils;
import org.netbeans.spi.editor.mimelookup.MimeDataProvider;
import org.openide.util.Lookup;

@SuppressWarnings("unchecked")
public final class EditorPreferences {

    /**
     * Every member is static, so the class is never instantiated; its state is the static maps
     * below, shared by all callers and not synchronized.
     */
    private EditorPreferences() {
        // NOOP
    }

    /**
     * Global rather than per mime: read by isHtmlNavigationBar and changed only through
     * setHtmlNavigationBar, which refreshes just the text/html lookup.
     */
    private static boolean htmlNavigationBar = false;
    /**
     * Per-mime diff sidebar flag; isDiffSidebar treats a missing entry as true and writes that
     * true into the map on the first read.
     */
    private static Map<String, Boolean> diffSidebar = new HashMap<String, Boolean>();
    /**
     * Per-mime diff mark flag, given the same write-on-read default by hasDiffMarks; setDiffMarks
     * also passes the flag on to the mime lookup.
     */
    private static Map<String, Boolean> diffMarks = new HashMap<String, Boolean>();
    /**
     * Per-mime annotation bar flag; a missing entry reads as true without being written, and a
     * null mime reads as false.
     */
    private static Map<String, Boolean> annotationBarVisible = new HashMap<String, Boolean>();
    /**
     * Key bindings per mime, held as the caller's own list object; getKeyBindings gives null for a
     * mime that was never set.
     */
    private static Map<String, ArrayList<MultiKeyBinding>> keyBindings = new HashMap<String, ArrayList<MultiKeyBinding>>();
    /**
     * Line separator per mime; clearing stores a null value, so a read gives null both for a
     * cleared mime and for one never set.
     */
    private static Map<String, String> documentWriteLineSeparators = new HashMap<String, String>();
    /**
     * Per-mime folding flag, read with the same defaults as the annotation bar: a null mime is
     * false and a missing entry is true.
     */
    private static Map<String, Boolean> foldingEnabled = new HashMap<String, Boolean>();
    /**
     * Per-mime completion flag; the mime setter also forwards it to a StandaloneMimeLookup, while
     * isCompletionEnabled reads only this map.
     */
    private static Map<String, Boolean> completionEnabled = new HashMap<String, Boolean>();

    /**
     * Setting "__EndOfLine__" to null drops whatever line-end value the document carried, rather
     * than storing another one in its place.
     */
    public static void clearCRLF(final JTextComponent tc) {
        final Document doc = tc.getDocument();
        doc.putProperty("__EndOfLine__", null);
    }

    public static void setBreaklineSpecial(final String mimeType, final boolean value) {
        // The callback is an Action, which the helper accepts where a Func is expected, and the
        // setter ignores the result. When the mime has no lookup or no node, withPreferences
        // returns before the callback runs, so nothing is stored.
        withPreferences(mimeType, new Action<Preferences>() {
            @Override
            public final void call(final Preferences arg) {
                arg.putBoolean("completion-line-break-special-vincaed", value);
            }
        });

    }

    /**
     * An unset key reads as true, so the flag is on for a mime until a caller stores false.
     */
    public static boolean isBreaklineSpecial(final String mimeType) {
        return withPreferences(mimeType, new Func<Preferences, Boolean>() {
            @Override
            public final Boolean fcall(final Preferences arg) {
                return arg.getBoolean("completion-line-break-special-vincaed", true);
            }
        });

    }

    /**
     * Stores under "pair-characters-completion"; isInsertMatching reads the same key with true as
     * its default.
     */
    public static void setInsertMatching(final String mimeType, final boolean value) {
        withPreferences(mimeType, new Action<Preferences>() {
            @Override
            public final void call(final Preferences arg) {
                arg.putBoolean("pair-characters-completion", value);
            }
        });
    }

    public static boolean isInsertMatching(final String mimeType) {
        return withPreferences(mimeType, new Func<Preferences, Boolean>() {
            @Override
            public final Boolean fcall(final Preferences arg) {
                return arg.getBoolean("pair-characters-completion", true);
            }
        });
    }

    /**
     * Installs the node that the Document-based completion setters use. After this,
     * withDocumentPreferences finds it under the same property key and does not create its own.
     */
    public static void setCompletionPreferences(final Document doc, final Preferences completionPreferences) {
        doc.putProperty("vincaed.completion.dedicated.settings", completionPreferences);
    }

    /**
     * Returns null both when no node was installed and when the property holds some other kind of
     * object. After any Document-based completion setter has run on a bare document, this returns
     * the in-memory node that withDocumentPreferences created.
     */
    public static Preferences getCompletionPreferences(final Document doc) {
        final Object completionPreferences = doc.getProperty("vincaed.completion.dedicated.settings");
        if (completionPreferences instanceof Preferences) {
            return (Preferences) completionPreferences;
        } else {
            return null;
        }
    }

    /**
     * Stores the flag as text, not as a Boolean: enabled false puts the string "false" under
     * "vincaed.completion".
     */
    public static void setCompletionEnabled(final Document doc, final boolean enabled) {
        doc.putProperty("vincaed.completion", "" + enabled);
    }

    /**
     * The map entry is written first, so isCompletionEnabled reflects the call even when the mime
     * has no StandaloneMimeLookup and the forwarding below is skipped.
     */
    public static void setCompletionEnabled(final String mimeType, final boolean enabled) {
        completionEnabled.put(mimeType, enabled);

        final MimeDataProvider provider = Lookup.getDefault().lookup(MimeDataProvider.class);
        final Lookup l = provider.getLookup(MimePath.get(mimeType));
        if (l == null) {
            return;
        }
        if (!(l instanceof StandaloneMimeLookup)) {
            return;
        }
        final StandaloneMimeLookup sml = (StandaloneMimeLookup) l;
        sml.setCompletionEnabled(enabled);
    }

    /**
     * A null mime reads as false; a mime that was never set reads as true.
     */
    public static boolean isCompletionEnabled(final String mimeType) {
        if (mimeType == null) {
            return false;
        }
        final Boolean value = completionEnabled.get(mimeType);
        if (value == null) {
            return true;
        }
        return value;
    }

    /**
     * Only the map changes here; refreshMime then asks the mime's lookup to refresh so that the
     * new flag can reach its editors.
     */
    public static void setFoldingEnabled(final String mimeType, final boolean enabled) {
        foldingEnabled.put(mimeType, enabled);
        refreshMime(mimeType);
    }

    public static boolean isFoldingEnabled(final String mimeType) {
        if (mimeType == null) {
            return false;
        }
        final Boolean value = foldingEnabled.get(mimeType);
        if (value == null) {
            return true;
        }
        return value;
    }

    /**
     * Passes store true, so after the colours change, a clone of the settings is stored into the
     * lookup.
     */
    public static void setHighlightSearchColor(final String mimeType,
            final Color forecolor, final Color backcolor) {
        withFontColorSettings(mimeType, true, new Action<ConfigurableFontColorSettings>() {
            @Override
            public void call(final ConfigurableFontColorSettings arg) {
                arg.setHighlightSearchColor(forecolor, backcolor);
            }

        });
    }

    /**
     * Changes the "breakpoint" annotation type in the global registry, so the colour applies to
     * every mime at once, unlike the per-mime colour setters.
     */
    public static void setDebuggerBreakpointErrorStripeColor(final Color color) {
        AnnotationType breakpointType = AnnotationTypes.getTypes().getType("breakpoint");
        breakpointType.setCustomSidebarColor(color);
    }

    /**
     * Like the other colour setters, this does nothing when the mime has no lookup or when its
     * settings are not configurable.
     */
    public static void setDebuggerBreakpointColor(final String mimeType,
            final Color color) {
        withFontColorSettings(mimeType, true, new Action<ConfigurableFontColorSettings>() {

            @Override
            public void call(final ConfigurableFontColorSettings arg) {
                arg.setDebuggerBreakpointColor(color);
            }
        });
    }

    /**
     * Even this read passes store true, so each call also stores a fresh clone of the settings.
     * Null comes back when the settings are not configurable.
     */
    public static Color getDebuggerBreakpointColor(final String mimeType) {
        return withFontColorSettings(mimeType, true, new Func<ConfigurableFontColorSettings, Color>() {
            @Override
            public Color fcall(final ConfigurableFontColorSettings arg) {
                return arg.getDebuggerBreakpointColor();
            }

        });
    }

    /**
     * Passes null as the background, so only the foreground part of the current-line colouring is
     * given.
     */
    @Deprecated
    public static void setDebuggerCurrentlineColor(final String mimeType,
            final Color color) {
        withFontColorSettings(mimeType, true, new Action<ConfigurableFontColorSettings>() {
            @Override
            public void call(final ConfigurableFontColorSettings arg) {
                arg.setDebuggerCurrentlineColor(color, null);
            }

        });
    }

    /**
     * Like the breakpoint variant, this edits the global "breakpoint-current-line" annotation type
     * rather than any one mime's settings.
     */
    public static void setDebuggerCurrentlineErrorStripeColor(final Color color) {
        AnnotationType currentLineType = AnnotationTypes.getTypes().getType("breakpoint-current-line");
        currentLineType.setCustomSidebarColor(color);
    }

    /**
     * Sets both parts in one call on the settings object, so a single clone is stored for the
     * pair.
     */
    public static void setDebuggerCurrentlineColors(final String mimeType,
            final Color foreground, final Color background) {
        withFontColorSettings(mimeType, true, new Action<ConfigurableFontColorSettings>() {
            @Override
            public void call(final ConfigurableFontColorSettings arg) {
                arg.setDebuggerCurrentlineColor(foreground, background);
            }

        });
    }

    /**
     * Foreground and background are read by separate calls, and each read also stores a clone.
     */
    public static Color getDebuggerCurrentlineColorForeground(final String mimeType) {
        return withFontColorSettings(mimeType, true, new Func<ConfigurableFontColorSettings, Color>() {
            @Override
            public Color fcall(final ConfigurableFontColorSettings arg) {
                return arg.getDebuggerCurrentlineColorForeground();
            }

        });
    }

    public static Color getDebuggerCurrentlineColorBackground(final String mimeType) {
        return withFontColorSettings(mimeType, true, new Func<ConfigurableFontColorSettings, Color>() {
            @Override
            public Color fcall(final ConfigurableFontColorSettings arg) {
                return arg.getDebuggerCurrentlineColorBackground();
            }

        });
    }

    public static void setBracesMatchColor(final String mimeType, final Color color) {
        withFontColorSettings(mimeType, true, new Action<ConfigurableFontColorSettings>() {
            @Override
            public void call(final ConfigurableFontColorSettings arg) {
                arg.setBracesMatchColor(color);
            }
        });
    }

    public static void setBracesMismatchColor(final String mimeType, final Color color) {
        withFontColorSettings(mimeType, true, new Action<ConfigurableFontColorSettings>() {
            @Override
            public void call(final ConfigurableFontColorSettings arg) {
                arg.setBracesMismatchColor(color);
            }
        });
    }

    /**
     * Reads go through the same store-true path as the setters, so they also store a clone.
     */
    public static Color getBracesMatchColor(final String mimeType) {
        return withFontColorSettings(mimeType, true, new Func<ConfigurableFontColorSettings, Color>() {
            @Override
            public Color fcall(final ConfigurableFontColorSettings arg) {
                return arg.getBracesMatchColor();
            }
        });
    }

    public static Color getBracesMismatchColor(final String mimeType) {
        return withFontColorSettings(mimeType, true, new Func<ConfigurableFontColorSettings, Color>() {
            @Override
            public Color fcall(final ConfigurableFontColorSettings arg) {
                return arg.getBracesMismatchColor();
            }
        });
    }

    /**
     * Returns the list object put by setKeyBindings, not a copy. Changing that list changes what
     * the map holds, without any refresh.
     */
    public static ArrayList<MultiKeyBinding> getKeyBindings(final String mimeType) {
        return keyBindings.get(mimeType);
    }

    public static String getDocumentWriteLineSeparator(final String mimeType) {
        return documentWriteLineSeparators.get(mimeType);
    }

    public static void setDocumentWriteLineSeparator(final String mimeType,
            final String ls) {
        documentWriteLineSeparators.put(mimeType, ls);
    }

    /**
     * Leaves the key in the map with a null value rather than removing it; readers cannot tell the
     * two cases apart.
     */
    public static void clearDocumentWriteLineSeparator(final String mimeType) {
        documentWriteLineSeparators.put(mimeType, null);
    }

    /**
     * Splits the comma-joined list written by setPopupActions. An unset key yields a one-element
     * array holding an empty string, because "".split(",") returns [""]; an empty array stored
     * earlier reads back the same way.
     */
    public static String[] getPopupActions(final String mimeType) {
        return withPreferences(mimeType, new Func<Preferences, String[]>() {
            @Override
            public final String[] fcall(final Preferences arg) {
                return arg.get("popup-menu-action-name-list", "").split(",");
            }
        });
    }

    /**
     * Each element becomes its String.valueOf text, so a null element is stored as "null" and any
     * other object by its toString.
     */
    public static void setPopupActions(final String mimeType, final Object[] actions) {
        final String[] names = new String[actions.length];
        for (int i = 0; i < actions.length; i++) {
            names[i] = String.valueOf(actions[i]);
        }
        setPopupActions(mimeType, names);
    }

    /**
     * Joins the names with commas and no spaces, so {"cut", "copy"} is stored as "cut,copy". A
     * name that itself contains a comma reads back from getPopupActions as two entries.
     */
    public static void setPopupActions(final String mimeType, final String[] strings) {
        withPreferences(mimeType, new Action<Preferences>() {
            public void call(final Preferences arg) {
                final StringBuilder sb = new StringBuilder();
                boolean first = true;
                for (String name : strings) {
                    if (!first) {
                        sb.append(",");
                    } else {
                        first = false;
                    }
                    sb.append(name);
                }
                arg.put("popup-menu-action-name-list", sb.toString());
            }
        });
    }

    public static void setPopupEnabled(final String mimeType, final boolean enabled) {
        withPreferences(mimeType, new Action<Preferences>() {
            @Override
            public void call(final Preferences arg) {
                arg.putBoolean("popup-menu-enabled", enabled);
            }
        });
    }

    /**
     * Popup menus count as enabled until false is stored for the mime.
     */
    public static boolean isPopupEnabled(final String mimeType) {
        return withPreferences(mimeType, new Func<Preferences, Boolean>() {
            @Override
            public Boolean fcall(final Preferences arg) {
                return arg.getBoolean("popup-menu-enabled", true);
            }
        });
    }

    public static boolean isAnnotationBarVisible(final String mimeType) {
        if (mimeType == null) {
            return false;
        }
        final Boolean value = annotationBarVisible.get(mimeType);
        if (value == null) {
            return true;
        }
        return value;
    }

    /**
     * Updates the map and then refreshes the mime lookup, as setFoldingEnabled does.
     */
    public static void setAnnotationBarVisible(final String mimeType, final boolean enabled) {
        annotationBarVisible.put(mimeType, enabled);
        refreshMime(mimeType);
    }

    public static void setAntialias(final String mimeType, final boolean antialias) {
        withFontColorSettings(mimeType, true, new Action<ConfigurableFontColorSettings>() {
            @Override
            public void call(final ConfigurableFontColorSettings arg) {
                arg.setAntialias(antialias);
            }
        });
    }

    /**
     * Passes store false, so reading the flag does not store a clone back, unlike the colour
     * getters above.
     */
    public static boolean isAntialias(final String mimeType) {
        return withFontColorSettings(mimeType, false, new Func<ConfigurableFontColorSettings, Boolean>() {
            @Override
            public Boolean fcall(final ConfigurableFontColorSettings arg) {
                return arg.isAntialias();
            }
        });
    }

    /**
     * Writes into the document's own completion node, not the mime's node; that node is created
     * and attached to the document on first use.
     */
    public static void setCompletionAutoPopup(final Document doc, final boolean enabled) {
        withDocumentPreferences(doc, new Action<Preferences>() {
            @Override
            public final void call(final Preferences arg) {
                arg.putBoolean("completion-auto-popup", enabled);
            }
        });
    }

    /**
     * The mime-wide counterpart writes the same key into the mime's Preferences node.
     */
    public static void setCompletionAutoPopup(final String mimeType, final boolean enabled) {
        withPreferences(mimeType, new Action<Preferences>() {
            @Override
            public final void call(final Preferences arg) {
                arg.putBoolean("completion-auto-popup", enabled);
            }
        });
    }

    public static void setCompletionCaseSensitive(final String mimeType, final boolean enabled) {
        withPreferences(mimeType, new Action<Preferences>() {
            @Override
            public final void call(final Preferences arg) {
                arg.putBoolean("completion-case-sensitive", enabled);
            }
        });
    }

    /**
     * Per-document, like the auto-popup setter: the value lands in the document's completion node
     * and not in the mime's node.
     */
    public static void setCompletionInstantSubstitution(final Document doc, final boolean enabled) {
        withDocumentPreferences(doc, new Action<Preferences>() {
            @Override
            public final void call(final Preferences arg) {
                arg.putBoolean("completion-instant-substitution", enabled);
            }
        });
    }

    public static void setCompletionInstantSubstitution(final String mimeType, final boolean enabled) {
        withPreferences(mimeType, new Action<Preferences>() {
            @Override
            public final void call(final Preferences arg) {
                arg.putBoolean("completion-instant-substitution", enabled);
            }
        });
    }

    public static void setCompletionNaturalSort(final String mimeType, final boolean enabled) {
        withPreferences(mimeType, new Action<Preferences>() {
            @Override
            public final void call(final Preferences arg) {
                arg.putBoolean("completion-natural-sort", enabled);
            }
        });
    }

    /**
     * Stores the size as "width,height" with each part cut to an int, so a Dimension of 400.0 by
     * 300.0 becomes "400,300".
     */
    public static void setCompletionPaneMaxSize(final Document doc, final Dimension size) {
        withDocumentPreferences(doc, new Action<Preferences>() {
            @Override
            public final void call(final Preferences arg) {
                arg.put("completion-pane-max-size",
                        "" + (int) size.getWidth() + "," + (int) size.getHeight());
            }
        });
    }

    public static void setCompletionPaneMaxSize(final String mimeType, final Dimension size) {
        withPreferences(mimeType, new Action<Preferences>() {
            @Override
            public final void call(final Preferences arg) {
                arg.put("completion-pane-max-size",
                        "" + (int) size.getWidth() + "," + (int) size.getHeight());
            }
        });
    }

    /**
     * Uses the same "width,height" encoding as the max-size setters, under
     * "completion-pane-min-size".
     */
    @Deprecated
    public static void setCompletionPaneMinSize(final Document doc, final Dimension size) {
        withDocumentPreferences(doc, new Action<Preferences>() {
            @Override
            public final void call(final Preferences arg) {
                arg.put("completion-pane-min-size",
                        "" + (int) size.getWidth() + "," + (int) size.getHeight());
            }
        });
    }

    @Deprecated
    public static void setCompletionPaneMinSize(final String mimeType, final Dimension size) {
        withPreferences(mimeType, new Action<Preferences>() {
            @Override
            public final void call(final Preferences arg) {
                arg.put("completion-pane-min-size",
                        "" + (int) size.getWidth() + "," + (int) size.getHeight());
            }
        });
    }

    /**
     * The delay goes in as an int under "completion-refresh-delay"; no unit or range is checked
     * here.
     */
    public static void setCompletionRefreshDelay(final String mimeType, final int delay) {
        withPreferences(mimeType, new Action<Preferences>() {
            @Override
            public final void call(final Preferences arg) {
                arg.putInt("completion-refresh-delay", delay);
            }
        });
    }

    public static void setCompletionAutoPopupDelay(final Document doc, final int delay) {
        withDocumentPreferences(doc, new Action<Preferences>() {
            @Override
            public final void call(final Preferences arg) {
                arg.putInt("completion-auto-popup-delay", delay);
            }
        });
    }

    public static void setCompletionAutoPopupDelay(final String mimeType, final int delay) {
        withPreferences(mimeType, new Action<Preferences>() {
            @Override
            public final void call(final Preferences arg) {
                arg.putInt("completion-auto-popup-delay", delay);
            }
        });
    }

    /**
     * Unlike isFoldingEnabled, the first read for an unknown mime puts true into the map, so later
     * reads find an entry.
     */
    public static boolean isDiffSidebar(final String mimeType) {
        if (mimeType == null) {
            return false;
        }
        if (!diffSidebar.containsKey(mimeType)) {
            diffSidebar.put(mimeType, true);
        }
        return diffSidebar.get(mimeType);
    }

    public static void setDiffSidebar(final String mimeType, final boolean enabled) {
        diffSidebar.put(mimeType, enabled);
        refreshMime(mimeType);
    }

    public static boolean isHtmlNavigationBar() {
        return htmlNavigationBar;
    }

    /**
     * Returning when the value is unchanged avoids refreshing the text/html lookup when nothing
     * changed.
     */
    public static void setHtmlNavigationBar(final boolean enabled) {
        if (htmlNavigationBar == enabled) {
            return;
        }
        htmlNavigationBar = enabled;
        refreshMime("text/html");
    }

    /**
     * Refreshes the mime's lookup only when it is a StandaloneMimeLookup. For a missing or
     * different lookup it returns silently, so the static map still holds the caller's value but
     * nothing is refreshed.
     */
    private static void refreshMime(final String mimeType) {
        final MimeDataProvider provider = Lookup.getDefault().lookup(MimeDataProvider.class);
        final Lookup l = provider.getLookup(MimePath.get(mimeType));
        if (l == null) {
            return;
        }
        if (!(l instanceof StandaloneMimeLookup)) {
            return;
        }
        final StandaloneMimeLookup sml = (StandaloneMimeLookup) l;
        sml.refresh();
    }

    /**
     * Same write-on-first-read default as isDiffSidebar.
     */
    public static boolean hasDiffMarks(final String mimeType) {
        if (mimeType == null) {
            return false;
        }
        if (!diffMarks.containsKey(mimeType)) {
            diffMarks.put(mimeType, true);
        }
        return diffMarks.get(mimeType);
    }

    /**
     * Here the lookup receives the flag itself before it is refreshed, while setDiffSidebar only
     * refreshes.
     */
    public static void setDiffMarks(final String mimeType, final boolean enabled) {
        diffMarks.put(mimeType, enabled);

        final MimeDataProvider provider = Lookup.getDefault().lookup(MimeDataProvider.class);
        final Lookup l = provider.getLookup(MimePath.get(mimeType));
        if (l == null) {
            return;
        }
        if (!(l instanceof StandaloneMimeLookup)) {
            return;
        }
        final StandaloneMimeLookup sml = (StandaloneMimeLookup) l;
        sml.setDiffMarks(enabled);
        sml.refresh();
    }

    /**
     * No map entry and no refresh: the flag goes only to a StandaloneMimeLookup, and for any other
     * kind of lookup the call has no effect.
     */
    public static void setBracesMatching(final String mimeType, final boolean enabled) {
        final MimeDataProvider provider = Lookup.getDefault().lookup(MimeDataProvider.class);
        final Lookup l = provider.getLookup(MimePath.get(mimeType));
        if (l instanceof StandaloneMimeLookup) {
            final StandaloneMimeLookup sml = (StandaloneMimeLookup) l;
            sml.setBracesMatching(enabled);
        }
    }

    public static void setEditorFont(final String mimeType, final Font font) {
        withFontColorSettings(mimeType, true, new Action<ConfigurableFontColorSettings>() {
            @Override
            public void call(final ConfigurableFontColorSettings arg) {
                arg.setEditorFont(font);
            }
        });
    }

    /**
     * The map is written before refreshMime, so the MIME lookup hands the new bindings to the kits.
     */
    public static void setKeyBindings(final String mimeType, final ArrayList<MultiKeyBinding> bindings) {
        keyBindings.put(mimeType, bindings);
        refreshMime(mimeType);
    }

    public static void setTextLimitLineColor(final String mimeType, final Color color) {
        withFontColorSettings(mimeType, true, new Action<ConfigurableFontColorSettings>() {
            @Override
            public void call(final ConfigurableFontColorSettings arg) {
                arg.setTextLimitLineColor(color);
            }
        });
    }

    /**
     * The boolean goes into the mime's node, yet the loop below touches every registered editor,
     * of any mime.
     */
    public static void setTextLimitLine(final String mimeType, final boolean visible) {
        withPreferences(mimeType, new Action<Preferences>() {
            @Override
            public void call(final Preferences arg) {
                arg.putBoolean("text-limit-line-visible", visible);
                @SuppressWarnings("rawtypes")
                final List components = EditorRegistry.componentList();
                for (@SuppressWarnings("rawtypes")
                Iterator it = components.iterator(); it.hasNext();) {
                    final JTextComponent jc = (JTextComponent) it.next();
                    final Document doc = jc.getDocument();
                    // Each document's "text-limit-width" property is overwritten with the empty
                    // string, whatever width it held before.
                    doc.putProperty("text-limit-width", "");
                }
            }
        });
    }

    /**
     * Stores the width in the mime's node. Then, as setTextLimitLine does, it writes the empty
     * string, not the new width, to the "text-limit-width" property of every registered document.
     */
    public static void setTextLimitLineWidth(final String mimeType, final int width) {
        withPreferences(mimeType, new Action<Preferences>() {
            @Override
            public void call(final Preferences arg) {
                arg.putInt("text-limit-width", width);
                @SuppressWarnings("rawtypes")
                final List components = EditorRegistry.componentList();
                for (@SuppressWarnings("rawtypes")
                Iterator it = components.iterator(); it.hasNext();) {
                    final JTextComponent jc = (JTextComponent) it.next();
                    final Document doc = jc.getDocument();
                    doc.putProperty("text-limit-width", "");
                }
            }
        });
    }

    /**
     * Attaches a DocumentMimeDataProvider for the component's mime to the document. The
     * Document-based colour setters look for exactly this property, so they change nothing on a
     * document that has not been through here.
     */
    public static void setDocumentLevelColors(final JTextComponent tc) {
        final Document d = tc.getDocument();
        d.putProperty(MimeDataProvider.class, new DocumentMimeDataProvider(DocumentUtilities.getMimeType(tc)));

    }

    /**
     * Store false: reading the background does not store a clone.
     */
    public static Color getEditorBackground(final String mimeType) {
        return withFontColorSettings(mimeType, false, new Func<ConfigurableFontColorSettings, Color>() {
            @Override
            public Color fcall(final ConfigurableFontColorSettings arg) {
                return arg.getEditorBackground();
            }
        });
    }

    public static void setEditorBackground(final String mimeType, final Color color) {
        withFontColorSettings(mimeType, true, new Action<ConfigurableFontColorSettings>() {
            @Override
            public void call(final ConfigurableFontColorSettings arg) {
                arg.setEditorBackground(color);
            }

        });
    }

    /**
     * Goes through the document's own provider installed by setDocumentLevelColors, so only that
     * document's colours change; without that provider the call does nothing.
     */
    public static void setEditorBackground(final Document d, final Color color) {
        withFontColorSettings(d, true, new Action<ConfigurableFontColorSettings>() {
            @Override
            public void call(final ConfigurableFontColorSettings arg) {
                arg.setEditorBackground(color);
            }

        });
    }

    public static Color getEditorForeground(final String mimeType) {
        return withFontColorSettings(mimeType, false, new Func<ConfigurableFontColorSettings, Color>() {
            @Override
            public Color fcall(final ConfigurableFontColorSettings arg) {
                return arg.getEditorForeground();
            }
        });
    }

    public static void setEditorForeground(final String mimeType, final Color color) {
        withFontColorSettings(mimeType, true, new Action<ConfigurableFontColorSettings>() {
            @Override
            public void call(final ConfigurableFontColorSettings arg) {
                arg.setEditorForeground(color);
            }

        });
    }

    /**
     * Document-scoped like the background variant; it needs setDocumentLevelColors to have run on
     * this document first.
     */
    public static void setEditorForeground(final Document d, final Color color) {
        withFontColorSettings(d, true, new Action<ConfigurableFontColorSettings>() {
            @Override
            public void call(final ConfigurableFontColorSettings arg) {
                arg.setEditorForeground(color);
            }

        });
    }

    public static void setSelectionForeground(final String mimeType, final Color color) {
        withFontColorSettings(mimeType, true, new Action<ConfigurableFontColorSettings>() {
            @Override
            public void call(final ConfigurableFontColorSettings arg) {
                arg.setSelectionForeground(color);
            }

        });
    }

    public static void setSelectionBackground(final String mimeType, final Color color) {
        withFontColorSettings(mimeType, true, new Action<ConfigurableFontColorSettings>() {
            @Override
            public void call(final ConfigurableFontColorSettings arg) {
                arg.setSelectionBackground(color);
            }

        });
    }

    public static void setCaretRowForeground(final String mimeType, final Color color) {
        withFontColorSettings(mimeType, true, new Action<ConfigurableFontColorSettings>() {
            @Override
            public void call(final ConfigurableFontColorSettings arg) {
                arg.setCaretRowForeground(color);
            }

        });
    }

    public static void setCaretRowBackground(final String mimeType, final Color color) {
        withFontColorSettings(mimeType, true, new Action<ConfigurableFontColorSettings>() {
            @Override
            public void call(final ConfigurableFontColorSettings arg) {
                arg.setCaretRowBackground(color);
            }

        });
    }

    /**
     * Caret-row highlighting is switched through the font-colour settings rather than the
     * Preferences node, so it follows the clone-and-store path.
     */
    public static void setCaretRowHighLighting(final String mimeType, final boolean value) {
        withFontColorSettings(mimeType, true, new Action<ConfigurableFontColorSettings>() {
            @Override
            public void call(final ConfigurableFontColorSettings arg) {
                arg.setCaretRowHighlighting(value);
            }

        });
    }

    /**
     * Line numbers use the plain Preferences key "line-number-visible" rather than a static map,
     * so no refresh is triggered here.
     */
    public static void setLineNumber(final String mimeType, final boolean enabled) {
        withPreferences(mimeType, new Action<Preferences>() {
            @Override
            public void call(final Preferences arg) {
                arg.putBoolean("line-number-visible", enabled);
            }
        });
    }

    /**
     * The default is the caller's; the boxed Boolean is null when the mime has no lookup or no
     * node.
     */
    public static Boolean getLineNumber(final String mimeType, final boolean def) {
        return withPreferences(mimeType, new Func<Preferences, Boolean>() {
            @Override
            public Boolean fcall(final Preferences arg) {
                return arg.getBoolean("line-number-visible", def);
            }
        });
    }

    /**
     * Reads the node straight from the StandaloneMimeLookup. False is returned when the mime has
     * no such lookup, and true when the key is unset.
     */
    public static boolean getStatusBar(final String mimeType) {
        final StandaloneMimeDataProvider provider = (StandaloneMimeDataProvider) Lookup.getDefault().lookup(MimeDataProvider.class);
        final Lookup l = provider.getLookup(MimePath.get(mimeType));
        if (l == null) {
            return false;
        }
        if (!(l instanceof StandaloneMimeLookup)) {
            return false;
        }
        final StandaloneMimeLookup sml = (StandaloneMimeLookup) l;
        final Preferences prefs = sml.lookup(Preferences.class);
        return prefs.getBoolean("status-bar-visible", true);
    }

    /**
     * Stores the flag and then refreshes the lookup, whereas most Preferences setters here do not
     * refresh.
     */
    public static void setStatusBar(final String mimeType, final boolean enabled) {
        final StandaloneMimeDataProvider provider = (StandaloneMimeDataProvider) Lookup.getDefault().lookup(MimeDataProvider.class);
        final Lookup l = provider.getLookup(MimePath.get(mimeType));
        if (l == null) {
            return;
        }
        if (!(l instanceof StandaloneMimeLookup)) {
            return;
        }
        final StandaloneMimeLookup sml = (StandaloneMimeLookup) l;
        final Preferences prefs = sml.lookup(Preferences.class);
        prefs.putBoolean("status-bar-visible", enabled);
        sml.refresh();
    }

    /**
     * Document path: finds the lookup through the provider installed by setDocumentLevelColors and
     * the document's mime. It returns null when no provider is attached and otherwise always
     * stores the clone.
     */
    private static <T> T withFontColorSettings(final Document d, final boolean store, final Func<ConfigurableFontColorSettings, T> f) {
        final Object dp = d.getProperty(MimeDataProvider.class);
        final Lookup l = dp instanceof MimeDataProvider ? ((MimeDataProvider) dp).getLookup(MimePath.get(DocumentUtilities.getMimeType(d))) : null;
        if (l == null) {
            return null;
        }
        return withFontColorSettings(l, true, f);
    }

    /**
     * Mime path: the default MimeDataProvider gives the lookup, and a null lookup returns null
     * before the callback runs.
     */
    private static <T> T withFontColorSettings(final String mimeType, final boolean store, final Func<ConfigurableFontColorSettings, T> f) {
        final MimeDataProvider provider = Lookup.getDefault().lookup(MimeDataProvider.class);
        final Lookup l = provider.getLookup(MimePath.get(mimeType));
        if (l == null) {
            return null;
        }
        return withFontColorSettings(l, store, f);
    }

    /**
     * The callback runs only when the settings are configurable and the lookup can store them;
     * then, if store is set, a clone of the edited object is stored. Any other pairing returns
     * null without calling the callback, so setters quietly do nothing and getters give null.
     */
    private static <T> T withFontColorSettings(final Lookup l, final boolean store, final Func<ConfigurableFontColorSettings, T> f) {
        final FontColorSettings fcs = l.lookup(FontColorSettings.class);

        if (fcs instanceof ConfigurableFontColorSettings && l instanceof FontColorSettingsLookup) {
            final ConfigurableFontColorSettings mfcs = (ConfigurableFontColorSettings) fcs;
            final T r = f.fcall(mfcs);
            if (store) {
                final FontColorSettingsLookup fcsl = (FontColorSettingsLookup) l;
                fcsl.storeFontColorSettings((FontColorSettings) mfcs.clone());
            }
            return r;
        }
        return null;
    }

    /**
     * Unlike the other helpers, settings of the wrong kind are an error here:
     * IllegalStateException is thrown naming the mime.
     */
    private static <T> T withCodeTemplates(final String mimeType, final Func<StandaloneCodeTemplates, T> f) {
        final MimeDataProvider provider = Lookup.getDefault().lookup(MimeDataProvider.class);
        final Lookup l = provider.getLookup(MimePath.get(mimeType));
        final CodeTemplateSettings cts = l.lookup(CodeTemplateSettings.class);

        if (cts instanceof StandaloneCodeTemplates) {
            return f.fcall((StandaloneCodeTemplates) cts);
        }
        throw new IllegalStateException("The CodeTemplateSettings "
                + "implementation in the mime " + mimeType + " should be a "
                + "StandaloneCodeTemplates instance but isn't.");
    }

    /**
     * With apply false, the templates are cleared but apply is not called; addAbbreviations calls
     * apply itself after adding.
     */
    public static void clearAbbreviations(final String mimeType, final boolean apply) {
        withCodeTemplates(mimeType, new Action<StandaloneCodeTemplates>() {
            @Override
            public void call(final StandaloneCodeTemplates arg) {
                arg.clear();
                if (apply) {
                    arg.apply();
                }
            }
        });
    }

    /**
     * Adds each abbreviation in order and calls apply once at the end, not once per item; an empty
     * collection still triggers apply.
     */
    public static void addAbbreviations(final String mimeType, final java.util.Collection<Abbreviation> abbreviations) {
        withCodeTemplates(mimeType, new Action<StandaloneCodeTemplates>() {
            @Override
            public void call(final StandaloneCodeTemplates arg) {
                for (Abbreviation abbreviation : abbreviations) {
                    arg.addAbbreviation(abbreviation.getAbbreviation(), abbreviation.getExpandedText(), abbreviation.getDescription());
                }
                arg.apply();
            }
        });
    }

    /**
     * Wraps the varargs array in a list and takes the collection path.
     */
    public static void addAbbreviations(final String mimeType, final Abbreviation... abbreviations) {
        addAbbreviations(mimeType, Arrays.asList(abbreviations));
    }

    /**
     * A null collection from the templates becomes a NullPointerException naming the mime, so
     * callers never receive null.
     */
    public static java.util.Collection<Abbreviation> getAbbreviations(final String mimeType) {
        return withCodeTemplates(mimeType, new Func<StandaloneCodeTemplates, Collection<Abbreviation>>() {
            @Override
            public java.util.Collection<Abbreviation> fcall(final StandaloneCodeTemplates arg) {
                final java.util.Collection<Abbreviation> res = arg.getAbbreviations();
                if (res == null) {
                    throw new NullPointerException("Null abbreviations on mime " + mimeType);
                }
                return res;
            }
        });
    }

    /**
     * The expand key is never returned as null; a missing key throws an exception naming the mime.
     */
    public static KeyStroke getAbbreviationKeyStroke(final String mimeType) {
        return withCodeTemplates(mimeType, new Func<StandaloneCodeTemplates, KeyStroke>() {
            @Override
            public KeyStroke fcall(final StandaloneCodeTemplates arg) {
                final KeyStroke res = arg.getExpandKey();
                if (res == null) {
                    throw new NullPointerException("Expand key null on mime " + mimeType);
                }
                return res;
            }
        });
    }

    /**
     * Replaces the abbreviations and their expand key in one call, then applies them; the Func
     * returns null only to fit the callback type.
     */
    public static void setAbbreviations(final String mimeType, final List<Abbreviation> abbreviations, final KeyStroke expandKey) {
        withCodeTemplates(mimeType, new Func<StandaloneCodeTemplates, Object>() {
            @Override
            public Object fcall(final StandaloneCodeTemplates arg) {
                arg.setAbbreviations(abbreviations, expandKey);
                arg.apply();
                return null;
            }
        });
    }

    /**
     * Applies the style to each mime that the default PaneFactory supports, one lookup at a time.
     */
    public static void setSideBarStyle(final SideBarStyle style) {
        for (String mimeType : PaneFactory.getDefault().getSupportedMimes()) {
            setSideBarStyle(mimeType, style);
        }
    }

    /**
     * Converts the public style to the lookup's form; mimes without a StandaloneMimeLookup are
     * skipped.
     */
    public static void setSideBarStyle(final String mimeType, final SideBarStyle style) {
        final StandaloneMimeDataProvider provider = (StandaloneMimeDataProvider) Lookup.getDefault().lookup(MimeDataProvider.class);
        final Lookup l = provider.getLookup(MimePath.get(mimeType));
        if (l == null) {
            return;
        }
        if (!(l instanceof StandaloneMimeLookup)) {
            return;
        }
        final StandaloneMimeLookup sml = (StandaloneMimeLookup) l;
        sml.setSideBarStyle(SideBarStyleConverter.convert(style));
    }

    public static void setCursorColor(final String mimeType, final Color cursorColor) {
        withFontColorSettings(mimeType, true, new Action<ConfigurableFontColorSettings>() {

            @Override
            public void call(final ConfigurableFontColorSettings arg) {
                arg.setCursorColor(cursorColor);
                // RELEASE220's caret reads its colour only when a caret preference changes, so the
                // open panes of the mime in insert mode get it here.
                for (final JTextComponent jc : EditorRegistry.componentList()) {
                    // Panes of other mimes, and panes whose "caret-overwrite-mode" client property
                    // is TRUE, keep their colour; a missing property counts as insert mode.
                    if (mimeType.equals(DocumentUtilities.getMimeType(jc)) && !Boolean.TRUE.equals(jc.getClientProperty("caret-overwrite-mode")))
                        jc.setCaretColor(cursorColor);
                }
            }
        });
    }

    /**
     * Unlike setCursorColor, no open pane is updated directly; only the settings change.
     */
    public static void setCursorOverwriteColor(final String mimeType, final Color cursorOverwriteColor) {
        withFontColorSettings(mimeType, true, new Action<ConfigurableFontColorSettings>() {

            @Override
            public void call(final ConfigurableFontColorSettings arg) {
                arg.setCursorOverwriteColor(cursorOverwriteColor);
            }
        });
    }

    /**
     * The empty callback still passes store true, so the current settings are cloned and stored
     * again without changes.
     */
    public static void reloadFontColorSettings(final String mimeType) {
        withFontColorSettings(mimeType, true, new Action<ConfigurableFontColorSettings>() {
            @Override
            public void call(final ConfigurableFontColorSettings arg) {
            }
        });
    }

    /**
     * Writes caret preferences for either insert or overwrite mode into the StandaloneMimeLookup's
     * node. Insert with BLOCK stores THICK plus a width. Overwrite with BLOCK stores BLOCK under
     * the overwrite key and leaves the width alone. Insert with any other style stores that style
     * and removes the width.
     */
    private static void applyCursorStyle(final String mimeType, final CursorStyle newStyle, final boolean overwrite) {
        final StandaloneMimeDataProvider provider = (StandaloneMimeDataProvider) Lookup.getDefault().lookup(MimeDataProvider.class);
        final Lookup l = provider.getLookup(MimePath.get(mimeType));
        if (l == null) {
            return;
        }
        if (!(l instanceof StandaloneMimeLookup)) {
            return;
        }
        final StandaloneMimeLookup sml = (StandaloneMimeLookup) l;
        final Preferences prefs = sml.lookup(Preferences.class);
        // RELEASE220 paints "block-caret" in overwrite mode only; in insert mode its block is a
        // thick caret as wide as a character of the editor font.
        final boolean block = !overwrite && newStyle == CursorStyle.BLOCK;
        if (block) {
            // The width uses the default colouring's family and size in plain style, measured as
            // the advance of 'm' through the font metrics of a throwaway label.
            final AttributeSet font = sml.lookup(FontColorSettings.class).getFontColors(FontColorNames.DEFAULT_COLORING);
            prefs.putInt("thick-caret-width", new JLabel().getFontMetrics(new Font(StyleConstants.getFontFamily(font), Font.PLAIN, StyleConstants.getFontSize(font))).charWidth('m'));
        } else if (!overwrite) {
            // Removing the width in insert mode keeps a width measured for an earlier block style
            // from outliving that style.
            prefs.remove("thick-caret-width");
        }
        // The key follows the mode, and a block request in insert mode is stored as the THICK
        // style.
        prefs.put(overwrite ? "caret-type-overwrite-mode" : "caret-type-insert-mode", block ? CursorStyle.THICK.getStyle() : newStyle.getStyle());
    }

    public static void setCursorStyle(final String mimeType, final CursorStyle newStyle) {
        applyCursorStyle(mimeType, newStyle, false);
    }

    public static void setCursorOverwriteStyle(final String mimeType, final CursorStyle newStyle) {
        applyCursorStyle(mimeType, newStyle, true);

    }

    /**
     * Stores the blink rate straight into the node, with no refresh; nothing is done for mimes
     * without a StandaloneMimeLookup.
     */
    public static void setCursorBlink(final String mimeType, final int delay) {
        final StandaloneMimeDataProvider provider = (StandaloneMimeDataProvider) Lookup.getDefault().lookup(MimeDataProvider.class);
        final Lookup l = provider.getLookup(MimePath.get(mimeType));
        if (l == null) {
            return;
        }
        if (!(l instanceof StandaloneMimeLookup)) {
            return;
        }
        final StandaloneMimeLookup sml = (StandaloneMimeLookup) l;
        final Preferences prefs = sml.lookup(Preferences.class);
        prefs.putInt("caret-blink-rate", delay);
    }

    /**
     * Gives the callback the document's completion node. If none is installed, it builds an
     * in-memory node backed by a HashMap and keeps it on the document, so later calls for that
     * document reuse it and getCompletionPreferences returns it.
     */
    private static <T> T withDocumentPreferences(final Document doc, final Func<Preferences, T> f) {
        final Object ext = doc.getProperty("vincaed.completion.dedicated.settings");
        Preferences completionPrefs;
        if (ext instanceof Preferences) {
            completionPrefs = (Preferences) ext;
        } else {
            // A null parent with the empty name makes this a root node, which is what
            // AbstractPreferences requires of a node without a parent.
            completionPrefs = new AbstractPreferences(null, "") {
                // All values live only in this map; nothing goes to a backing store, and sync and
                // flush do nothing.
                private Map<String, String> values = new HashMap<String, String>();

                @Override
                protected final void putSpi(final String string, final String string1) {
                    values.put(string, string1);
                }

                @Override
                protected final String getSpi(final String string) {
                    return values.get(string);
                }

                @Override
                protected final void removeSpi(final String string) {
                    values.remove(string);
                }

                @Override
                protected final void removeNodeSpi() throws BackingStoreException {
                    // Not implemented
                }

                @Override
                protected final String[] keysSpi() throws BackingStoreException {
                    return values.keySet().toArray(new String[0]);
                }

                @Override
                protected final String[] childrenNamesSpi() throws BackingStoreException {
                    return new String[] {};
                }

                // Child nodes are refused, so only flat keys can be stored in this node.
                @Override
                protected final AbstractPreferences childSpi(final String string) {
                    throw new UnsupportedOperationException(
                            "Completion shouldn't need to create "
                            + "child preferences");
                }

                @Override
                protected final void syncSpi() throws BackingStoreException {
                    // Not implemented
                }

                @Override
                protected final void flushSpi() throws BackingStoreException {
                    // Not implemented
                }
            };
            // Storing the node under the key that setCompletionPreferences uses makes both paths
            // share one node per document.
            doc.putProperty("vincaed.completion.dedicated.settings", completionPrefs);
        }
        return f.fcall(completionPrefs);
    }

    /**
     * Mime path for plain preferences: null is returned, and the callback is skipped, when the
     * mime has no lookup or the lookup has no Preferences node.
     */
    private static <T> T withPreferences(final String mimeType, final Func<Preferences, T> f) {
        final MimeDataProvider provider = Lookup.getDefault().lookup(MimeDataProvider.class);
        final Lookup lookup = provider.getLookup(MimePath.get(mimeType));
        if (lookup == null) {
            return null;
        }
        final Preferences prefs = lookup.lookup(Preferences.class);
        if (prefs == null) {
            return null;
        }
        return f.fcall(prefs);
    }

    public static void setExpandTabs(final String mimeType, final boolean enabled) {
        withPreferences(mimeType, new Action<Preferences>() {
            @Override
            public final void call(final Preferences arg) {
                arg.putBoolean("expand-tabs", enabled);
            }
        });
    }

    public static void setTabSize(final String mimeType, final int size) {
        withPreferences(mimeType, new Action<Preferences>() {
            @Override
            public final void call(final Preferences arg) {
                arg.putInt("tab-size", size);
                // RELEASE220's view re-reads the tab size when the document property changes, not
                // when the preference does; unlike setTextLimitLineWidth, only documents of the mime.
                for (final JTextComponent jc : EditorRegistry.componentList()) {
                    // The property receives the boxed integer, while the node stored it through
                    // putInt.
                    if (mimeType.equals(DocumentUtilities.getMimeType(jc)))
                        jc.getDocument().putProperty("tab-size", size);
                }
            }
        });
    }

    public static void setSpacesPerTab(final String mimeType, final int size) {
        withPreferences(mimeType, new Action<Preferences>() {
            @Override
            public final void call(final Preferences arg) {
                arg.putInt("spaces-per-tab", size);
            }
        });
    }

    /**
     * The "bookmark" annotation type is global, so this colour applies to all mimes.
     */
    public static void setBookmarkErrorStripeColor(final Color color) {
        AnnotationType bookmarkType = AnnotationTypes.getTypes().getType("bookmark");
        bookmarkType.setCustomSidebarColor(color);
    }

    /**
     * Reads the "text-line-wrap" document property as text; when valueFromString gives null, NONE
     * is returned.
     */
    public static LineWrapType getLineWrapType(final Document document) {
        final LineWrapType lineWrapType = LineWrapType.valueFromString(
                (String) document.getProperty("text-line-wrap"));
        return lineWrapType != null ? lineWrapType : LineWrapType.NONE;
    }

    /**
     * Sets the mode both as a client property of the component and as a document property, so
     * getLineWrapType sees it through the document.
     */
    public static void setLineWrapType(final JTextComponent comp,
            final LineWrapType lwt) {
        final Document doc = comp.getDocument();
        // On the event thread the change happens at once. From any other thread it is queued with
        // invokeLater, so the call returns before the component changes and getLineWrapType may
        // still give the old value.
        if (SwingUtilities.isEventDispatchThread()) {
            comp.putClientProperty("text-line-wrap", lwt.toString());
            doc.putProperty("text-line-wrap", lwt.toString());
            comp.repaint();
        } else {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    comp.putClientProperty("text-line-wrap", lwt.toString());
                    doc.putProperty("text-line-wrap", lwt.toString());
                    comp.repaint();
                }
            });
        }
    }

    /**
     * Delegates to the library helper, so the mode belongs to this one component and not to a
     * mime.
     */
    public static void setRectangularSelection(JTextComponent component, boolean rs) {
        RectangularSelectionUtils.setRectangularSelection(component, rs);
    }

    public static boolean isRectangularSelection(JTextComponent component) {
        return RectangularSelectionUtils.isRectangularSelection(component);
    }

    public static void setIdentifierAcceptor(final String mimeType, final String acceptor) {
        withPreferences(mimeType, new Action<Preferences>() {
            @Override
            public void call(final Preferences arg) {
                // The factory check runs on the new value in a scratch node, before put. When it
                // yields no Acceptor, the IllegalArgumentException leaves the stored
                // "identifier-acceptor" value as it was.
                final Object factory = withDocumentPreferences(new PlainDocument(), new Func<Preferences, Object>() {
                    @Override
                    public Object fcall(final Preferences scratch) {
                        scratch.put("identifier-acceptor", acceptor);
                        // callFactory receives the scratch node, the mime path and the key, with
                        // null as its last argument; a null result also fails the check below.
                        return SettingsConversions.callFactory(scratch, MimePath.get(mimeType),
                                "identifier-acceptor", null);
                    }
                });
                if (!(factory instanceof Acceptor)) {
                    throw new IllegalArgumentException();
                }
                arg.put("identifier-acceptor", acceptor);
            }
        });
    }

}
