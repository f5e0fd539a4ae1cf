/*
 * Builds a MIME type's lookup in three layers behind the font colour settings: a rebuilt
 * InstanceContent, the lookups of the other MimeDataProviders, and the instances of the Editors
 * folder. The constructor gathers the other providers first, because the font colour and key
 * binding settings are taken from them, and then refresh fills the content. Each setter stores its
 * switch and calls refresh, which rebuilds the whole object list from the current fields. The
 * switches, glyph gutter actions and sidebar style therefore take effect only through refresh.
 */
package com.torsalor.editor.standalone.mime;

import com.torsalor.editor.standalone.StandaloneCodeTemplates;
import com.torsalor.editor.standalone.api.PaneFactory;
import com.torsalor.editor.standalone.api.glyph.debugger.CurrentLineBreakpointHighlighting;
import com.torsalor.editor.standalone.api.glyph.debugger.DebuggerManager;
import com.torsalor.editor.standalone.api.settings.EditorPreferences;
import com.torsalor.editor.standalone.spi.ConfigurableFontColorSettings;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Action;

import org.netbeans.api.editor.mimelookup.MimePath;
import org.netbeans.api.editor.settings.FontColorSettings;
import org.netbeans.api.editor.settings.KeyBindingSettings;
import org.netbeans.editor.SideBarFactory;
import org.netbeans.modules.editor.impl.GlyphGutterActionsProvider;
import org.netbeans.spi.editor.bracesmatching.BracesMatcherFactory;
import org.netbeans.spi.editor.completion.CompletionProvider;
import org.netbeans.spi.editor.highlighting.HighlightsLayer;
import org.netbeans.spi.editor.highlighting.HighlightsLayerFactory;
import org.netbeans.spi.editor.highlighting.ZOrder;
import org.netbeans.spi.editor.mimelookup.MimeDataProvider;
import org.openide.filesystems.FileObject;
import org.openide.filesystems.FileSystem;
import org.openide.filesystems.FileUtil;
import org.openide.filesystems.Repository;
import org.openide.cookies.InstanceCookie;
import org.openide.loaders.DataObject;
import org.openide.util.Lookup;
import org.openide.util.lookup.AbstractLookup;
import org.openide.util.lookup.InstanceContent;
import org.openide.util.lookup.Lookups;
import org.openide.util.lookup.ProxyLookup;
import org.netbeans.modules.editor.settings.storage.StandaloneFontColorSettings;
import org.netbeans.modules.editor.settings.storage.StandaloneKeyBindingSettings;
import org.netbeans.lib.editor.codetemplates.StandaloneCodeTemplateSettings;

/**
 * The Lookup of a MIME type that PaneFactory supports: the registration's kit and custom objects,
 * the sidebars and actions of the layers, the font colours, code templates, the breakpoint
 * highlighting, the glyph gutter actions and the key bindings set in EditorPreferences; then what
 * the other MimeDataProviders give the MIME type (its preferences and key bindings); last the
 * objects of the Editors folder, which every MIME type shares (MimeLookup asks each provider for
 * the exact path only).
 */
class SupportedMimeLookup extends GlyphGutterMimeLookup {

    /**
     * The Lookup of the empty MIME path: the instances of the files in the Editors folder itself,
     * not of its subfolders.
     */
    static final class EditorsFolder {
        /**
         * Each data file's InstanceCookie is instantiated in the folder's declared order. Folders,
         * files with no cookie, null instances and files whose creation throws are left out, with
         * the failure logged at FINE. A missing Editors folder gives an empty lookup. Instances
         * are created anew on each call, and the returned lookup is fixed.
         */
        static Lookup lookup() {
            List<Object> instances = new ArrayList<Object>();
            FileObject folder = fileSystem().findResource("Editors");
            if (folder != null) {
                for (FileObject file : FileUtil.getOrder(Arrays.asList(folder.getChildren()), false)) {
                    try {
                        InstanceCookie ic = file.isData() ? DataObject.find(file).getLookup().lookup(InstanceCookie.class) : null;
                        Object instance = ic == null ? null : ic.instanceCreate();
                        if (instance != null)
                            instances.add(instance);
                    } catch (Exception e) {
                        LOG.log(Level.FINE, "No instance from " + file, e);
                    }
                }
            }
            return Lookups.fixed(instances.toArray());
        }
    }

