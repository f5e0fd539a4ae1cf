/*
 * Rejects document replacement through JTextComponent.read. On each "document" change it walks the
 * current stack to the first JTextComponent.setDocument frame. If that frame's caller is
 * JTextComponent.read, it throws IllegalStateException, which makes read fail. Calls from any
 * other caller pass.
 */
package com.torsalor.editor.standalone.api;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

final class ReadGuardListener implements PropertyChangeListener {
	
	ReadGuardListener(PaneFactory f) {}

	@Override
	public final void propertyChange(PropertyChangeEvent evt) {
		StackTraceElement [] stack = new Exception().getStackTrace();
		int lindex = -1;
		for(int i = 0, length = stack.length; i < length; i++) {
			final StackTraceElement e = stack[i];
			if ("javax.swing.text.JTextComponent".equals(e.getClassName()) && "setDocument".equals(e.getMethodName())) {
				lindex = i;
				break;
			}
		}
		if (lindex != -1 && lindex + 1 < stack.length) {
			final StackTraceElement e = stack[lindex + 1];
			if ("javax.swing.text.JTextComponent".equals(e.getClassName()) && "read".equals(e.getMethodName()))
				throw new IllegalStateException("JTextComponent.read is disallowed");
		}
	}
}
