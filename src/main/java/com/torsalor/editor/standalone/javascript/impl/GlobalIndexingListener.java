/*
 * Relays per-folder indexing start and finish events to the JavascriptManager.IndexingListener
 * that the shared path indexer holds for that folder, doing nothing when none is registered;
 * shouldStop here always returns false.
 */
package com.torsalor.editor.standalone.javascript.impl;

import com.torsalor.editor.standalone.javascript.api.JavascriptManager;

import java.io.File;

public class GlobalIndexingListener {

  public void finished (File folder) {
    JavascriptManager.IndexingListener l = JavascriptClassPathProvider.getInstance ().getPathIndexer ().getListener (folder);
    if (l != null) l.finished (folder);
  }

  public void start (File folder) {
    JavascriptManager.IndexingListener l = JavascriptClassPathProvider.getInstance ().getPathIndexer ().getListener (folder);
    if (l != null) l.started (folder);
  }

  public boolean shouldStop () {
    return false;
  }
}
