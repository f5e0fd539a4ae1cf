/*
 * A kit action that does nothing and only carries a MIME path: its name is a fixed prefix plus the
 * path, and its short description is the path itself.
 */
package com.torsalor.editor.standalone;

import java.awt.event.ActionEvent;

import javax.swing.text.JTextComponent;

import org.netbeans.api.editor.mimelookup.MimePath;
import org.netbeans.editor.BaseAction;

/**
 * The first custom kit action of every MIME type; it names the MIME path its kit was made for.
 */
public class MimePathAction extends BaseAction {
    private final MimePath mimePath;

    public MimePathAction(MimePath mimePath) {
        // NO_RECORDING keeps the action out of macro recording.
        super("vincaed-mime-" + mimePath.getPath(), NO_RECORDING);
        this.mimePath = mimePath;
        putValue(SHORT_DESCRIPTION, mimePath.getPath());
    }

    public void actionPerformed(ActionEvent evt, JTextComponent target) {
    }
}
