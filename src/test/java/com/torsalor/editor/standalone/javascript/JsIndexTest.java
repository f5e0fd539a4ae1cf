/*
 * Tests that Java classes written out as JavaScript stub files by StubGenerator get indexed
 * through JavascriptManager and then come back as completion proposals. The class setup makes a
 * temporary user folder, registers the editor and indexes stubs of four JDK classes, so every test
 * shares that folder and that index. index writes one file per class and hands the folder to add.
 * add blocks on a latch that the listener's finished callback releases. complete and names turn a
 * document's proposals into a list of names for the assertions.
 */
package com.torsalor.editor.standalone.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.torsalor.editor.standalone.javascript.api.JavascriptManager;
import com.torsalor.editor.standalone.javascript.api.StubGenerator;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.Test;
import org.netbeans.editor.BaseDocument;
import org.netbeans.modules.csl.api.CompletionProposal;
import org.netbeans.modules.parsing.api.indexing.IndexingManager;

/** Java stubs written by StubGenerator, indexed through JavascriptManager, and completion from that index. */
public class JsIndexTest {

    /**
     * Temporary user folder, shared by the setup and all tests; every stubs or widget folder is
     * created inside it.
     */
    private static File user;

    @BeforeClass
    public static void indexJavaStubs() throws Exception {
        // The property is set before registerEditor and the first index call, so both already see
        // the temporary folder as vincaed.user.dir.
        user = Files.createTempDirectory("vincaed-user").toFile();
        System.setProperty("vincaed.user.dir", user.getPath());
        JsCompletionTest.registerEditor();
        // These classes supply what completionFromTheIndex asks for: StringBuilder for append,
        // reverse and insert, and ArrayList for add and subList.
        index(Object.class, String.class, StringBuilder.class, java.util.ArrayList.class);
    }

    /** Writes stubs of classes to a new folder and indexes it. */
    private static File index(Class<?>... classes) throws Exception {
        File folder = Files.createTempDirectory(user.toPath(), "stubs").toFile();
        for (Class<?> c : classes) {
            // Each stub is named after the class's binary name plus .js, so ArrayList gives
            // java.util.ArrayList.js.
            StubGenerator.dumpClass(new PrintWriter(new File(folder, c.getName() + ".js")), c);
        }
        // No document is passed, so the listener only records events into a list nobody reads.
        add(folder, new ArrayList<>(), null);
        // Polls every 100 ms for at most 600 rounds, about 60 s, and stops as soon as
        // IndexingManager reports no indexing; if it is still indexing at the limit, the loop just
        // ends.
        for (int i = 0; i < 600 && IndexingManager.getDefault().isIndexing(); i++) Thread.sleep(100); // a refresh may follow
        return folder;
    }

    /** Adds the folder and waits until the listener hears finished; events gets what it heard and, then, the proposals in doc. */
    private static void add(File folder, List<String> events, BaseDocument doc) throws Exception {
        // The count of one is released by the first finished call; any later countDown on zero
        // does nothing.
        CountDownLatch finished = new CountDownLatch(1);
        JavascriptManager.getDefault().addFolders(new JavascriptManager.IndexingListener() {
            public void started(File f) { events.add("started " + f.getName()); }
            public void finished(File f) {
                events.add("finished " + f.getName());
                // The proposals are read inside the callback, so events show what completion
                // offers at the moment finished is heard. A failure is recorded as text rather
                // than thrown, so the latch is still counted down.
                try { if (doc != null) events.addAll(names(doc)); } catch (Exception e) { events.add(e.toString()); }
                finished.countDown();
            }
            // Returning false means the indexing is never asked to stop early.
            public boolean shouldStop() { return false; }
        }, folder);
        // Waits up to 60 s; a listener that never hears finished fails the test here.
        assertTrue("indexing did not finish", finished.await(60, TimeUnit.SECONDS));
    }

    /** Completes at the end of text; each proposal by name. */
    private static List<String> complete(String text, Object context) throws Exception {
        BaseDocument doc = JsCompletionTest.doc(text);
        // The context maps variable names to Java class names, as in completionFromTheIndex where
        // b maps to java.lang.StringBuilder and "b." completes with no declaration; null gives no
        // such map.
        doc.putProperty("vincaed.completion.context", context);
        return names(doc);
    }

    /** The proposals at the pane's caret in doc, by name. */
    private static List<String> names(BaseDocument doc) throws Exception {
        List<String> names = new ArrayList<>();
        for (CompletionProposal p : JsCompletionTest.proposals(doc)) {
            names.add(p.getName());
        }
        return names;
    }

