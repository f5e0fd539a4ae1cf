/*
 * Serves a class path built from an optional root folder and a file list that can be replaced.
 * getResources turns the root, then each file, into a path resource from its URL, in that order.
 * setFiles swaps the list under a lock and fires a resources change so listeners recompute.
 */
package com.torsalor.editor.standalone.javascript.impl;

import com.torsalor.editor.standalone.lisp.Func;
import com.torsalor.editor.standalone.lisp.Lisp;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.File;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.netbeans.spi.java.classpath.ClassPathImplementation;
import org.netbeans.spi.java.classpath.PathResourceImplementation;
import org.netbeans.spi.java.classpath.support.ClassPathSupport;

/**
 * A class path of an optional root directory followed by the current file list. Listeners re-read
 * getResources when setFiles fires.
 */
final class FolderClassPathImplementation implements ClassPathImplementation {

	/**
	 * May be null, in which case the path holds only the files.
	 */
	private final File root;
	/**
	 * Always replaced whole by setFiles and never changed in place; read and written only while
	 * holding lock.
	 */
	private List<File> files = new ArrayList<File>();
	/**
	 * A private monitor, so outside code that synchronizes on this object cannot block the list
	 * swap.
	 */
	private final Object lock = new Object();

	public FolderClassPathImplementation(File root) {
		this.root = root;
	}

	public final List<? extends PathResourceImplementation> getResources() {
		// A new list on each call; changes made to it do not reach this object.
		final List<PathResourceImplementation> resources = new ArrayList<PathResourceImplementation>();
		// If the root's URL cannot be formed, the file list is skipped as well and an empty list
		// is returned.
		try {
			if (root != null) {
				resources.add(ClassPathSupport.createResource(root.toURI()
						.toURL()));
			}
			// Holding the lock stops setFiles from swapping the list partway through the mapping.
			synchronized (lock) {
				// Each file maps to its own resource, in list order, through fcall below.
				resources.addAll(Lisp.map(files,
						new Func() {
							private static PathResourceImplementation toResource(
									File f) {
								try {
									return ClassPathSupport
											.createResource(f.toURI().toURL());
								} catch (MalformedURLException e) {
									// A file whose URI cannot become a URL maps to null here.
									return null;
								}
							}

							public final Object fcall(Object x) {
								return toResource((File) x);
							}
						}));
			}
		} catch (MalformedURLException e) {
		}
		return resources;
	}

	/**
	 * Events fired through it carry this implementation as their source.
	 */
	private final PropertyChangeSupport changeSupport = new PropertyChangeSupport(
			this);

	public final void addPropertyChangeListener(PropertyChangeListener listener) {
		changeSupport.addPropertyChangeListener(listener);
	}

	public final void removePropertyChangeListener(
			PropertyChangeListener listener) {
		changeSupport.removePropertyChangeListener(listener);
	}

	/**
	 * Protected in a final class, so only code in the same package can call it. The event fires
	 * after the lock is released, so listener work does not hold up other threads waiting for the
	 * lock.
	 */
	protected final void setFiles(Collection<File> files) {
		synchronized (lock) {
			// The list is copied so later changes to the caller's collection do not alter the
			// path.
			this.files = new ArrayList<File>(files);
		}
		// PropertyChangeSupport fires even when both values are null, so listeners are always
		// told.
		changeSupport.firePropertyChange("resources",
				null, null);
	}

}
