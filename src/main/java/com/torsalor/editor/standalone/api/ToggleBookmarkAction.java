/*
 * Editor action whose name is given by its caller; it toggles a bookmark by handing its text
 * component to BookmarkManager. Bootstrap attaches it to the bookmark annotation type.
 */
package com.torsalor.editor.standalone.api;

import com.torsalor.editor.standalone.api.bookmarks.BookmarkManager;

import java.awt.event.ActionEvent;

import javax.swing.text.JTextComponent;

import org.netbeans.editor.BaseAction;

final class ToggleBookmarkAction extends BaseAction {

    ToggleBookmarkAction(String name) {
        super(name);
    }

    public final void actionPerformed(ActionEvent actionEvent, JTextComponent textComponent) {
        BookmarkManager.toggleBookmark(textComponent);

    }
}
