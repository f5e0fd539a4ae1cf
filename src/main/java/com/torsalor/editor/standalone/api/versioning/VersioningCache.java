package com.torsalor.editor.standalone.api.versioning;

import com.torsalor.editor.standalone.StandaloneVersioning;

import java.io.File;
import java.util.Collections;
import java.util.logging.Logger;

import javax.swing.JEditorPane;

/**
 * Versioning Cache for ViNCaEd Standalone. 
 *
 */
public final class VersioningCache {
	private static final Logger LOG = Logger.getLogger(VersioningCache.class.getName());

	private VersioningCache()
	{
	}

	public static void setBase(File file, File newBase) {
            doSetBase(file, newBase);
	}

	public static void setBase(JEditorPane pane, File file, File base) {
	    // The file is stored on the document first so the two-argument overload can read it back
	    // later.
	    pane.getDocument().putProperty("vincaed.currentFile", file);
	    if(file != null) {
                setBase(file, base);
	    }
	}

	public static void setBase(JEditorPane pane, File base) {
	    // Relies on the property set by the three-argument overload. If it was never set, the file
	    // is null.
	    File file = (File) pane.getDocument().getProperty("vincaed.currentFile");
	    setBase(file, base);
	}

    private static void doSetBase(File file, File base){	    
        LOG.fine("NEW Base:" + file + " " + base);
    	StandaloneVersioning.getDefault().updateHead(file, base);
    }
}