    private static final Logger LOG = Logger.getLogger(SupportedMimeLookup.class.getName());

    private final MimePath mimePath;
    private final InstanceContent content = new InstanceContent();
    /**
     * Made once by PaneFactory in the constructor and added again by every refresh.
     */
    private final Object kit;
    private final StandaloneCodeTemplates codeTemplates;
    private final KeyBindingSettings keyBindings;
    /**
     * Returns no layer for a component that has the NO_BREAKPOINT_HIGHLIGHTING_PROPERTY client
     * property set, whatever its value. Otherwise it returns one current-line breakpoint layer at
     * position 100 of the caret rack.
     */
    private final HighlightsLayerFactory breakpointHighlighting = new HighlightsLayerFactory() {
        public HighlightsLayer[] createLayers(Context context) {
            if (context.getComponent().getClientProperty(DebuggerManager.NO_BREAKPOINT_HIGHLIGHTING_PROPERTY) != null)
                return new HighlightsLayer[0];
            return new HighlightsLayer[] { HighlightsLayer.create(CurrentLineBreakpointHighlighting.class.getName(),
                    ZOrder.CARET_RACK.forPosition(100), true, new CurrentLineBreakpointHighlighting(context.getComponent())) };
        }
    };
    /**
     * Null until setGlyphGutterActions runs; refresh adds it only once it is set.
     */
    private Object glyphGutterActions;
    /**
     * Both switches start true, so completion providers and brace matchers are served until they
     * are turned off.
     */
    private boolean completionEnabled = true;
    private boolean bracesMatching = true;
    /**
     * Null keeps the standard glyph gutter. Otherwise sideBars swaps the glyph gutter files for
     * this factory.
     */
    private SideBarFactory gutter;

    SupportedMimeLookup(MimePath mimePath) {
        // The other providers' lookup must exist before super is called, because the superclass
        // needs the font colour settings found there. For that reason the work is split over two
        // constructors.
        this(mimePath, others(mimePath));
    }

    private SupportedMimeLookup(MimePath mimePath, Lookup others) {
        super(new StandaloneFontColorSettings(others.lookup(FontColorSettings.class)));
        this.mimePath = mimePath;
        this.kit = PaneFactory.getDefault().makeKit(mimePath.getPath());
        this.codeTemplates = new StandaloneCodeTemplateSettings(mimePath);
        this.keyBindings = others.lookup(KeyBindingSettings.class);
        // The rebuilt content comes before the other providers and the Editors folder, so for
        // single lookups its objects win over theirs. The font colour settings stay first of all.
        setOtherLookups(new AbstractLookup(content), others, EditorsFolder.lookup());
        // refresh runs last, once every field it reads has been set.
        refresh();
    }

    /**
     * What the other MimeDataProviders of the default Lookup give the MIME path.
     */
    private static Lookup others(MimePath mimePath) {
        List<Lookup> lookups = new ArrayList<Lookup>();
        for (MimeDataProvider p : Lookup.getDefault().lookupAll(MimeDataProvider.class)) {
            // StandaloneMimeDataProvider instances are excluded, so only the other providers'
            // lookups become delegates.
            if (!(p instanceof StandaloneMimeDataProvider))
                lookups.add(p.getLookup(mimePath));
        }
        return new ProxyLookup(lookups.toArray(new Lookup[lookups.size()]));
    }

    private static FileSystem fileSystem() {
        return Lookup.getDefault().lookup(Repository.class).getDefaultFileSystem();
    }

