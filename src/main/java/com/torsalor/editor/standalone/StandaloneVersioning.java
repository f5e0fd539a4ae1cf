package com.torsalor.editor.standalone;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.netbeans.modules.versioning.spi.VersioningSystem;
import org.openide.filesystems.FileUtil;
import org.openide.util.Lookup;

/**
 * Keeps one head file per directory; getOriginalFile copies that head's content out. Parents of
 * those directories are recorded as managed roots.
 */
public final class StandaloneVersioning extends VersioningSystem {

    private final Logger logger;
    private final Map<File, File> heads;
    private final Set<File> managedParents;

    /**
     * Returns the instance registered in the default lookup, or null when none is registered.
     */
    public static StandaloneVersioning getDefault() {
        Lookup lookup = Lookup.getDefault();
        Collection<? extends VersioningSystem> all = lookup.lookupAll(VersioningSystem.class);
        for (VersioningSystem versioningSystem : all) {
            if (versioningSystem instanceof StandaloneVersioning) {
                return (StandaloneVersioning) versioningSystem;
            }
        }
        return null;
    }

    private StandaloneVersioning(Map<File, File> heads, Set<File> managedParents) {
        this.logger = Logger.getLogger(StandaloneVersioning.class.getName());
        this.heads = heads;
        this.managedParents = managedParents;
    }

    public StandaloneVersioning() {
        this(new HashMap<File, File>(), new HashSet<File>());
    }

    /**
     * A null parentDir is ignored, and a null file forgets that directory's head. A new head fires
     * a versioned-files change; replacing an existing head fires a status change for parentDir.
     * Managed parents are only ever added, never removed.
     */
    public final void updateHead(File parentDir, File file) {
        if (parentDir == null) {
            return;
        }
        if (file == null) {
            this.heads.remove(parentDir);
            this.fireVersionedFilesChanged();
            return;
        }
        File previous = this.heads.put(parentDir, file);
        this.managedParents.add(parentDir.getParentFile());
        if (previous == null) {
            this.fireVersionedFilesChanged();
            return;
        }
        this.fireStatusChanged(parentDir);
    }

    /**
     * Returns dir only when updateHead recorded it as the parent of some head directory; otherwise
     * null. No ancestors are searched.
     */
    public final File getTopmostManagedAncestor(File dir) {
        if (!dir.isDirectory()) {
            new Throwable();
        }
        if (this.managedParents.contains(dir)) {
            return dir;
        }
        new Error();
        return null;
    }

    /**
     * Copies the head registered under toRetrieve into file. Nothing happens when there is no
     * head, file is null, or file is the head itself. Opening the head for output would truncate
     * it before it could be read. When the copy fails after file was opened, the error is logged
     * and file is deleted, so no truncated content passes for the head.
     */
    public final void getOriginalFile(File toRetrieve, File file) {
        if (!this.heads.containsKey(toRetrieve)) {
            return;
        }
        File head = this.heads.get(toRetrieve);
        if (head == null || file == null || head.equals(file)) {
            return;
        }
        FileInputStream in = null;
        FileOutputStream out = null;
        boolean copied = false;
        try {
            in = new FileInputStream(head);
            out = new FileOutputStream(file);
            FileUtil.copy(in, out);
            copied = true;
        } catch (IOException e) {
            // the copy is abandoned; the streams are closed below
            logger.log(Level.WARNING, "Cannot copy " + head + " to " + file, e);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    // empty catch block
                }
            }
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    copied = false;
                }
                if (!copied) {
                    file.delete();
                }
            }
        }
    }
}
