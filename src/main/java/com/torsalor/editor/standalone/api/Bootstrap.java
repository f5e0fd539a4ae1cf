package com.torsalor.editor.standalone.api;

import com.torsalor.editor.standalone.L10N;
import com.torsalor.editor.standalone.ManifestAttributeValues;
import com.torsalor.editor.standalone.StandaloneLookup;
import com.torsalor.editor.standalone.spi.MimeRegistration;

import java.awt.Color;
import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

import javax.swing.Action;
import javax.swing.JTabbedPane;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.netbeans.ProxyURLStreamHandlerFactory;
import org.netbeans.api.editor.fold.FoldHierarchy;
import org.netbeans.editor.AnnotationType;
import org.netbeans.editor.AnnotationTypes;
import org.netbeans.modules.editor.lib2.EditorApiPackageAccessor;
import org.netbeans.modules.editor.options.AnnotationTypeProcessor;
import org.netbeans.spi.diff.DiffProvider;
import org.netbeans.spi.editor.mimelookup.MimeDataProvider;
import org.openide.ErrorManager;
import org.openide.awt.AcceleratorBinding;
import org.openide.filesystems.FileObject;
import org.openide.filesystems.Repository;
import org.openide.modules.InstalledFileLocator;
import org.openide.modules.ModuleInstall;
import org.openide.util.Exceptions;
import org.openide.util.Lookup;
import org.xml.sax.InputSource;
import org.xml.sax.Parser;

/**
 * Bootstraps the Netbeans framework.
 *
 */
public final class Bootstrap {
    private static final Logger LOG = Logger.getLogger(Bootstrap.class.getName());

    /**
     * Set before any work starts, so a second call, even one made while bootstrap is still
     * running, returns at once.
     */
    private static boolean bootstrapped = false;

    private Bootstrap() {
    }

