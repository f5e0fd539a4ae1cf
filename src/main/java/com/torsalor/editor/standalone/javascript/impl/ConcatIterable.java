/*
 * Iterates several iterables one after another as a single read-only sequence. The cursor (the
 * current iterator, the remaining iterables and the exhausted flag) lives in the instance fields
 * set by the constructor, so every iterator returned by iterator() advances that same position.
 */
package com.torsalor.editor.standalone.javascript.impl;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

public final class ConcatIterable<T> implements Iterable<T> {
	
	private List<Iterable<T>> iterables;

	@SuppressWarnings("unchecked")
	public ConcatIterable(Iterable<T>... iterables) {
		this.iterables = Arrays.asList(iterables);
		remaining = this.iterables.iterator();
		if(remaining.hasNext()){
			current = remaining.next().iterator();
			exhausted = false;
		}else{
			current = null;
			exhausted = true;
		}
	}
	
	private Iterator<T> current;
	private Iterator<Iterable<T>> remaining;
	private boolean exhausted;
	
	public final Iterator<T> iterator(){		
		return new Iterator<T>(){			
			public final boolean hasNext(){
				// Empty source iterables are skipped by moving on until one has an element or none
				// remain; exhausted then stays true.
				while(!exhausted){
					if(current.hasNext())
						return true;
					if(remaining.hasNext())
						current = remaining.next().iterator();
					else{
						current = null;
						exhausted = true;
					}
				}			
				return false;			
			}			
			public final T next(){
				while(true){
					if(exhausted)
						throw new NoSuchElementException();					
					if(current.hasNext()){
						return current.next();
					}else{
						if(remaining.hasNext()){
							current = remaining.next().iterator();
						}else{
							current = null;
							exhausted = true;
						}
					}					
				}
			}			
			public final void remove(){
				throw new UnsupportedOperationException();
			}			
		};
	}
}
