package com.torsalor.editor.standalone.api.versioning;

import com.torsalor.editor.standalone.StandaloneVersioning;

import java.io.File;
import java.util.Collections;
import java.util.logging.Logger;

import javax.swing.JEditorPane;

import org.netbeans.modules.versioning.diff.DiffSidebarManager;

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
	    // later. A null file only refreshes this pane's sidebar.
	    pane.getDocument().putProperty("vincaed.currentFile", oldFile);
	    if(oldFile != null) {
	        File file = oldFile;
	        File base = oldBase;
                setBase(file, base);
	    } else {
	        DiffSidebarManager.getInstance().refreshSidebar(pane);
	    }
	}

	public static void setBase(JEditorPane pane, File oldBase) {
	    // Relies on the property set by the three-argument overload. If it was never set, the file
	    // is null and only updateHead runs, with no sidebar refresh.
	    File oldFile = (File) pane.getDocument().getProperty("vincaed.currentFile");
	    File file = oldFile;
	    File base = oldBase;
	    setBase(file, base);
	}

    private static void doSetBase(File file, File base){	    
        LOG.fine("NEW Base:" + file + " " + base);
    	StandaloneVersioning.getDefault().updateHead(file, base);
        // Sidebars are refreshed only for a non-null file, but updateHead is called either way.
        if(file != null) {
            DiffSidebarManager.getInstance().refreshSidebars(Collections.singleton(file));
        }
    }
}
