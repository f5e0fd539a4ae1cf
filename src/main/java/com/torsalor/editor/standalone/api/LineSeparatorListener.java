/*
 * Updates the status bar's line-separator cell when a document's read or write separator property
 * changes. DocumentChangeListener attaches it to the document's PropertyChangeSupport. It re-reads
 * the separator from the component's current document instead of taking the event's value.
 */
package com.torsalor.editor.standalone.api;

import com.torsalor.editor.standalone.L10N;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

import org.netbeans.editor.BaseDocument;
import org.netbeans.modules.editor.lib2.document.ReadWriteUtils;

final class LineSeparatorListener implements PropertyChangeListener {
	private PaneFactory factory;
	private JTextComponent component;
	
	LineSeparatorListener(PaneFactory f, JTextComponent pane) {
		this.factory = f;
		this.component = pane;
	}

	@Override
	public final void propertyChange(PropertyChangeEvent evt) {
		if (BaseDocument.READ_LINE_SEPARATOR_PROP.equals(evt.getPropertyName()) || BaseDocument.WRITE_LINE_SEPARATOR_PROP.equals(evt.getPropertyName())) {
			final Document doc = component.getDocument();
			// The write separator wins over the read one; when both are unset, the system
			// separator is used, and "\n" is the last fallback. "\r\n" shows the PC label, "\r"
			// shows the CR label, and anything else shows the UNIX label.
			String crlf = (String)doc.getProperty(BaseDocument.WRITE_LINE_SEPARATOR_PROP);
			if (crlf == null)
				crlf = (String)doc.getProperty(BaseDocument.READ_LINE_SEPARATOR_PROP);
			if (crlf == null) 
				crlf = ReadWriteUtils.getSystemLineSeparator();
			if (crlf == null) 
				crlf = "\n";
			String ss, sh;
			if ("\r\n".equals(crlf)) {
				ss = L10N.PC; 
				sh = L10N.PCTooltip;
			} else if ("\r".equals(crlf)) {
				ss = L10N.CR; 
				sh = L10N.CRTooltip;				
			} else {
				ss = L10N.UNIX; 
				sh =L10N.UNIXTooltip; 
			}
			StatusBar.setCRLFText(component, ss, sh);
		}
	}
}
