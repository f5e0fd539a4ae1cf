package com.torsalor.editor.standalone.javascript.impl;

import com.torsalor.editor.standalone.javascript.api.JavascriptManager;

import java.io.File;

import org.netbeans.modules.parsing.impl.indexing.RepositoryUpdater;

/**
 * Forwards repository indexing events to the listener registered for that folder, if any, and
 * never asks indexing to stop.
 */
public class GlobalIndexingListener implements RepositoryUpdater.IndexingListener {

  @Override
  public void finished (File folder) {
    JavascriptManager.IndexingListener l = JavascriptClassPathProvider.getInstance ().getCache ().getListener (folder);
    if (l != null) l.finished (folder);
  }

  @Override
  public void start (File folder) {
    JavascriptManager.IndexingListener l = JavascriptClassPathProvider.getInstance ().getCache ().getListener (folder);
    if (l != null) l.started (folder);
  }

  @Override
  public boolean shouldStop () {
    return false;
  }
}
