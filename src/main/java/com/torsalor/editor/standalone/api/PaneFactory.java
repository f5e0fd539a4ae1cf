/*
 * Builds NetBeans-backed editor panes from an ordered list of MIME registrations. Registrations
 * come from the default Lookup at construction and on later lookup changes, and two plain-text
 * entries are kept at the end. Opening a pane creates a temporary file in the default file system
 * and tags it with the MIME type. It then opens the document through the DataObject's EditorCookie
 * and installs the kit of the matching registration. createPane wraps such a pane with the
 * extended editor component and line-separator listeners, and closedPane detaches the pane and
 * deletes its temporary file once no pane counts on it.
 */
package com.torsalor.editor.standalone.api;

import com.torsalor.editor.standalone.LanguageFinder;
import com.torsalor.editor.standalone.StandaloneEditorPane;
import com.torsalor.editor.standalone.api.bookmarks.BookmarkManager;
import com.torsalor.editor.standalone.api.settings.EditorPreferences;
import com.torsalor.editor.standalone.lisp.Func;
import com.torsalor.editor.standalone.lisp.Lisp;
import com.torsalor.editor.standalone.spi.MimeRegistration;

import java.awt.BorderLayout;
import java.awt.EventQueue;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;
import javax.swing.text.AbstractDocument;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.EditorKit;
import javax.swing.text.JTextComponent;

import org.netbeans.api.editor.EditorRegistry;
import org.netbeans.api.lexer.Language;
import org.netbeans.editor.BaseDocument;
import org.netbeans.editor.BaseKit;
import org.netbeans.editor.BaseTextUI;
import org.netbeans.editor.ext.ExtSyntaxSupport;
import org.netbeans.modules.editor.lib2.EditorApiPackageAccessor;
import org.netbeans.modules.editor.plain.PlainKit;
import org.netbeans.spi.editor.bracesmatching.BracesMatcher;
import org.netbeans.spi.editor.bracesmatching.BracesMatcherFactory;
import org.netbeans.spi.editor.bracesmatching.MatcherContext;
import org.netbeans.spi.editor.bracesmatching.support.BracesMatcherSupport;
import org.openide.cookies.EditorCookie;
import org.openide.filesystems.FileObject;
import org.openide.filesystems.Repository;
import org.openide.loaders.DataObject;
import org.openide.util.Lookup;
import org.openide.util.LookupEvent;
import org.openide.util.LookupListener;

public class PaneFactory {
	/**
	 * Shared instance, created on the first getDefault call.
	 */
	private static PaneFactory instance = null;

	public static PaneFactory getDefault() {
		if (instance == null)
			instance = new PaneFactory();
		return instance;
	}
	/**
	 * Order: registrations from Lookup, then "text/plain", then "text/plain2"; every later
	 * insertion goes before the last two.
	 */
	protected ArrayList<MimeRegistration> mimes = new ArrayList<MimeRegistration>();
	private PropertyChangeListener registryListener;