    /**
     * Bootstrap the system; later calls do nothing.
     */
    public static void bootstrap()
    {
        if (Bootstrap.bootstrapped) {
            return;
        }

        Bootstrap.bootstrapped = true;

        // ---------------------------------------------------------------------
        // Disable the file watcher from the masterfs
        // ---------------------------------------------------------------------
        System.setProperty("org.netbeans.modules.masterfs.watcher.disable", "true");
        // ---------------------------------------------------------------------

        if (!StandaloneLookup.class.getName().equals(System.getProperty("org.openide.util.Lookup")))
        {
            // Must be set before the first Lookup.getDefault(); the cast to StandaloneLookup that
            // follows throws ClassCastException if the default lookup is any other type.
            System.setProperty("org.openide.util.Lookup", StandaloneLookup.class.getName());
        }
        Lookup.getDefault();
        ((StandaloneLookup) Lookup.getDefault()).ensureRepository();

        // ---------------------------------------------------------------------
        // Point netbeans.user at the temp directory.
        // ---------------------------------------------------------------------
        System.setProperty("netbeans.user", Bootstrap.getTempDirectory().getAbsolutePath());
        // ---------------------------------------------------------------------

        AcceleratorBinding.setAccelerator(null, null);

        try {
            // ---------------------------------------------------------------------
            // Load the JarURLStreamHandler class early.
            // ---------------------------------------------------------------------
            Class.forName("org.netbeans.JarClassLoader$JarURLStreamHandler");
            // ---------------------------------------------------------------------
        }
        catch (Exception e)
        {
            // Ignore me...
        }

        // ---------------------------------------------------------------------
        // Register the proxy url stream handler factory.
        // ---------------------------------------------------------------------
        ProxyURLStreamHandlerFactory.register();

        // -------------------------------------------------------------------
        // Call any netbeans modules installed / restored methods
        // -------------------------------------------------------------------
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        // Each string yielded becomes a class name. For example, a/b/Install.class becomes
        // a.b.Install.
        ManifestAttributeValues enumeration = new ManifestAttributeValues("OpenIDE-Module-Install", true);
        for (String path : enumeration)
        {
            path = path.replaceAll("\\.class", "");
            String className = path.replaceAll("/", "\\.");
            try {
                // Loaded through the context class loader. The class needs a public no-argument
                // constructor and must be a ModuleInstall; a wrong type fails at the cast and is
                // caught like any other error.
                Class clazz = loader.loadClass(className);
                Object instance = clazz.newInstance();
                ModuleInstall moduleInstall = (ModuleInstall) instance;
                moduleInstall.restored();

            } catch (Throwable e)
            {
                // a failing module install does not stop the others
            }

        }
        // -------------------------------------------------------------------

        // ---------------------------------------------------------------------
        // Poke in the annotation types for the gutters
        // ---------------------------------------------------------------------
        Lookup lookup = Lookup.getDefault();
        Repository repository = lookup.lookup(Repository.class);
        // Without an Editors/AnnotationTypes folder no annotation types are set at all, and that
        // includes bookmark and breakpoint.
        FileObject typesRoot = repository.getDefaultFileSystem().findResource("Editors/AnnotationTypes");
        if (typesRoot != null)
        {
            Map types = new HashMap();

            // Each non-folder file is parsed as one annotation type. A file that fails to parse is
            // reported and skipped, and the remaining files still load.
            FileObject[] files = typesRoot.getChildren();
            for (int i = 0; i < files.length; i++) {
                FileObject fileObject = files[i];
                if (!fileObject.isFolder())
                {
                    try {
                        // The processor parses the file with a non-validating, namespace-unaware
                        // parser.
                        AnnotationTypeProcessor processor = new AnnotationTypeProcessor();
                        processor.attachTo(fileObject);
                        AnnotationType type = (AnnotationType) processor.instanceCreate();

                        // Types are keyed by name, so a later file with the same name replaces an
                        // earlier one.
                        type.putProp("file", null);
                        types.put(type.getName(), type);
                    } catch (Exception e)
                    {
                        ErrorManager.getDefault().notify(e);
                    }
                }

            }
            // The built-in types are put after the parsed ones. They therefore replace any parsed
            // type named bookmark, breakpoint or breakpoint-current-line.
            AnnotationType bookmark = new AnnotationType();
            bookmark.setDescription(L10N.Bookmark);
            bookmark.setGlyph(Bootstrap.class.getResource("/com/torsalor/editor/standalone/bookmarks/bookmark.png"));
            bookmark.setName("bookmark");
            bookmark.setVisible(true);
            bookmark.setUseCustomSidebarColor(true);
            bookmark.setCustomSidebarColor(Color.blue);
            bookmark.setWholeLine(true);
            bookmark.setSeverity(AnnotationType.Severity.STATUS_OK);
            bookmark.setPriority(200);
            bookmark.setBrowseable(true);
            // Only bookmarks carry an action; the breakpoint types get an empty action array.
            bookmark.setActions(new Action[]{new ToggleBookmarkAction(L10N.ToggleBookmark)});

            types.put(bookmark.getName(), bookmark);


            AnnotationType breakpoint = new AnnotationType();
            breakpoint.setDescription(L10N.Breakpoint);
            breakpoint.setGlyph(Bootstrap.class.getResource("/com/torsalor/editor/standalone/bookmarks/Breakpoint.png"));
            breakpoint.setName("breakpoint");
            breakpoint.setVisible(true);
            breakpoint.setUseCustomSidebarColor(true);
            breakpoint.setCustomSidebarColor(Color.red);
            breakpoint.setWholeLine(true);
            breakpoint.setSeverity(AnnotationType.Severity.STATUS_OK);
            breakpoint.setPriority(200);
            breakpoint.setBrowseable(true);
            breakpoint.setActions(new Action[]{});

            // ---------------------------------------------------------------------
            // Custom breakpoint annotation for viewing the icon on breakpoints
            // pointing to the current line
            // ---------------------------------------------------------------------
            AnnotationType breakpointCurrentLine = new AnnotationType();
            breakpointCurrentLine.setDescription(L10N.BreakpointCurrentLine);
            breakpointCurrentLine.setGlyph(Bootstrap.class.getResource("/com/torsalor/editor/standalone/bookmarks/PC.gif"));
            breakpointCurrentLine.setName("breakpoint-current-line");
            breakpointCurrentLine.setVisible(true);
            breakpointCurrentLine.setUseCustomSidebarColor(true);
            breakpointCurrentLine.setCustomSidebarColor(Color.red);
            breakpointCurrentLine.setWholeLine(true);
            breakpointCurrentLine.setSeverity(AnnotationType.Severity.STATUS_OK);
            breakpointCurrentLine.setPriority(200);
            breakpointCurrentLine.setBrowseable(true);
            breakpointCurrentLine.setActions(new Action[]{});
            // ---------------------------------------------------------------------

            types.put(breakpoint.getName(), breakpoint);
            types.put(breakpointCurrentLine.getName(), breakpointCurrentLine);


            // Replaces the whole registered type set with this map. The types are read first, so
            // that the loader the editor module registered has run and cannot replace them later.
            AnnotationTypes.getTypes().getAnnotationTypeNames();
            AnnotationTypes.getTypes().setTypes(types);
        }

        Collection mimeDatas = Lookup.getDefault().lookupAll(MimeDataProvider.class);
        if (mimeDatas.size() > 1)
        {
            for (Object object : Lookup.getDefault().lookupAll(MimeDataProvider.class))
            {
            }
        }
        FoldHierarchy.ROOT_FOLD_TYPE.accepts(null);

        // ---------------------------------------------------------------------
        // Enable J2EE lexer coloring.
        // ---------------------------------------------------------------------
        System.setProperty("J2EE_LEXER_COLORING", "true");
        // ---------------------------------------------------------------------

        // ---------------------------------------------------------------------
        // Enable the editable diff.
        // ---------------------------------------------------------------------
        System.setProperty("torsalor.editablediff", "true");
        // ---------------------------------------------------------------------

        checkRegistrations();

        // Netbeans Editor UI stuff
        EditorApiPackageAccessor.get().setIgnoredAncestorClass(JTabbedPane.class);

        // Now run any post bootstrap hooks
        for (PostBootstrapHook postBootstrapHook : Lookup.getDefault().lookupAll(PostBootstrapHook.class))
        {
            // Hooks run last, after every property, annotation type and module restore above.
            try {
                postBootstrapHook.run();
            } catch (Throwable e) {
                // a failing hook is reported and does not stop the others
                Exceptions.printStackTrace(e);
            }
        }

    }

