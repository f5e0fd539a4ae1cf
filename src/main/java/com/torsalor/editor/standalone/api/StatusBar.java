package com.torsalor.editor.standalone.api;

import com.torsalor.editor.standalone.L10N;

import javax.swing.JLabel;
import javax.swing.text.JTextComponent;

import org.netbeans.editor.EditorUI;
import org.netbeans.editor.Utilities;

/** Utility class for accessing NetBeans API to report something
 * into a status bar.
 *    
 */
public final class StatusBar {
    /** hidden constructor */
    private StatusBar() {
    }
    
    /** Sets text into status bar.
     * @param pane the source of text
     * @param message the text
     */
    public static void setStatusText(JTextComponent pane, String message) {
        Utilities.setStatusText(pane, message);
    }
    
    /** Clear the status bar text.
     * @param pane the source of text
     */
    public static void clearStatusText(JTextComponent pane) {
        Utilities.clearStatusText(pane);
    }
    
    /** Shows the line separator text in the status bar, adding the cell if it is missing.
     * @param pane the source of text
     * @param what the text of the cell
     * @param tooltip the tooltip of the cell
     */
    public static void setCRLFText(JTextComponent pane, String what, String tooltip) {
        // Does nothing when the pane has no EditorUI or no status bar.
        org.netbeans.editor.StatusBar statusBar;
        EditorUI eui;
        eui = Utilities.getEditorUI(pane);
        statusBar = (eui == null ? null : eui.getStatusBar());
        
        if (statusBar != null) {
            JLabel label = statusBar.getCellByName("crlf-cell");
            if (label == null)
                statusBar.addCell(2,"crlf-cell", new String[] { L10N.PC, L10N.UNIX, L10N.CR });
            statusBar.setText("crlf-cell", what);
            statusBar.getCellByName("crlf-cell").setToolTipText(tooltip);
        } 
    }
    /**
     * The cell is shown without a tooltip.
     */
    public static void setCRLFText(JTextComponent pane, String what) {
        setCRLFText(pane, what, null);
    }
    public static void clearCRLFText(JTextComponent pane) {
        // Clearing keeps the cell and empties its text, adding the cell first if it is missing.
        setCRLFText(pane, "", null);
    }
}
