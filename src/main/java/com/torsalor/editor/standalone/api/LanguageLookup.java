/*
 * Matcher passed to Lisp.find: for a registration whose MIME string equals the given one it
 * returns that registration's language, and otherwise it returns null.
 */
package com.torsalor.editor.standalone.api;

import com.torsalor.editor.standalone.lisp.Func;
import com.torsalor.editor.standalone.spi.MimeRegistration;

final class LanguageLookup implements Func {
	
	LanguageLookup(PaneFactory f, String mime) {
		this.mime = mime;
	}

	private String mime;

	@Override
	public final Object fcall(Object object) {
		MimeRegistration mr = (MimeRegistration) object;
		if (mr.getMIME().equals(mime))
			return mr.getLanguage();
		return null;
	}
}
