/*
 * Adapts an iterator by skipping source elements that accept rejects and converting the remaining
 * ones with map. hasNext looks ahead and holds one accepted element until next consumes it. As a
 * result, map runs once per returned element and accept once per source element examined. remove
 * is unsupported.
 */
package com.torsalor.editor.standalone.javascript.impl;

import java.util.Iterator;
import java.util.NoSuchElementException;

public abstract class FilteringIterator<T, S> implements Iterator<T> {

  private Iterator<S> source;

  public abstract T map (S input);

  public abstract boolean accept (S value);

  private S current = null;

  private boolean hasCurrent = false;

  public FilteringIterator (Iterator<S> source) {
    this.source = source;
  }

  public boolean hasNext () {
    if (this.hasCurrent) return true;
    assert !hasCurrent;
    while (this.source.hasNext ()) {
      S value = this.source.next ();
      if (accept (value)) {
        this.current = value;
        this.hasCurrent = true;
        return true;
      }
    }
    return false;
  }

  public T next () {
    if (!hasCurrent) hasNext ();
    if (hasCurrent) {
      hasCurrent = false;
      return map (current);
    }
    else throw new NoSuchElementException ();
  }

  public void remove() {
    throw new UnsupportedOperationException ();
  }
}
