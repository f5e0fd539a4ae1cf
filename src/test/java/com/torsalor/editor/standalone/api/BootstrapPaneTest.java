/*
 * Checks the bootstrap and the pane factory end to end: the installed default Lookup and
 * annotation types, panes whose documents carry MIME type, file and data object properties, the
 * status bar's line-separator cell, and the MIME registry with extension detection and fallback.
 * It also runs the bundled example and inspects its window. The edt and waitFor helpers come from
 * EditorPreferencesTest; they run work on the event thread or poll a condition. Bootstrap must
 * come first, and calling it a second time keeps the same Lookup kind and user directory.
 */
package com.torsalor.editor.standalone.api;

import static org.junit.Assert.*;

import java.io.File;
import java.util.Arrays;

import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.text.Document;

import org.junit.BeforeClass;
import org.junit.Test;
import org.netbeans.api.editor.mimelookup.MimeLookup;
import org.netbeans.api.lexer.Language;
import org.netbeans.editor.AnnotationTypes;
import org.netbeans.editor.BaseDocument;
import org.netbeans.editor.Utilities;
import org.openide.filesystems.FileObject;
import org.openide.filesystems.FileUtil;
import org.openide.loaders.DataObject;
import org.openide.modules.Places;
import org.openide.util.Lookup;

import com.torsalor.editor.standalone.api.settings.EditorPreferences;
import com.torsalor.editor.standalone.StandaloneLookup;

import static com.torsalor.editor.standalone.api.settings.EditorPreferencesTest.edt;
import static com.torsalor.editor.standalone.api.settings.EditorPreferencesTest.waitFor;

public class BootstrapPaneTest {

    @BeforeClass
    public static void bootstrap() {
        System.setProperty("vincaed.user.dir", System.getProperty("java.io.tmpdir"));
        Bootstrap.bootstrap();
    }

    @Test
    public void bootstrapInstallsLookupAndAnnotationTypes() {
        assertTrue(Lookup.getDefault() instanceof StandaloneLookup);
        for (String type : new String[] {"bookmark", "breakpoint", "breakpoint-current-line", "org-netbeans-spi-editor-hints-parser_annotation_err"})
            assertNotNull(type, AnnotationTypes.getTypes().getType(type));
        // Bootstrap also registers paths under JavascriptBootClassPath, so the global registry
        // returns a non-empty set for it.
        assertFalse(org.netbeans.api.java.classpath.GlobalPathRegistry.getDefault().getPaths("JavascriptBootClassPath").isEmpty());
        // A second bootstrap must leave the standalone Lookup and the user directory as they were.
        Bootstrap.bootstrap();
        assertTrue(Lookup.getDefault() instanceof StandaloneLookup);
        assertEquals(new File(System.getProperty("java.io.tmpdir")), Places.getUserDirectory());
    }

    @Test
    public void paneForPlainText() throws Exception {
        PaneFactory factory = PaneFactory.getDefault();
        File file = new File("notes.txt");
        // Passing a file makes the factory store it in the document's vincaed.currentFile property
        // and attach a DataObject whose primary file has the same MIME type.
        JEditorPane pane = factory.createNBEditorPane("text/plain", file);
        Document doc = pane.getDocument();
        assertTrue(doc instanceof BaseDocument);
        assertEquals("text/plain", doc.getProperty("mimeType"));
        assertEquals(file, doc.getProperty("vincaed.currentFile"));
        DataObject dobj = (DataObject) doc.getProperty(Document.StreamDescriptionProperty);
        assertEquals("text/plain", dobj.getPrimaryFile().getMIMEType());
        javax.swing.SwingUtilities.invokeAndWait(() -> factory.closedPane(pane));
        // A typed-in document holds its file's lock until NetBeans' close task has run.
        for (String mime : new String[] {"text/plain", "text/css"}) {
            JEditorPane typed = factory.createNBEditorPane(mime);
            DataObject typedFile = (DataObject) typed.getDocument().getProperty(Document.StreamDescriptionProperty);
            // Each poll inserts the text again on the event thread, then checks whether the data
            // object's primary file has become locked.
            waitFor(() -> {
                edt(() -> { typed.getDocument().insertString(0, "p { color: red }", null); return null; });
                return typedFile.getPrimaryFile().isLocked();
            });
            // The typed pane is closed on the event thread before the next type's pane is made.
            javax.swing.SwingUtilities.invokeAndWait(() -> factory.closedPane(typed));
        }
        try {
            // An unregistered MIME type is refused with IllegalStateException.
            factory.createNBEditorPane("text/unknown");
            fail();
        } catch (IllegalStateException e) {
            // refused
        }
    }

