/*
 * Callback contract for objects attached to a pane's data object: they are told each time the pane
 * opens and when it closes.
 */
package com.torsalor.editor.standalone.api;

import javax.swing.JEditorPane;

import org.openide.nodes.Node;

/**
 * A cookie of a pane's DataObject that hears when the pane is opened (focused) and closed
 * (removed).
 */
public interface OpenedNotification extends Node.Cookie {
    void openedAs(JEditorPane pane);

    void closedAs(JEditorPane pane);
}
