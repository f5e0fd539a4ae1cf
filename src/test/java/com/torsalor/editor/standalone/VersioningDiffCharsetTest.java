/*
 * Exercises three services of a bootstrapped editor: per-file charsets registered with
 * CharsetManager and reported by FileEncodingQuery, the versioning heads that VersioningCache
 * records and StandaloneVersioning copies out as a file's original, and the diff windows
 * StandaloneDiffPresenter opens. The versioning test follows one cycle: record a head, check what
 * getOriginalFile writes, rewrite the output to reset it, then change or clear the head. Window
 * checks poll the event queue because frames and diff contents appear asynchronously.
 */
package com.torsalor.editor.standalone;

import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.io.File;
import java.io.StringReader;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.swing.JEditorPane;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.BeforeClass;
import org.junit.Test;
import org.netbeans.api.diff.DiffController;
import org.netbeans.api.diff.StreamSource;
import org.netbeans.api.queries.FileEncodingQuery;
import org.openide.filesystems.FileUtil;

import com.torsalor.editor.standalone.api.Bootstrap;
import com.torsalor.editor.standalone.api.charset.CharsetManager;
import com.torsalor.editor.standalone.api.versioning.VersioningCache;

public class VersioningDiffCharsetTest {

    @BeforeClass
    public static void bootstrap() {
        System.setProperty("vincaed.user.dir", System.getProperty("java.io.tmpdir"));
        Bootstrap.bootstrap();
    }

    /**
     * Writes the text as UTF-8 and replaces any earlier content, so rewriting out.txt restores the
     * "changed" state between checks.
     */
    private static File write(File dir, String name, String text) throws Exception {
        File f = new File(dir, name);
        Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return f;
    }

    @Test
    public void charsetPerFile() throws Exception {
        File dir = Files.createTempDirectory("charset").toFile();
        File file = write(dir, "a.txt", "x"), other = write(dir, "b.txt", "y");
        CharsetManager.registerCharset(file, StandardCharsets.UTF_16);
        assertEquals(StandardCharsets.UTF_16, CharsetManager.getCharset(file));
        // FileEncodingQuery reports the same registration once the file has a file object.
        assertEquals(StandardCharsets.UTF_16, FileEncodingQuery.getEncoding(FileUtil.toFileObject(file)));
        // A file with no registration yields null, not a default charset.
        assertNull(CharsetManager.getCharset(other));
        File missing = new File(dir, "c.txt"); // no file object yet: nothing is kept for it
        CharsetManager.registerCharset(missing, StandardCharsets.UTF_16);
        assertNull(CharsetManager.getCharset(missing));
    }

    @Test
    public void versioningHeads() throws Exception {
        File root = Files.createTempDirectory("vcs").toFile();
        File dir = new File(root, "src"), other = new File(root, "other");
        dir.mkdir();
        other.mkdir();
        File base = write(root, "base.txt", "original"), out = write(root, "out.txt", "changed");
        StandaloneVersioning vcs = StandaloneVersioning.getDefault();
        assertNotNull(vcs);
        // Before any head is recorded, the root has no managed ancestor.
        assertNull(vcs.getTopmostManagedAncestor(root));
        VersioningCache.setBase(dir, base);
        // Once a head is recorded for the child src, the root reports itself as the topmost
        // managed ancestor.
        assertSame(root, vcs.getTopmostManagedAncestor(root));
        // Copies the head's content, "original", into out in place of "changed".
        vcs.getOriginalFile(dir, out);
        assertEquals("original", new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8));
        vcs.getOriginalFile(dir, base); // the head itself is never opened for output
        assertEquals("original", new String(Files.readAllBytes(base.toPath()), StandardCharsets.UTF_8));
        // Restores out to "changed" so the result of the next copy, or its absence, is visible.
        write(root, "out.txt", "changed");
        vcs.getOriginalFile(other, out); // no head: nothing copied
        assertEquals("changed", new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8));

        JEditorPane pane = new JEditorPane();
        VersioningCache.setBase(pane, null, base); // no file: nothing recorded
        VersioningCache.setBase(pane, base);
        // The three-argument form records base as the head for other and stores other in the
        // document's vincaed.currentFile property.
        VersioningCache.setBase(pane, other, base);
        assertEquals(other, pane.getDocument().getProperty("vincaed.currentFile"));
        // other now has base as its head through the pane, so "original" is copied into out.
        vcs.getOriginalFile(other, out);
        assertEquals("original", new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8));
        write(root, "out.txt", "changed");
        VersioningCache.setBase(pane, null); // a null base forgets the head
        vcs.getOriginalFile(other, out);
        assertEquals("changed", new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8));
    }

    /**
     * Tries up to 100 times, 100 ms apart, flushing the event queue each round, for a showing
     * frame with exactly this title; returns null after about ten seconds.
     */
    private static Frame frame(String title) throws Exception {
        for (int i = 0; i < 100; i++) {
            SwingUtilities.invokeAndWait(() -> { });
            for (Frame f : Frame.getFrames())
                if (title.equals(f.getTitle()) && f.isShowing())
                    return f;
            Thread.sleep(100);
        }
        return null;
    }

    /**
     * Depth-first collection of every text component's content, each followed by "|", so both diff
     * sides can be searched in one string.
     */
    private static String texts(Component c) {
        if (c instanceof JTextComponent)
            return ((JTextComponent) c).getText() + "|";
        StringBuilder sb = new StringBuilder();
        if (c instanceof Container)
            for (Component child : ((Container) c).getComponents())
                sb.append(texts(child));
        return sb.toString();
    }

    /**
     * The diff is computed after the controller exists, so this waits up to about ten seconds for
     * a positive count and returns the last count either way.
     */
    private static int differences(DiffController c) throws Exception {
        for (int i = 0; i < 100 && c.getDifferenceCount() <= 0; i++)
            Thread.sleep(100);
        return c.getDifferenceCount();
    }

    @Test
    public void diffFrames() throws Exception {
        StandaloneDiffPresenter presenter = new StandaloneDiffPresenter();
        DiffController c = DiffController.create(
                StreamSource.createSource("l", "Left", "text/plain", new StringReader("one\ntwo\nthree\n")),
                StreamSource.createSource("r", "Right", "text/plain", new StringReader("one\n2\nthree\n")));
        presenter.present(c, "diff one");
        Frame f = frame("diff one");
        assertNotNull(f);
        assertTrue(SwingUtilities.isDescendingFrom(c.getJComponent(), f));
        // "one/two/three" against "one/2/three" differs only on the middle line, giving one
        // difference.
        assertEquals(1, differences(c));
        f.dispose();

        // This overload takes the two sources directly, so the test finds its frame by title and
        // inspects the frame's text components.
        presenter.present(StreamSource.createSource("l", "Left", "text/plain", new StringReader("alpha\n")),
                StreamSource.createSource("r", "Right", "text/plain", new StringReader("beta\n")), 0, "diff two");
        f = frame("diff two");
        assertNotNull(f);
        String shown = "";
        // Text reaches the panes asynchronously, so the frame's texts are re-read on the event
        // thread until both "alpha" and "beta" appear.
        for (int i = 0; i < 100 && !(shown.contains("alpha") && shown.contains("beta")); i++) {
            Thread.sleep(100);
            Frame g = f;
            String[] t = new String[1];
            SwingUtilities.invokeAndWait(() -> t[0] = texts(g));
            shown = t[0];
        }
        assertTrue(shown, shown.contains("alpha") && shown.contains("beta"));
        f.dispose();
    }
}