    @Test
    public void statusBarShowsLineSeparator() throws Exception {
        final JEditorPane pane = PaneFactory.getDefault().createNBEditorPane("text/plain");
        JComponent panel = PaneFactory.getDefault().createPane(pane);
        // createPane wraps the editor; the wrapper's first child holds the editor pane as its
        // JTextComponent.class client property.
        assertSame(pane, ((JComponent) panel.getComponent(0)).getClientProperty(javax.swing.text.JTextComponent.class));
        JLabel cell = Utilities.getEditorUI(pane).getStatusBar().getCellByName("crlf-cell");
        // A new document shows UNIX in the separator cell; setting WRITE_LINE_SEPARATOR_PROP to
        // "\r\n" switches the cell to PC.
        assertEquals("UNIX", cell.getText());
        javax.swing.SwingUtilities.invokeAndWait(() -> pane.getDocument().putProperty(BaseDocument.WRITE_LINE_SEPARATOR_PROP, "\r\n"));
        assertEquals("PC", cell.getText());
        JComponent status = Utilities.getEditorUI(pane).getStatusBar().getPanel();
        javax.swing.JFrame frame = edt(() -> {
            javax.swing.JFrame f = new javax.swing.JFrame();
            f.add(panel);
            f.setSize(400, 300);
            f.setVisible(true);
            return f;
        });
        // Visibility is read on the event thread after the frame is shown.
        assertTrue(edt(() -> status.isShowing() && cell.isShowing()));
        // Turning the status bar off for text/plain hides the panel of a pane that already exists;
        // waitFor polls because the change is applied later.
        EditorPreferences.setStatusBar("text/plain", false);
        waitFor(() -> !status.isShowing());
        EditorPreferences.setStatusBar("text/plain", true);
        waitFor(() -> status.isShowing());
        edt(() -> { frame.dispose(); return null; });
    }

    @Test
    public void mimeRegistry() {
        PaneFactory factory = PaneFactory.getDefault();
        String[] mimes = factory.getSupportedMimes();
        assertEquals("text/plain2", mimes[mimes.length - 1]);
        assertTrue(Arrays.asList(mimes).contains("text/x-java"));
        assertEquals("text/x-java", factory.detectMIMEByExtension("A.java"));
        // Unknown extensions fall back to text/plain rather than null.
        assertEquals("text/plain", factory.detectMIMEByExtension("a.unknownext"));
        assertFalse(factory.isMimeSupported("text/unknown"));
        assertNotNull(factory.makeKit("text/plain"));
    }

    @Test
    public void addedRegistrationIsDetectedBeforePlainText() throws Exception {
        PaneFactory factory = PaneFactory.getDefault();
        // The anonymous registration uses a plain-text kit and no lexer language; a null
        // getLanguage is accepted.
        factory.addMimeRegistration(new com.torsalor.editor.standalone.spi.MimeRegistration("text/x-mytext", new String[] {"myt"}) {
            public org.netbeans.editor.BaseKit makeKit() {
                return new org.netbeans.modules.editor.plain.PlainKit();
            }
            public Language getLanguage() {
                return null;
            }
        });
        // Its extension must be matched before the text/plain fallback, both by the factory and by
        // the MIME type of a NetBeans file object.
        assertEquals("text/x-mytext", factory.detectMIMEByExtension("notes.myt"));
        assertEquals("text/x-mytext", FileUtil.createMemoryFileSystem().getRoot().createData("notes.myt").getMIMEType());
        assertEquals("text/plain", factory.detectMIMEByExtension("notes.other"));
    }

    @Test
    public void netBeansQueriesAnswerFromRegistry() throws Exception {
        FileObject fo = FileUtil.createMemoryFileSystem().getRoot().createData("x.java");
        // A mimeType file attribute overrides the type detected from the .java extension.
        fo.setAttribute("mimeType", "text/html");
        assertEquals("text/html", fo.getMIMEType());
        // Language.find resolves text/x-java to the Java token language itself, and the MIME
        // lookup for that type holds a JavaKit.
        assertSame(Language.find("text/x-java"), org.netbeans.api.java.lexer.JavaTokenId.language());
        assertNotNull(MimeLookup.getLookup("text/x-java").lookup(org.netbeans.modules.editor.java.JavaKit.class));
    }

    @Test
    public void exampleShowsTheFiles() throws Exception {
        File file = File.createTempFile("shown", ".java");
        java.nio.file.Files.write(file.toPath(), "class A {}".getBytes("UTF-8"));
        // The example is expected to show a frame titled Editor with a tab named after the given
        // file.
        com.torsalor.editor.standalone.example.Example.main(new String[] {file.getPath()});
        // Flushes the event queue so the frame exists before the frames are scanned.
        javax.swing.SwingUtilities.invokeAndWait(() -> { });
        for (java.awt.Frame frame : java.awt.Frame.getFrames()) {
            if (frame.isVisible() && "Editor".equals(frame.getTitle())) {
                javax.swing.JTabbedPane tabs = (javax.swing.JTabbedPane) ((javax.swing.JFrame) frame).getContentPane().getComponent(0);
                assertEquals(file.getName(), tabs.getTitleAt(0));
                // The tab's first child carries the editor pane as a client property, in the same
                // way createPane sets it up.
                JComponent editor = (JComponent) ((JComponent) tabs.getComponentAt(0)).getComponent(0);
                assertEquals("class A {}", ((javax.swing.text.JTextComponent) editor.getClientProperty(javax.swing.text.JTextComponent.class)).getText());
                frame.dispose();
                return;
            }
        }
        fail("no frame");
    }

    @Test(expected = IllegalStateException.class)
    public void readIsRefused() throws Exception {
        JEditorPane pane = PaneFactory.getDefault().createNBEditorPane("text/plain");
        // read would install a new document, which the factory's panes refuse with
        // IllegalStateException.
        pane.read(new java.io.StringReader("x"), null);
    }
}