	protected PaneFactory() {
		// The listener below keeps this same result, so MimeRegistrations that appear later can be
		// merged in.
		final Lookup.Result<MimeRegistration> result = Lookup.getDefault().lookupResult(MimeRegistration.class);
		for(MimeRegistration mr : result.allInstances())
			mimes.add(mr);

		// Plain-text registration; "text/plain" is also what detectMIMEByExtension returns when no
		// registration matches a file name.
		mimes.add(new MimeRegistration("text/plain",null) {
			@Override
			public final BaseKit makeKit() {
				return new PlainKit();
			}

			@Override
			public final Iterable<?> getCustomMimeLookupObjects() {
				return Arrays.asList(new BracesMatcherFactory[]{ new BracesMatcherFactory()  {
					@Override
					public final BracesMatcher createMatcher(MatcherContext context) {
						return BracesMatcherSupport.defaultMatcher(context, -1, -1);
					}
				}});
			}
			
			// No lexer language, so LanguageLookup yields null for plain text.
			public final Language getLanguage() {
				return null;
			}
		});

		// "text/plain2" is added last and must stay last, because every later insertion goes at
		// size() - 2, just before the two plain-text entries.
		mimes.add(new MimeRegistration("text/plain2",null) {
			@Override
			public final BaseKit makeKit() {
				return new PlainKit();
			}

			@Override
			public final Iterable<?> getCustomMimeLookupObjects() {
				return Arrays.asList(new BracesMatcherFactory[]{ new BracesMatcherFactory()  {
					@Override
					public final BracesMatcher createMatcher(final MatcherContext context) {
						// The document must be a BaseDocument whose syntax support is an
						// ExtSyntaxSupport, or these casts throw ClassCastException when the
						// matcher is created.
						final ExtSyntaxSupport syntaxSupport = (ExtSyntaxSupport)((BaseDocument)context.getDocument()).getSyntaxSupport();
						return new BracesMatcher() {
							private int [] block;

							@Override
							public final int[] findOrigin() throws InterruptedException, BadLocationException {
								((AbstractDocument)context.getDocument()).readLock();
								try {
									// A backward search examines the character before the search
									// offset: an offset of 10 checks 9 and gives the origin {9,
									// 10}.
									final int offset = context.isSearchingBackward() ? context.getSearchOffset() - 1 : context.getSearchOffset();
									// The block is kept so that findMatches can return it, and
									// a null origin means there is no block at the offset.
									block = syntaxSupport.findMatchingBlock(offset, false);
									return block == null ? null : new int[] { offset, offset + 1 };
								} finally {
									((AbstractDocument)context.getDocument()).readUnlock();
								}
							}

							@Override
							public final int[] findMatches() throws InterruptedException,
									BadLocationException {
								// Returns the block stored by the last findOrigin call, so
								// findOrigin must run first.
								return block;
							}
						};
					}
				}});
			}
			
			public final Language getLanguage() {
				return null;
			}
		});

		// Adds registrations that have appeared in Lookup since construction. Entries already in
		// the list are skipped by contains, and the HashSet collapses duplicates. New entries are
		// inserted in the set's iteration order, not the lookup order.
		result.addLookupListener(new LookupListener() {
			@Override
			public final void resultChanged(LookupEvent le) {
				Set<MimeRegistration> set = new HashSet<MimeRegistration>();
				for(MimeRegistration mr : result.allInstances()) {
					if (!mimes.contains(mr))
						set.add(mr);
				}
				for(MimeRegistration mr : set) {
					// Each one is inserted before the last two entries, which keeps the plain-text
					// catch-alls at the end.
					mimes.add(mimes.size() - 2, mr);
				}
			}
		});
		
		// Installs a global LanguageFinder that resolves a MIME type to a lexer language through
		// LanguageLookup over the current list. Each new factory replaces the previous finder.
		LanguageFinder.instance = new LanguageFinder() {
			@Override
			public final Language find(final String mime) {
				return (Language) Lisp.find(mimes, new LanguageLookup(PaneFactory.this, mime));
			}
		};
	}

	/**
	 * Matches on the exact MIME string, and the result of Lisp.find is cast to Iterable.
	 */
	public Iterable<?> customMimeLookupObject(final String mime) {
		return (Iterable<?>) Lisp.find(mimes, new Func() {
			public final Object fcall(Object object) {
				MimeRegistration mr = (MimeRegistration) object;
				if (mr.getMIME().equals(mime))
					return mr.getCustomMimeLookupObjects();
				return null;
			}
		});
	}

	public boolean isMimeSupported(final String mime) {
		final Boolean b = (Boolean) Lisp.find(mimes, new Func() {
			@Override
			public final Object fcall(Object object) {
				MimeRegistration mr = (MimeRegistration) object;
				if (mr.getMIME().equals(mime))
					return true;
				return null;
			}
		});
		// A null result from Lisp.find is reported as false.
		return b != null ? b : false;
	}

	/**
	 * The constructor always adds the two plain-text entries, so size() - 2 is a valid index.
	 * Unlike the lookup listener, this method does not check for duplicates.
	 */
	public void addMimeRegistration(MimeRegistration mr) {
		// This follows the same rule as the lookup listener: the new registration goes before
		// "text/plain" and "text/plain2".
		mimes.add(mimes.size() - 2,mr);
	}

	/**
	 * Asks each registration whether it matches the file name; an unknown extension falls back to
	 * "text/plain".
	 */
	public String detectMIMEByExtension(final String fileName) {
		final String s = (String) Lisp.find(mimes, new Func() {
			@Override
			public final Object fcall(Object object) {
				MimeRegistration mr = (MimeRegistration) object;
				if (mr.matches(fileName))
					return mr.getMIME();
				return null;
			}
		});
		return s != null ? s : "text/plain";
	}

	/**
	 * The array follows list order, so both plain-text entries come last.
	 */
	public String [] getSupportedMimes() {
		Collection<String> mimes = Lisp.map(this.mimes, new Func() {
			@Override
			public final Object fcall(Object object) {
				return ((MimeRegistration)object).getMIME();
			}
		});		
		return mimes.toArray(new String [mimes.size()]);
	}

	/**
	 * Builds a new kit on each call through the registration's makeKit.
	 */
	public EditorKit makeKit(final String mime) {
		return (EditorKit) Lisp.find(mimes, new Func() {
			@Override
			public final Object fcall(Object object) {
				if (((MimeRegistration)object).getMIME().equals(mime))
					return ((MimeRegistration)object).makeKit();
				return null;
			}
		});
	}

