/*
 * Forwards editor registry events to an OpenedNotification cookie of the DataObject behind a
 * pane's document. Focus gained on a JEditorPane reports openedAs, and removal of a JEditorPane
 * reports closedAs. Panes whose document has no DataObject, or whose DataObject lacks the cookie,
 * are skipped.
 */
package com.torsalor.editor.standalone.api;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JEditorPane;
import javax.swing.text.Document;

import org.openide.loaders.DataObject;

final class EditorOpenCloseListener implements PropertyChangeListener {
	
	EditorOpenCloseListener(PaneFactory f) {}

	/**
	 * Returns null when the stream description property is not a DataObject.
	 */
	private static OpenedNotification notificationOf(JEditorPane e) {
		final Object o = e.getDocument().getProperty(Document.StreamDescriptionProperty);
		if (o instanceof DataObject) {
			return ((DataObject)o).getCookie(OpenedNotification.class);
		} else
			return null;
	}

	@Override
	public final void propertyChange(final PropertyChangeEvent evt) {
		OpenedNotification opn;
		if ("focusGained".equals(evt.getPropertyName()) && evt.getNewValue() instanceof JEditorPane && (opn = notificationOf((JEditorPane)evt.getNewValue())) != null)
			opn.openedAs((JEditorPane)evt.getNewValue());
		if ("componentRemoved".equals(evt.getPropertyName()) && evt.getOldValue() instanceof JEditorPane && (opn = notificationOf((JEditorPane)evt.getOldValue())) != null)
			opn.closedAs((JEditorPane)evt.getOldValue());
	}
}