    private static void checkRegistrations() {
        Lookup.getDefault().lookup(DiffProvider.class);
        Collection c = Lookup.getDefault().lookupAll(MimeRegistration.class);
        if ((c.size() == 0)) {
            for (Object x : c) {
            }
        }
        Lookup.getDefault().lookupAll(InstalledFileLocator.class).isEmpty();
    }

    /**
     * Acquire the systems temp directory, falling back to the parent of a
     * newly created temp file.
     */
    private static File getTempDirectory() {
        // Uses java.io.tmpdir when it names an existing directory. Otherwise a temp file is
        // created and deleted at exit, and its parent is returned. If that creation fails,
        // bootstrap stops with an IllegalStateException carrying the cause.
        try {
            String path = System.getProperty("java.io.tmpdir");
            File temp = (null == path) ? null : new File(path);
            if (null != temp && temp.exists() && temp.isDirectory()) {
                return temp;
            } else {
                temp = File.createTempFile("xxx", "xxx");
                temp.deleteOnExit();
                return temp.getParentFile();
            }
        } catch (IOException e) {
            throw new IllegalStateException("No temp directory for netbeans.user", e);
        }
    }

    /**
     *  Hook run at the end of bootstrap; found through the default lookup.
     */
    public interface PostBootstrapHook extends Runnable {
    }

}