    @Test
    public void stubOfAClass() {
        StringWriter out = new StringWriter();
        StubGenerator.dumpClass(new PrintWriter(out), String.class);
        String stub = out.toString();
        // A stub starts with the generator's header line and then opens the class's prototype
        // object.
        assertTrue(stub, stub.startsWith("//StubGenerator 2011-02-15\njava.lang.String.prototype = {\n"));
        // Each method carries a JSDoc @type with its return type, and its parameters are named
        // after their types with a leading underscore, so charAt(int) gives _int.
        assertTrue(stub, stub.contains("/**\n * @type char\n **/\ncharAt: function (_int){}"));
        // Static methods sit in the same prototype object, marked with @static.
        assertTrue(stub, stub.contains("/**\n * @type java.lang.String\n * @static\n **/\nvalueOf: function (_int){}"));
        // Fields are written with the value undefined, and the last member closes the object with
        // "};".
        assertTrue(stub, stub.contains("/**\n * @type java.util.Comparator\n */\nCASE_INSENSITIVE_ORDER: undefined\n};"));
        // The constructor is assigned to the class name after the object; an array parameter such
        // as char[] is named __Array_char.
        assertTrue(stub, stub.contains("\njava.lang.String = function (__Array_char,_int,_int){};\n"));
        // Methods of Object such as wait and notify do not appear in the stub.
        assertFalse(stub, stub.contains("wait:") || stub.contains("notify"));
        out = new StringWriter();
        // The predicate keeps only intValue among the methods, so compareTo is dropped. MAX_VALUE
        // still appears, with its value 2147483647, so the predicate does not remove fields.
        StubGenerator.dumpClass(new PrintWriter(out), Integer.class, m -> m.getName().equals("intValue"));
        assertTrue(out.toString(), out.toString().contains("intValue: function (){}")
                && out.toString().contains("MAX_VALUE: 2147483647") && !out.toString().contains("compareTo"));
    }

    /** The focused pane, which completed before the folder was added, completes from it when the listener hears finished and after. */
    @Test
    public void addAndRemoveFolders() throws Exception {
        // The document is made before the widget folder exists, so at first it has no proposals.
        BaseDocument doc = JsCompletionTest.doc("var w = new Widget();\nw.");
        assertEquals("[]", names(doc).toString());
        File folder = Files.createTempDirectory(user.toPath(), "widget").toFile();
        // widget.js declares Widget with two methods, spin and label, and a property pairs whose
        // JSDoc type is a nested generic; the property is listed without "()".
        Files.write(new File(folder, "widget.js").toPath(), ("function Widget(){}; Widget.prototype.spin = function(n){}; "
                + "Widget.prototype.label = function(){ return \"\"; };\n"
                + "/** @type Array<Array<String>,Array<String>> */ Widget.prototype.pairs = undefined;").getBytes());
        // A copy-on-write list, since the listener adds to it from the thread that runs the
        // callbacks while the test reads it.
        List<String> events = new CopyOnWriteArrayList<>();
        add(folder, events, doc);
        assertEquals("started " + folder.getName(), events.get(0));
        // spin and label are already among the events, so the proposals were available inside
        // finished itself.
        assertTrue(events.toString(), events.contains("spin()") && events.contains("label()"));
        List<String> items = names(doc);
        assertTrue(items.toString(), items.contains("spin()") && items.contains("label()") && items.contains("pairs"));
        assertTrue(JavascriptManager.getDefault().getFolders().contains(folder));
        // Removing the folder is checked only through getFolders.
        JavascriptManager.getDefault().removeFolders(folder);
        assertFalse(JavascriptManager.getDefault().getFolders().contains(folder));
    }

    @Test
    public void completionFromTheIndex() throws Exception {
        List<String> items = complete("var s = new java.lang.StringBuilder();\ns.", null);
        assertTrue(items.toString(), items.contains("append()") && items.contains("reverse()"));
        items = complete("importPackage(java.util);\nvar l = new ArrayList();\nl.", null);
        assertTrue(items.toString(), items.contains("add()") && items.contains("subList()"));
        items = complete("b.", Collections.singletonMap("b", "java.lang.StringBuilder"));
        assertTrue(items.toString(), items.contains("insert()"));
    }

    /** Found through progress-ui's ProgressVisualizerProvider. */
    @Test
    public void progressComponent() {
        assertNotNull(JavascriptManager.getDefault().getProgressComponent());
    }
}
