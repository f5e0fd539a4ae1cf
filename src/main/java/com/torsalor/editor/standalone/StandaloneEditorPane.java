package com.torsalor.editor.standalone;

import javax.swing.JEditorPane;

/**
 * The editor pane that PaneFactory creates when the caller gives none.
 */
public class StandaloneEditorPane extends JEditorPane {
}