	public JComponent createPane(String mime) {
		return createPane(createNBEditorPane(mime));
	}

	/**
	 * Swing work runs on the event dispatch thread. From another thread, invokeAndWait blocks the
	 * caller until the panel is built, and the panel is passed out through a one-element array.
	 * Interruption, or an exception during panel creation, becomes an IllegalStateException.
	 */
	public JComponent createPane(final JTextComponent component) {
		if (EventQueue.isDispatchThread())
			return createPanel(component);
		else {
			final JComponent [] result = new JComponent[] { null };
			try {
				EventQueue.invokeAndWait(new Runnable() {
					@Override
					public final void run() {
						result[0] = createPanel(component);						
					}
				});
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			} catch (InvocationTargetException e) {
				throw new IllegalStateException(e);
			}
			return result[0];
		}
	}

	/**
	 * Only a pane with a BaseTextUI is wrapped in its extended editor component; any other pane is
	 * returned unchanged.
	 */
	private  JComponent createPanel(JTextComponent currentPane) {
		
		if (currentPane.getUI() instanceof BaseTextUI) {
			// The undo manager is read before and after getExtComponent and put back if building
			// the component cleared it.
			final Object u = currentPane.getDocument().getProperty(BaseDocument.UNDO_MANAGER_PROP);
			final JComponent c = ((BaseTextUI)currentPane.getUI()).getEditorUI().getExtComponent();
			final Object u2 = currentPane.getDocument().getProperty(BaseDocument.UNDO_MANAGER_PROP);
			if (u != null && u2 == null)
				currentPane.getDocument().putProperty(BaseDocument.UNDO_MANAGER_PROP,u);
			// Stores the pane on the extended component, under the JTextComponent class as key.
			c.putClientProperty(JTextComponent.class, currentPane);
			// RELEASE220's status bar starts hidden until the IDE's status line shows it; whether it
			// is there at all follows the "status-bar-visible" sidebar filter of the MIME lookup.
			((BaseTextUI)currentPane.getUI()).getEditorUI().getStatusBar().setVisible(true);

			final LineSeparatorListener l = new LineSeparatorListener(this,currentPane);
			// Two listeners are chained: dc watches the pane for document swaps, and l watches the
			// current document's separator properties.
			final PropertyChangeListener dc = new DocumentChangeListener(this,l,currentPane);
			currentPane.addPropertyChangeListener(dc);
			// A synthetic event with no old document attaches l to the current document and fills
			// the separator cell right away.
			dc.propertyChange(new PropertyChangeEvent(currentPane, "document", null, currentPane.getDocument()));
			
			JPanel rv = new JPanel(new BorderLayout());
			rv.setBorder(new EmptyBorder(0, 0, 0, 0));
			rv.add(c);
			return rv;		
		} else {
			return currentPane;
		}
	}

	private FileObject tmpFolder;
	
	/**
	 * Creates one folder per factory, lazily, under the default file system root, named from the
	 * current time. Synchronization makes concurrent callers share that folder.
	 */
	private FileObject getTmpFolder() throws IOException {
		synchronized (this) {
			if (tmpFolder == null) {
				tmpFolder = Lookup.getDefault().lookup(Repository.class).getDefaultFileSystem().getRoot().createFolder("tmp" + System.currentTimeMillis());
			}
		}		
		return tmpFolder;
	}	

	private FileObject createTmpFile() throws IOException {
		// A random UUID in the name keeps files distinct within the shared folder.
		return getTmpFolder().createData("tmp" + UUID.randomUUID().toString());
	}

