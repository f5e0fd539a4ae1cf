/*
 * Demo launched from the command line: it starts the editor, opens each named file in a tab with a
 * MIME type chosen from its extension, then shows the tabs in a frame.
 */
package com.torsalor.editor.standalone.example;

import com.torsalor.editor.standalone.api.Bootstrap;
import com.torsalor.editor.standalone.api.PaneFactory;

import java.awt.EventQueue;
import java.io.File;
import java.nio.file.Files;

import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JTabbedPane;

/**
 * Shows the files named on the command line in a frame, one editor tab each.
 */
public final class Example {
    public static void main(String[] args) throws Exception {
        Bootstrap.bootstrap();
        final PaneFactory factory = PaneFactory.getDefault();
        final JTabbedPane tabs = new JTabbedPane();
        for (String name : args) {
            final File file = new File(name);
            // Read in full and decoded as UTF-8 on the main thread; a file that cannot be read
            // ends main with its IOException before the frame appears.
            final String text = new String(Files.readAllBytes(file.toPath()), "UTF-8");
            final JEditorPane pane = factory.createNBEditorPane(factory.detectMIMEByExtension(file.getName()), file);
            // invokeAndWait fills each document and adds its tab on the event dispatch thread
            // before the next file is read, which keeps the tabs in argument order.
            EventQueue.invokeAndWait(() -> {
                try {
                    pane.getDocument().insertString(0, text, null);
                } catch (javax.swing.text.BadLocationException e) {
                    throw new IllegalStateException(e);
                }
                tabs.addTab(file.getName(), factory.createPane(pane));
            });
        }
        // Queued after every tab has been added; with no arguments the frame shows an empty tab
        // pane.
        EventQueue.invokeLater(() -> {
            JFrame frame = new JFrame("Editor");
            frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
            frame.add(tabs);
            frame.setSize(800, 600);
            frame.setVisible(true);
        });
    }
}
