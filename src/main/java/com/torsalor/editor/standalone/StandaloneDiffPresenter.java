package com.torsalor.editor.standalone;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.EventQueue;
import java.io.IOException;

import javax.swing.JFrame;

import org.netbeans.api.diff.DiffController;
import org.netbeans.api.diff.StreamSource;

/**
 *
 * A standalone / desktop presenter of diffs
 *
 */
public class StandaloneDiffPresenter {

    // Shows the diff in a plain frame of its own.
    public void present(DiffController controller, String title) {
        // The frame is built on the event dispatch thread. When called from that thread it runs at
        // once; otherwise it is queued.
        Runnable run = new Runnable() {

            public final void run() {
                JFrame frame = new JFrame(title);
                // Closing the frame disposes it, so closed diffs do not accumulate.
                frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
                Container pane = frame.getContentPane();
                pane.setLayout(new BorderLayout());
                pane.add(controller.getJComponent());
                frame.pack();
                frame.setVisible(true);
            }
        };
        if (EventQueue.isDispatchThread()) {
            run.run();
        } else {
            EventQueue.invokeLater(run);
        }
    }

    /**
     * Builds a controller from the two sources and shows it through the controller overload, under
     * the same title.
     */
    public void present(StreamSource base, StreamSource modified, int i, String title) throws IOException {
        DiffController controller = DiffController.create(base, modified);
        present(controller, title);
    }

}
