/*
 * Supplies a Lookup for each MIME path and builds sidebar and action providers from a FileSystem's
 * Editors folders. getLookup caches one Lookup per path: supported types get a
 * SupportedMimeLookup, and others get a fixed lookup. Sidebar factory files are gathered from the
 * common SideBar folder and then the type's own SideBar folder, filtered by EditorPreferences
 * switches and sorted by their position attribute. Action files are gathered the same way but not
 * filtered or sorted. MultiAcceptorFactory offers static factory methods that all take a MimePath
 * and an id.
 */
package com.torsalor.editor.standalone.mime;

import com.torsalor.editor.standalone.MimePathAction;
import com.torsalor.editor.standalone.api.PaneFactory;
import com.torsalor.editor.standalone.api.settings.EditorPreferences;
import com.torsalor.editor.standalone.spi.ActionsInjector;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import javax.swing.Action;

import org.netbeans.api.editor.mimelookup.MimePath;
import org.netbeans.editor.Acceptor;
import org.netbeans.editor.AcceptorFactory;
import org.netbeans.modules.editor.impl.EditorActionsProvider;
import org.netbeans.modules.editor.impl.SideBarFactoriesProvider;
import org.netbeans.spi.editor.mimelookup.MimeDataProvider;
import org.openide.filesystems.FileObject;
import org.openide.filesystems.FileSystem;
import org.openide.util.Lookup;
import org.openide.util.lookup.Lookups;

/**
 * Mime type data provider for ViNCaEd Standalone.
 *
 */
public class StandaloneMimeDataProvider implements MimeDataProvider {
	private static final Logger LOG = Logger.getLogger(StandaloneMimeDataProvider.class.getName());
	
	/**
	 * Only customActions uses the path, and no method uses the id.
	 */
	public static class MultiAcceptorFactory {
        public static Acceptor whitespace(MimePath mimePath, String id) {
            return AcceptorFactory.WHITESPACE;
        }
        public static Object nothing(MimePath mimePath, String id) {
            return null;
        }
        public static Acceptor javaIdentifier(MimePath mimePath, String id) {
            return AcceptorFactory.JAVA_IDENTIFIER;
        }
        /**
         * A MimePathAction always comes first, followed by the extras from every ActionsInjector
         * in the default lookup, in lookup order.
         */
        public static List<Action> customActions(MimePath mimePath, String id) {
            final List<Action> actions = new ArrayList<Action>();
            actions.add(new MimePathAction(mimePath));
            for(ActionsInjector injector : Lookup.getDefault().lookupAll(ActionsInjector.class))
                actions.addAll(injector.getExtraActions(mimePath));
            return actions;
        }
        @SuppressWarnings("unchecked")
        public static List emptyList(MimePath mimePath, String id) {
            // Returns the shared immutable empty list, so callers cannot add to it.
            return Collections.EMPTY_LIST;
        }
    }

    public static List<FileObject> getSidebarFactoryFiles(FileSystem fs, String mimeType) {
        // Either folder may be absent; a null FileObject is replaced by an empty list rather than
        // causing a failure.
        final FileObject commonFolder = fs.getRoot().getFileObject("Editors/SideBar");
        final FileObject mimeFolder = fs.getRoot().getFileObject("Editors/" + mimeType + "/SideBar");
        final List<FileObject> commonSidebars = commonFolder != null ? java.util.Arrays.asList(commonFolder.getChildren()) : Collections.<FileObject>emptyList();
        final List<FileObject> mimeSidebars = mimeFolder != null ? java.util.Arrays.asList(mimeFolder.getChildren()) : Collections.<FileObject>emptyList();
        // The entries are copied into an ArrayList because the Arrays.asList views are fixed-size
        // and the filters below remove entries.
        final List<FileObject> sidebars = new ArrayList<FileObject>(commonSidebars);
        sidebars.addAll(mimeSidebars);
        if (!EditorPreferences.isHtmlNavigationBar()) {
            // Each filter below but the folding one removes at most one entry, the last whose name
            // matches. With no match, remove(null) changes nothing. RELEASE220 serves the HTML
            // navigation bar as the breadcrumbs sidebar.
            FileObject toRemove = null;
            for (FileObject f : sidebars) {
                if (f.getName().contains("BreadcrumbsController")) {
                    toRemove = f;
                }
            }
            sidebars.remove(toRemove);
        }
        if(!EditorPreferences.isDiffSidebar(mimeType)) {
            FileObject toRemove = null;
            for(FileObject f: sidebars) {
                LOG.fine("sidebar :" + f);
                if(f.getName().contains("Diff")) {
                    toRemove = f;
                }
            }
            sidebars.remove(toRemove);
        }
        if (!EditorPreferences.isAnnotationBarVisible(mimeType)) {
            FileObject toRemove = null;
            for (FileObject f : sidebars) {
                if (f.getName().contains("errorstripe-AnnotationViewFactory")) {
                    toRemove = f;
                }
            }
            sidebars.remove(toRemove);
        }
        if (!EditorPreferences.isFoldingEnabled(mimeType)) {
            // Matches are collected first and removed afterwards, since removing during the
            // for-each loop would throw ConcurrentModificationException; here every match is
            // removed.
            final List<FileObject> toRemove = new ArrayList<FileObject>();
            for (FileObject f : sidebars) {
                if (f.getName().contains("CodeFolding")) {
                    toRemove.add(f);
                }
            }
            sidebars.removeAll(toRemove);
        }        
        // Only this array copy is sorted; the sidebars list keeps its unsorted order, and that
        // unsorted order is what the log line below prints.
        final FileObject[] result = sidebars.toArray(new FileObject[sidebars.size()]);
        // Sorts ascending by the position attribute, with entries lacking one first; positions
        // 300, none and 100 come out as none, 100, 300. Arrays.sort on objects is stable, so ties
        // keep the common-then-type order.
        Arrays.sort(result, new Comparator() {

            private int comparePositions(FileObject f1, FileObject f2) {
            	Object position1 = f1.getAttribute("position");
            	Object position2 = f2.getAttribute("position");

                if (position1 == null) {
                    if (position2 == null) {
                        return 0;
                    } else {
                        return -1;
                    }
                } else {
                    if (position2 == null) {
                        return 1;
                    } else {
                        try {
                            // String.valueOf lets both Integer and numeric String attributes
                            // parse; a non-numeric value makes the pair compare as equal.
                            int pos1 = Integer.parseInt(String.valueOf(position1));
                            int pos2 = Integer.parseInt(String.valueOf(position2));
                            if (pos1 == pos2) {
                                return 0;
                            } else if (pos1 < pos2) {
                                return -1;
                            } else {
                                return 1;
                            }
                        } catch (NumberFormatException e) {
                            // That's bad. We should not get here.
                            LOG.fine("While comparing FileObjects I got a NumberFormatException. Files:" + f1
                                    + " and " + f2 + ". Attributes:" + position1 + " and " + position2);
                            return 0;
                        }
                    }
                }
            }

            public int compare(Object o1, Object o2) {
                return comparePositions((FileObject) o1, (FileObject) o2);
            }
        });
        LOG.fine("Sidebar factories provider:" + sidebars);
        // The returned list is a fixed-size view of the sorted array, so callers cannot add or
        // remove entries.
        return Arrays.asList(result);
	}

