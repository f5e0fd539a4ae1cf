package com.torsalor.editor.standalone.javascript.impl;

import com.torsalor.editor.standalone.javascript.api.JavascriptManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import javax.swing.text.JTextComponent;

import org.netbeans.api.editor.EditorRegistry;
import org.netbeans.modules.javascript.editing.IndexedElement;
import org.netbeans.modules.javascript.editing.JsIndex;
import org.netbeans.modules.parsing.spi.indexing.support.QuerySupport;

/**
 * Caches the index between lookups triggered during the same
 * completion session.
 */
public class JsIndexCache {

  private long lookupTime = 0L;

  private List<File> folders = new ArrayList<File> ();

  private JTextComponent focusedComponent = null;

  /**
   * Keyed by fully qualified name; each value holds the prefix matches for that key.
   */
  private HashMap<String, Set<IndexedElement>> cache = new HashMap<String, Set<IndexedElement>> ();

  private JsIndex index;

  /**
   * Queries the {@linkplain JsIndex index} and caches the result.
   * 
   * @param fqn the name to look for
   * @return the elements stored under the given key
   */
  public final Set<IndexedElement> getElements (String fqn) {
    // Each key is queried once while the cache lives, and the time spent is added to lookupTime.
    // update must have run first so that index is set.
    if (!cache.containsKey (fqn)) {
      long s = System.currentTimeMillis ();
      cache.put (fqn, index.getElementsByFqn (fqn, QuerySupport.Kind.PREFIX, null));
      lookupTime += System.currentTimeMillis () - s;
    }
    return cache.get (fqn);
  }

  /**
   * Checks whether the indexed folders or the focused component changed and resets the cache.
   * 
   * @param index the index to use while resolving nodes
   */
  public final void update (JsIndex index) {
    this.index = index;
    this.lookupTime = 0L;
    Collection<File> newFolders = JavascriptManager.getDefault ().getFolders ();
    JTextComponent component = EditorRegistry.lastFocusedComponent ();
    // The cache is kept only when the folder set and the focused editor are unchanged. Equal size
    // plus containsAll counts as an unchanged folder set, so a reordered list keeps the cache.
    if (!this.folders.containsAll (newFolders) ||
        this.folders.size () != newFolders.size () || component != focusedComponent) {
      this.focusedComponent = component;
      this.folders.clear ();
      this.folders.addAll (newFolders);
      cache.clear ();
    }
  }

  @Deprecated
  public final JTextComponent getFocusedComponent () {
    return this.focusedComponent;
  }
}