    /**
     * synchronized, so two rebuilds cannot interleave their reads of the switches and fields.
     */
    public synchronized void refresh() {
        final String mime = mimePath.getPath();
        List<Object> objects = new ArrayList<Object>();
        objects.add(mimePath);
        objects.add(kit);
        objects.add(codeTemplates);
        objects.add(breakpointHighlighting);
        // New actions and sidebar providers are made on every refresh, so a changed sidebar style
        // or gutter takes effect.
        objects.add(StandaloneMimeDataProvider.makeEditorActionsProvider(fileSystem(), mime));
        objects.add(new org.netbeans.modules.editor.impl.SideBarFactoriesProvider().createInstance(sideBars(mime)));
        if (glyphGutterActions != null)
            objects.add(glyphGutterActions);
        // Key bindings are added only when EditorPreferences holds bindings for this MIME type.
        // They are wrapped together with the bindings found in the other providers.
        if (EditorPreferences.getKeyBindings(mime) != null)
            objects.add(new StandaloneKeyBindingSettings(keyBindings, EditorPreferences.getKeyBindings(mime)));
        // The custom objects are filtered by the switches. CompletionProvider objects are left out
        // while completion is off, and BracesMatcherFactory objects while braces matching is off;
        // everything else passes. A null iterable adds nothing.
        Iterable<?> custom = PaneFactory.getDefault().customMimeLookupObject(mime);
        if (custom != null) {
            for (Object o : custom) {
                if (!completionEnabled && o instanceof CompletionProvider)
                    continue;
                if (!bracesMatching && o instanceof BracesMatcherFactory)
                    continue;
                objects.add(o);
            }
        }
        // set replaces the whole content with the new list, so objects dropped by a switch
        // disappear from the lookup.
        content.set(objects, null);
    }

    /**
     * The sidebar files of the MIME type, with the glyph gutter replaced when a style asks for it.
     */
    private List<FileObject> sideBars(String mime) {
        // Copying into a new list lets entries be removed or replaced without touching the list
        // returned by getSidebarFactoryFiles.
        List<FileObject> files = new ArrayList<FileObject>(StandaloneMimeDataProvider.getSidebarFactoryFiles(fileSystem(), mime));
        // RELEASE220 reads "status-bar-visible" nowhere, so the status bar sidebar is dropped here.
        if (!lookup(java.util.prefs.Preferences.class).getBoolean("status-bar-visible", true))
            files.removeIf(f -> f.getName().contains("StatusBar"));
        if (gutter == null)
            return files;
        // Every file whose name contains GlyphGutter is replaced, not just the first. For example,
        // with gutter set and files A, GlyphGutterX, B, only index 1 becomes an in-memory file
        // that creates gutter.
        for (int i = 0; i < files.size(); i++) {
            FileObject file = files.get(i);
            if (file.getName().contains("GlyphGutter"))
                files.set(i, instanceFile(file, gutter));
        }
        return files;
    }

    /**
     * An in-memory instance file with the attributes of the given one, creating the given object.
     */
    private static FileObject instanceFile(FileObject like, Object instance) {
        try {
            // The copy takes the same path in a new memory file system, so its name and path match
            // the file it stands beside in the list.
            FileObject file = FileUtil.createData(FileUtil.createMemoryFileSystem().getRoot(), like.getPath());
            for (Enumeration<String> names = like.getAttributes(); names.hasMoreElements();) {
                String name = names.nextElement();
                // Attributes starting with instance are not copied, so the copy creates only the
                // given object, through the instanceCreate attribute set after the loop.
                if (!name.startsWith("instance"))
                    file.setAttribute(name, like.getAttribute(name));
            }
            file.setAttribute("instanceCreate", instance);
            return file;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Each action becomes an instance file named action0, action1 and so on, in a new memory
     * folder under the Editors path of this MIME type and the glyph gutter actions folder name.
     * The files go to a GlyphGutterActionsProvider, and refresh publishes the result. An empty
     * list still gives a provider, one with no files. An I/O failure is rethrown unchecked.
     */
    public void setGlyphGutterActions(List<Action> actions) {
        List<FileObject> files = new ArrayList<FileObject>();
        try {
            FileObject folder = FileUtil.createFolder(FileUtil.createMemoryFileSystem().getRoot(), "Editors/" + mimePath.getPath() + "/" + GlyphGutterActionsProvider.GLYPH_GUTTER_ACTIONS_FOLDER_NAME);
            for (Action action : actions) {
                FileObject file = folder.createData("action" + files.size(), "instance");
                file.setAttribute("instanceCreate", action);
                files.add(file);
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        glyphGutterActions = new GlyphGutterActionsProvider().createInstance(files);
        refresh();
    }

    public void setCompletionEnabled(boolean enabled) {
        completionEnabled = enabled;
        refresh();
    }

    public void setDiffMarks(boolean enabled) {
        // no diff sidebar is served that could show the marks (README, Known limits)
    }

    public void setBracesMatching(boolean enabled) {
        bracesMatching = enabled;
        refresh();
    }

    public void setSideBarStyle(SideBarFactory gutter) {
        this.gutter = gutter;
        refresh();
    }
}
