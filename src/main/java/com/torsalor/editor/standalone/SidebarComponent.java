/*
 * Draws a two-pixel-wide strip beside an editor text component, as tall as that component and
 * filled with its background colour. Resizing the text component triggers a revalidate, so the
 * preferred height is queried again and follows the editor. Mouse clicks and motion go to a
 * GutterMouseListener through a bridge that reports no glyphs, no cycle button, no active
 * annotation and no popup support. The bridge turns a mouse event into a line through the EditorUI
 * of the wrapped text component.
 */
package com.torsalor.editor.standalone;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import javax.swing.text.JTextComponent;

import org.netbeans.editor.AnnotationDesc;
import org.netbeans.editor.BaseKit;
import org.netbeans.editor.EditorUI;
import org.netbeans.editor.GlyphGutter;
import org.netbeans.editor.Utilities;

final class SidebarComponent extends JComponent {
    final JTextComponent component;

    SidebarComponent(EmptySidebar sidebar, JTextComponent component) {
        this.component = component;
        // Capping the width at 2 keeps layouts from widening the strip, while the height stays
        // unbounded.
        this.setMaximumSize(new Dimension(2, Integer.MAX_VALUE));
        this.component.addComponentListener(new ComponentAdapter(){

            public final void componentResized(ComponentEvent e) {
                // getPreferredSize reads the text component's height, so revalidating here lets
                // layout pick up the new height.
                SidebarComponent.this.revalidate();
            }
        });
        GutterMouseListener listener = new GutterMouseListener(new GutterMouseListener.Bridge(){
            private SidebarComponent owner;

            {
                // Kept so getEditorUI can reach the wrapped text component.
                owner = SidebarComponent.this;
            }

            public final void repaint() {
                SidebarComponent.this.repaint();
            }

            public final boolean isMouseOverGlyph(MouseEvent e) {
                return false;
            }

            public final boolean isMouseOverCycleButton(MouseEvent e) {
                return false;
            }

            public final void activateNextAnnotation(int line) {
            }

            public final int getLineFromMouseEvent(MouseEvent e) {
                return GutterMouseListener.getLineFromMouseEvent(e, this.getEditorUI());
            }

            public final JPopupMenu createPopupMenu(BaseKit kit, int line) {
                throw new IllegalStateException("This popup shouldn't be created");
            }

            public final AnnotationDesc getActiveAnnotation(int line) {
                return null;
            }

            public final EditorUI getEditorUI() {
                return Utilities.getEditorUI(owner.component);
            }

            public final boolean isPopupSupported() {
                return false;
            }

            public final Component getPopupParent() {
                return SidebarComponent.this;
            }
        }
);
        this.addMouseListener(listener);
        this.addMouseMotionListener(listener);
    }

    public final Dimension getPreferredSize() {
        // Width is fixed at 2 and height copies the editor, so a 600-pixel-tall text component
        // gives a 2 by 600 strip.
        return new Dimension(2, this.component.getSize().height);
    }

    protected final void paintComponent(Graphics g) {
        // Only the clip area is repainted, which covers the whole strip on a full repaint and just
        // the damaged part otherwise.
        Rectangle bounds = g.getClipBounds();
        g.setColor(component.getBackground());
        g.fillRect(bounds.x, bounds.y, bounds.width, bounds.height);
    }
}