    public static SideBarFactoriesProvider makeSidebarFactory(FileSystem fs, String mimeType) {
        SideBarFactoriesProvider sideBarFactoryProvider = new SideBarFactoriesProvider();
        // The provider is built from the filtered, sorted file list for this type.
        return sideBarFactoryProvider.createInstance(getSidebarFactoryFiles(fs, mimeType));
    }

    public static EditorActionsProvider makeEditorActionsProvider(FileSystem fs, String mimeType) {
        EditorActionsProvider actionsProvider = new EditorActionsProvider();
        // Action files come from the common folder first, then from the type's own folder, with no
        // filtering or sorting; a missing folder adds nothing.
        final FileObject commonFolder = fs.getRoot().getFileObject("Editors/Actions");
        final FileObject mimeFolder = fs.getRoot().getFileObject("Editors/" + mimeType + "/Actions");
        final List<FileObject> commonActions = commonFolder != null ? java.util.Arrays.asList(commonFolder.getChildren()) : Collections.<FileObject>emptyList();
        final List<FileObject> mimeActions = mimeFolder != null ? java.util.Arrays.asList(mimeFolder.getChildren()) : Collections.<FileObject>emptyList();
        final List<FileObject> actions = new ArrayList(commonActions);
        actions.addAll(mimeActions);

        return actionsProvider.createInstance(actions);
    }

    /**
     * Holds every lookup handed out for a non-empty path, supported or not; it is read and written
     * only inside the synchronized getLookup.
     */
    private final Map<MimePath, Lookup> lookupsByPath = new HashMap<MimePath, Lookup>();

    public synchronized Lookup getLookup(MimePath mimePath) {
        // The empty path is never cached here; it is answered by
        // SupportedMimeLookup.EditorsFolder.lookup() on every call.
        if (lookupsByPath.containsKey(mimePath))
            return lookupsByPath.get(mimePath);
        else if (MimePath.EMPTY.equals(mimePath))
            return SupportedMimeLookup.EditorsFolder.lookup();
        else if(PaneFactory.getDefault().isMimeSupported(mimePath.getPath())) {
            // A supported path gets its SupportedMimeLookup built once, and every later call
            // returns that same instance from the map.
            SupportedMimeLookup l = new SupportedMimeLookup(mimePath);
            lookupsByPath.put(mimePath, l);
            return l;
        } else {
        	LOG.fine("Unsupported mime " + (mimePath.getPath().length() > 0 ? mimePath.getPath() : "(EMPTY mime)"));
            // An unsupported path is cached too, as a fixed lookup holding the path and objects of
            // types k, a and j built from it; a later change in support does not replace this
            // entry.
            lookupsByPath.put(mimePath, Lookups.fixed(new Object[] {mimePath, new k(mimePath), 
                    new a(mimePath), new j(mimePath)}));
            return lookupsByPath.get(mimePath);
        }
    }
}
