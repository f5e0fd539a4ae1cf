/*
 * Editor sidebar factory whose sidebars are blank two-pixel strips, each built by SidebarComponent
 * for the given text component.
 */
package com.torsalor.editor.standalone;

import javax.swing.JComponent;
import javax.swing.text.JTextComponent;

import org.netbeans.editor.SideBarFactory;

public class EmptySidebar implements SideBarFactory {

    public JComponent createSideBar(JTextComponent component) {
        return new SidebarComponent(this, component);
    }

}
