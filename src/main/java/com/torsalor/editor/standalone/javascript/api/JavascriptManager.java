/*
 * Singleton facade that forwards folder indexing requests to the shared
 * JavascriptClassPathProvider instance. Adding folders starts indexing them, optionally reporting
 * progress to a listener. Listing folders returns the provider's cached folders, and removing
 * folders clears their cache entries.
 */
package com.torsalor.editor.standalone.javascript.api;

import com.torsalor.editor.standalone.javascript.impl.JavascriptClassPathProvider;

import java.awt.Component;
import java.io.File;
import java.util.Collection;

import org.openide.awt.StatusLineElementProvider;
import org.openide.util.Lookup;

public class JavascriptManager {

  private static final JavascriptManager instance = new JavascriptManager();

  /**
   * Receives start and finish notices per indexed folder; GlobalIndexingListener forwards both to
   * the listener registered for that folder.
   */
  public interface IndexingListener {

    void started (File folder);

    void finished (File folder);

    boolean shouldStop ();
  }

  public static JavascriptManager getDefault () {
    return instance;
  }

  public void addFolders (File ... folders) {
    JavascriptClassPathProvider.getInstance ().indexFiles (folders);
  }

  public void addFolders (IndexingListener listener, File ... folders) {
    JavascriptClassPathProvider.getInstance ().indexFilesWithListener (listener, folders);
  }

  public Collection<File> getFolders () {
    return JavascriptClassPathProvider.getInstance ().getCacheFiles ();
  }

  public void removeFolders (File ... folders) {
    JavascriptClassPathProvider.getInstance ().clearCache (folders);
  }

  @Deprecated
  public Component getProgressComponent () {
    // Finds the progress provider by a substring match on its class name and returns null when no
    // registered provider's class name contains it.
    for (StatusLineElementProvider l : Lookup.getDefault ().lookupAll (StatusLineElementProvider.class)) {
      if (l.getClass ().getName ().contains ("ProgressVisualizerProvider")) return l.getStatusLineElement ();
    }
    return null;
  }
}
