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
	    File oldFile = file;
            File oldBase = newBase;
            doSetBase(oldFile, oldBase);
	}

	public static void setBase(JEditorPane pane, File oldFile, File oldBase) {
	    // The file is stored on the document first so the two-argument overload can read it back
	    // later.
	    pane.getDocument().putProperty("vincaed.currentFile", oldFile);
	    if(oldFile != null) {
	        File file = oldFile;
	        File base = oldBase;
                setBase(file, base);
	    }
	}

	public static void setBase(JEditorPane pane, File oldBase) {
	    // Relies on the property set by the three-argument overload. If it was never set, the file
	    // is null.
	    File oldFile = (File) pane.getDocument().getProperty("vincaed.currentFile");
	    File file = oldFile;
	    File base = oldBase;
	    setBase(file, base);
	}

    private static void doSetBase(File file, File base){	    
        LOG.fine("NEW Base:" + file + " " + base);
    	StandaloneVersioning.getDefault().updateHead(file, base);
    }
}