	@SuppressWarnings("unchecked")
	public <T extends JEditorPane> T createNBEditorPane(T f, String mime) {
		FileObject tmp = null;
		try {
			tmp = createTmpFile();
			return (T)openPane(f, mime, tmp, EditorPreferences.getDocumentWriteLineSeparator(mime));
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	public <T extends JEditorPane> T createNBEditorPane(T f, String mime, File file) {
		String crlf = EditorPreferences.getDocumentWriteLineSeparator(mime);
		return createNBEditorPane(f, mime, file, crlf);
	}

	public <T extends JEditorPane> T createNBEditorPane(T f, String mime, File file, String crlf) {
		try {
			FileObject tmp = createTmpFile();
			// The counter starts at 1 for this pane, and closedPane decrements it. This overload
			// is the only one that sets the counter.
			tmp.setAttribute("vincaed.openedPanes", new AtomicInteger(1));
			JEditorPane pane = openPane(f, mime, tmp, crlf);		
			// The pane edits the temporary file, and the user's file is kept as a document
			// property.
			pane.getDocument().putProperty("vincaed.currentFile",file);
			return (T)pane;
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Off the dispatch thread this returns f itself after openPaneNow has run; on the dispatch
	 * thread it returns openPaneNow's result, which is also f.
	 */
	private <T extends JEditorPane> T openPane(final JEditorPane f, final String mime, final FileObject tmp, final String crlf) {
		if (EventQueue.isDispatchThread())
			return (T)openPaneNow(f, mime, tmp, crlf);
		else {
			try {
				EventQueue.invokeAndWait(new Runnable() {
					public void run() {
						openPaneNow(f, mime, tmp, crlf);
					}
				});
				return (T)f;
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			} catch (InvocationTargetException e) {
				throw new IllegalStateException(e);
			}
		}				
	}

	/**
	 * Rejects unsupported types before touching the file. The mimeType attribute is set before
	 * DataObject.find, and the MIME type the file then reports is checked further down.
	 */
	private <T extends JEditorPane> T openPaneNow(JEditorPane f, String mime, FileObject tmp, String crlf) {
		DataObject dobj = null;
		if (!isMimeSupported(mime))
			throw new IllegalArgumentException("Unsupported mime " + mime);
		try {
			tmp.setAttribute("mimeType",mime);
			dobj = DataObject.find(tmp);
			EditorCookie editorCookie = dobj.getCookie(EditorCookie.class);
			Document doc = editorCookie.openDocument();
			doc.putProperty(Document.StreamDescriptionProperty, dobj);
			doc.putProperty("mimeType", mime);
			f.setEditorKit(makeKit(mime));
			f.setDocument(doc);
			EditorApiPackageAccessor.get().register(f);
		} catch (Throwable t) {
			throw new IllegalStateException(t);
		}
		// The separator is applied only to a BaseDocument, and a null crlf leaves the document's
		// own setting.
		if (f.getDocument() instanceof BaseDocument && crlf != null)
			f.getDocument().putProperty(BaseDocument.WRITE_LINE_SEPARATOR_PROP, crlf);
		BookmarkManager.nextBookmarkOffset(f);
		if (!mime.equals(tmp.getMIMEType()))
			throw new IllegalStateException("File MIMEType isn't valid. It should be " + mime + " but it is " + tmp.getMIMEType());
		OpenedNotification opn;
		if (dobj != null && (opn = dobj.getCookie(OpenedNotification.class)) != null)
			opn.openedAs(f);
		// The registry listener is registered once per factory, on the first pane opened.
		if (registryListener == null) {
			registryListener = new EditorOpenCloseListener(this);
			EditorRegistry.addPropertyChangeListener(registryListener);
		}
		// Unless the system property is true, every opened pane gets a guard that rejects
		// JTextComponent.read.
		if (!Boolean.getBoolean("vincaed.tolerate.jtextcomponent.read")) {
			f.addPropertyChangeListener("document", new ReadGuardListener(this));
		}
			
		return (T)f;
	}

	public JEditorPane createNBEditorPane(String name, File file) {
		return createNBEditorPane(new StandaloneEditorPane(), name, file);
	}

	public JEditorPane createNBEditorPane(String mime) {
		return createNBEditorPane(new StandaloneEditorPane(), mime);
	}

	/**
	 * A null pane is ignored. The pane's document is swapped for the kit's default document and
	 * the kit is cleared, which detaches the pane before its DataObject is closed.
	 */
	public void closedPane(JEditorPane e) {
		if (e == null) return;

		EditorApiPackageAccessor.get().notifyClose(e);
		Document doc = e.getDocument();
		doc.getProperty("mimeType");
		e.putClientProperty("usedByCloneableEditor", false);
		e.setDocument(e.getEditorKit().createDefaultDocument());
		e.setEditorKit(null);
		// The old document must carry the DataObject that openPaneNow stored, or the calls below
		// fail.
		DataObject dobj = (DataObject)doc.getProperty(Document.StreamDescriptionProperty);
		AtomicInteger c = null;
		// Without a counter the editor is closed at once; with one, it is closed only when the
		// count drops to zero. Once the editor has closed, the pane's temporary file is deleted,
		// unless it is still locked: a typed-in document keeps its file's lock until NetBeans' close
		// task, which runs later, releases it, and then the file stays.
		if ((c = (AtomicInteger)dobj.getPrimaryFile().getAttribute("vincaed.openedPanes")) == null ||
			(c.decrementAndGet() == 0)) {
			// If close() returns false, the temporary file stays.
			if (dobj.getCookie(EditorCookie.class).close() && !dobj.getPrimaryFile().isLocked()) {
				try {
					dobj.getPrimaryFile().delete();
				} catch (IOException ex) {
					throw new IllegalStateException(ex);
				}
			}
		}
	}
}
