/*
 * Turns clicks, presses and drags in the strip left of the text into caret, selection and
 * annotation actions for an editor component. A Bridge supplies everything specific to the
 * component: the editor UI, the line a mouse event falls on, whether the pointer is over a glyph
 * or the cycle button, the active annotation of a line, and the popup menu. A press stores the
 * start of the row under the mouse in dragStartOffset. Later drag events grow a whole-row
 * selection from that point. Clicks are handled on their own and read no stored state.
 */
package com.torsalor.editor.standalone;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.Action;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;
import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;

import org.netbeans.editor.AnnotationDesc;
import org.netbeans.editor.BaseDocument;
import org.netbeans.editor.BaseKit;
import org.netbeans.editor.BaseTextUI;
import org.netbeans.editor.EditorUI;
import org.netbeans.editor.ImplementationProvider;
import org.netbeans.editor.Utilities;

/**
 * The mouse handling of a glyph gutter for a component that only tells, through its Bridge, where
 * its glyphs are: a left click on a row without a glyph puts the caret at the row's start and runs
 * the first glyph gutter action of the editor; a drag selects whole rows.
 */
final class GutterMouseListener extends MouseAdapter {

    /**
     * Everything the listener needs from its gutter; getLineFromMouseEvent must return a line
     * index usable with getRowStartFromLineOffset, or a negative value when no line is under the
     * mouse.
     */
    interface Bridge {
        void repaint();

        boolean isMouseOverGlyph(MouseEvent e);

        boolean isMouseOverCycleButton(MouseEvent e);

        void activateNextAnnotation(int line);

        int getLineFromMouseEvent(MouseEvent e);

        JPopupMenu createPopupMenu(BaseKit kit, int line);

        AnnotationDesc getActiveAnnotation(int line);

        EditorUI getEditorUI();

        boolean isPopupSupported();

        Component getPopupParent();
    }

    private final Bridge bridge;
    /**
     * Offset of the start of the pressed row. Every press that is not a popup trigger sets it, to
     * -1 when that press fell on no line, and drags do nothing while it is negative.
     */
    private int dragStartOffset = -1;

    GutterMouseListener(Bridge bridge) {
        this.bridge = bridge;
    }

    /**
     * The line under the mouse, or -1 when there is no document there.
     */
    static int getLineFromMouseEvent(MouseEvent e, EditorUI eui) {
        JTextComponent component = eui.getComponent();
        try {
            // The casts need a BaseTextUI and a BaseDocument; getPosFromY maps the y coordinate to
            // an offset on that row, and getLineOffset turns the offset into a line index.
            int offset = ((BaseTextUI) component.getUI()).getPosFromY(e.getY());
            return Utilities.getLineOffset((BaseDocument) component.getDocument(), offset);
        } catch (BadLocationException ble) {
            return -1;
        }
    }

    public void mouseClicked(MouseEvent e) {
        EditorUI eui = bridge.getEditorUI();
        // Only single left clicks act; a double click arrives with a count of 2 and is ignored,
        // and without an editor UI there is nothing to act on.
        if (eui == null || !SwingUtilities.isLeftMouseButton(e) || e.getClickCount() != 1)
            return;
        int line = bridge.getLineFromMouseEvent(e);
        if (line < 0)
            return;
        // The cycle button is checked before the glyph: it moves the line to its next annotation
        // and repaints so the newly active glyph shows, and the caret stays where it is.
        if (bridge.isMouseOverCycleButton(e)) {
            bridge.activateNextAnnotation(line);
            bridge.repaint();
            return;
        }
        // On a glyph with an active annotation, the annotation's first action runs with the
        // component as source and the caret stays put; a glyph whose annotation has no actions
        // does nothing.
        if (bridge.isMouseOverGlyph(e) && bridge.getActiveAnnotation(line) != null) {
            Action[] actions = bridge.getActiveAnnotation(line).getActions();
            if (actions != null && actions.length > 0)
                actions[0].actionPerformed(new ActionEvent(eui.getComponent(), 0, ""));
            return;
        }
        JTextComponent component = eui.getComponent();
        // The caret is placed first, so the gutter action runs with the caret on the clicked row.
        component.setCaretPosition(Utilities.getRowStartFromLineOffset((BaseDocument) component.getDocument(), line));
        Action[] actions = ImplementationProvider.getDefault().getGlyphGutterActions(component);
        // With no gutter action, or a null first one, the click only moves the caret and beeps.
        if (actions != null && actions.length > 0 && actions[0] != null)
            actions[0].actionPerformed(new ActionEvent(component, 0, ""));
        else
            component.getToolkit().beep();
    }

    public void mousePressed(MouseEvent e) {
        // A popup-trigger press shows the menu for the line under the mouse, at the press point,
        // and leaves dragStartOffset as it was; any other press starts a possible row drag.
        if (e.isPopupTrigger() && bridge.isPopupSupported())
            bridge.createPopupMenu(Utilities.getKit(bridge.getEditorUI().getComponent()), bridge.getLineFromMouseEvent(e)).show(bridge.getPopupParent(), e.getX(), e.getY());
        else
            dragStartOffset = rowStart(e);
    }

    public void mouseDragged(MouseEvent e) {
        int offset = rowStart(e);
        if (dragStartOffset < 0 || offset < 0)
            return;
        JTextComponent component = bridge.getEditorUI().getComponent();
        try {
            BaseDocument doc = (BaseDocument) component.getDocument();
            // Dragging down, or staying on the same row, anchors at the start row and extends to
            // just past the end of the current row, so its line break is included. With rows
            // starting at 0 and 10 and their line breaks at 9 and 19, a press on row 0 dragged to
            // row 1 selects 0 to 20. The end is clamped to the document length on the last row.
            if (offset >= dragStartOffset) {
                component.setCaretPosition(dragStartOffset);
                component.moveCaretPosition(Math.min(Utilities.getRowEnd(doc, offset) + 1, doc.getLength()));
            } else {
                component.setCaretPosition(Math.min(Utilities.getRowEnd(doc, dragStartOffset) + 1, doc.getLength()));
                component.moveCaretPosition(offset);
            }
        } catch (BadLocationException ble) {
            // the rows changed under the drag; leave the selection as it is
        }
    }

    /**
     * Start offset of the row under the mouse, or -1 when there is no editor UI or no line there.
     */
    private int rowStart(MouseEvent e) {
        EditorUI eui = bridge.getEditorUI();
        int line = eui == null ? -1 : bridge.getLineFromMouseEvent(e);
        return line < 0 ? -1 : Utilities.getRowStartFromLineOffset((BaseDocument) eui.getComponent().getDocument(), line);
    }
}
