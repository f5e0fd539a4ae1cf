/*
 * Keeps a line-separator listener attached to whichever document a text pane holds, and refreshes
 * the status bar's line-separator cell when the pane's document is replaced. On a "document" event
 * it detaches the listener from the old document's PropertyChangeSupport and attaches it to the
 * new one. It then resolves the separator from the pane's current document and shows the matching
 * label and tooltip.
 */
package com.torsalor.editor.standalone.api;

import com.torsalor.editor.standalone.L10N;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

import org.netbeans.editor.BaseDocument;
import org.netbeans.modules.editor.lib2.document.ReadWriteUtils;

final class DocumentChangeListener implements PropertyChangeListener {
	private PaneFactory f;
	private PropertyChangeListener l;
	private JTextComponent pane;
	
	DocumentChangeListener(PaneFactory f, PropertyChangeListener l, JTextComponent pane) {
		this.f = f;
		this.l = l;
		this.pane = pane;
	}

	@Override
	public final void propertyChange(PropertyChangeEvent evt) {
		if ("document".equals(evt.getPropertyName())) {
		Document d1 = (Document) evt.getOldValue();
		Document d2 = (Document) evt.getNewValue();
		PropertyChangeSupport pcs = null;
		Object o = null;
		// The PropertyChangeSupport is stored as a document property keyed by its class; a
		// document without one has no listener moved.
		if (d1 != null && ((o = d1.getProperty(PropertyChangeSupport.class)) instanceof PropertyChangeSupport))
			pcs = (PropertyChangeSupport)o;
		if (pcs != null)
			pcs.removePropertyChangeListener(l);
		if (d2 != null) {
			pcs = null;
			if ((o = d2.getProperty(PropertyChangeSupport.class)) instanceof PropertyChangeSupport)
				pcs = (PropertyChangeSupport)o;
			if (pcs != null)
				pcs.addPropertyChangeListener(l);
			// The separator is read from the pane's current document, not from d2. The fallback
			// order is the write separator, then the read separator, then the system separator,
			// then "\n".
			final Document doc = pane.getDocument();
			String crlf = (String)doc.getProperty(BaseDocument.WRITE_LINE_SEPARATOR_PROP);
			if (crlf == null)
				crlf = (String)doc.getProperty(BaseDocument.READ_LINE_SEPARATOR_PROP);
			if (crlf == null) 
				crlf = ReadWriteUtils.getSystemLineSeparator();
			if (crlf == null) 
				crlf = "\n";
			String ss, sh;
			// For example, "\r\n" shows the PC label and "\r" shows the CR label; any other value,
			// including "\n", shows the UNIX label.
			if ("\r\n".equals(crlf)) {
				ss = L10N.PC; 
				sh = L10N.PCTooltip;
			} else if ("\r".equals(crlf)) {
				ss = L10N.CR; 
				sh = L10N.CRTooltip;				
			} else {
				ss = L10N.UNIX; 
				sh = L10N.UNIXTooltip; 
			}
			StatusBar.setCRLFText(pane, ss, sh); 
		}
		}
	}
}
