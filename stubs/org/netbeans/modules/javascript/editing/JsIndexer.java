// Stand-in for org.netbeans.modules.javascript.editing.JsIndexer (NetBeans' old javascript.editing module,
// served by no registry): indexes .js files of library folders for JsIndex. It reads qualified assignments
// (a.b.C = function (p){}; a.b.C.prototype = { m: function (p){}, f: undefined }; a.b.C.m = ...) and global
// functions, takes return and field types from the JSDoc "@type T" before each member, synthesizes the
// packages from the qualified names, and stores one document per element in JsIndex's format.
package org.netbeans.modules.javascript.editing;

import com.torsalor.editor.standalone.javascript.impl.GlobalIndexingListener;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.mozilla.javascript.CompilerEnvirons;
import org.mozilla.javascript.Parser;
import org.mozilla.javascript.Token;
import org.mozilla.javascript.ast.AstNode;
import org.mozilla.javascript.ast.AstRoot;
import org.mozilla.javascript.ast.Assignment;
import org.mozilla.javascript.ast.ErrorCollector;
import org.mozilla.javascript.ast.FunctionNode;
import org.mozilla.javascript.ast.Name;
import org.mozilla.javascript.ast.ObjectLiteral;
import org.mozilla.javascript.ast.ObjectProperty;
import org.mozilla.javascript.ast.PropertyGet;
import org.mozilla.javascript.ast.StringLiteral;
import org.netbeans.modules.parsing.api.Snapshot;
import org.netbeans.modules.parsing.api.Source;
import org.netbeans.modules.parsing.impl.RunWhenScanFinishedSupport;
import org.netbeans.modules.parsing.spi.ParseException;
import org.netbeans.modules.parsing.spi.indexing.Context;
import org.netbeans.modules.parsing.spi.indexing.EmbeddingIndexer;
import org.netbeans.modules.parsing.spi.indexing.EmbeddingIndexerFactory;
import org.netbeans.modules.parsing.spi.indexing.Indexable;
import org.netbeans.modules.parsing.spi.indexing.support.IndexDocument;
import org.netbeans.modules.parsing.spi.indexing.support.IndexingSupport;

public class JsIndexer extends EmbeddingIndexer {

    private static final Logger LOG = Logger.getLogger(JsIndexer.class.getName());
    private static final Pattern TYPE = Pattern.compile("@type\\s+(\\S+)");

    @Override
    protected void index(Indexable indexable, org.netbeans.modules.parsing.spi.Parser.Result parserResult, Context context) {
        try {
            IndexingSupport support = IndexingSupport.getInstance(context);
            // The stub reads only the snapshot's text and parses it again with upstream Rhino. It
            // ignores the JsParser tree carried by parserResult, whereas NetBeans' JsIndexer walks
            // the root node of the JsParseResult it is given.
            for (String value : elements(parserResult.getSnapshot().getText().toString())) {
                IndexDocument document = support.createDocument(indexable);
                document.addPair(JsIndex.ELEMENT, value, true, true);
                support.addDocument(document);
            }
        } catch (IOException e) {
            LOG.log(Level.INFO, null, e);
        }
    }

    /** The elements of a source as JsIndex values "fqn;KIND;type;param,param". */
    static Set<String> elements(String source) {
        CompilerEnvirons env = new CompilerEnvirons();
        env.setRecordingComments(true);
        env.setRecordingLocalJsDocComments(true);
        env.setRecoverFromErrors(true);
        env.setIdeMode(true);
        env.setErrorReporter(new ErrorCollector());
        AstRoot root = new Parser(env).parse(source, "", 1);
        Set<String> classes = new LinkedHashSet<String>(), constructors = new LinkedHashSet<String>();
        Set<String> result = new LinkedHashSet<String>();
        root.visit(node -> {
            if (node instanceof FunctionNode && node.getParent() == root && ((FunctionNode) node).getFunctionName() != null) {
                member(result, ((FunctionNode) node).getName(), node, node.getJsDoc());
            } else if (node instanceof Assignment && node.getType() == Token.ASSIGN) {
                String target = qualifiedName(((Assignment) node).getLeft());
                AstNode value = ((Assignment) node).getRight();
                if (target == null) {
                    return true;
                }
                if (target.endsWith(".prototype")) {
                    String clazz = target.substring(0, target.length() - ".prototype".length());
                    classes.add(clazz);
                    if (value instanceof ObjectLiteral) {
                        for (ObjectProperty p : ((ObjectLiteral) value).getElements()) {
                            String name = p.getLeft() instanceof Name ? ((Name) p.getLeft()).getIdentifier()
                                    : p.getLeft() instanceof StringLiteral ? ((StringLiteral) p.getLeft()).getValue() : null;
                            if (name != null) {
                                member(result, clazz + "." + name, p.getRight(),
                                        p.getLeft().getJsDoc() != null ? p.getLeft().getJsDoc() : p.getJsDoc());
                            }
                        }
                    }
                } else if (target.indexOf('.') > 0) {
                    int dot = target.lastIndexOf('.');
                    String owner = target.substring(0, dot).replace(".prototype", "");
                    String fqn = owner + target.substring(dot);
                    if (value instanceof FunctionNode && !target.contains(".prototype.")
                            && Character.isUpperCase(target.charAt(dot + 1))) {
                        classes.add(fqn);
                        constructors.add(fqn);
                        result.add(fqn + ";CONSTRUCTOR;;" + parameters((FunctionNode) value));
                    } else {
                        member(result, fqn, value, node.getJsDoc() != null ? node.getJsDoc() : node.getParent().getJsDoc());
                    }
                }
            }
            return true;
        });
        for (String clazz : classes) {
            if (!constructors.contains(clazz)) {
                result.add(clazz + ";CLASS;;");
            }
            for (int dot = clazz.indexOf('.'); dot > 0; dot = clazz.indexOf('.', dot + 1)) {
                if (!classes.contains(clazz.substring(0, dot))) {
                    result.add(clazz.substring(0, dot) + ";PACKAGE;;");
                }
            }
        }
        return result;
    }

    /** A method (value is a function) or a field, typed by the "@type" of jsDoc. */
    private static void member(Set<String> result, String fqn, AstNode value, String jsDoc) {
        Matcher m = TYPE.matcher(jsDoc == null ? "" : jsDoc);
        String type = m.find() ? m.group(1) : "";
        if (value instanceof FunctionNode) {
            result.add(fqn + ";METHOD;" + type + ";" + parameters((FunctionNode) value));
        } else {
            result.add(fqn + ";FIELD;" + type + ";");
        }
    }

    private static String parameters(FunctionNode function) {
        List<String> names = new ArrayList<String>();
        for (AstNode p : function.getParams()) {
            names.add(p.toSource());
        }
        return String.join(",", names);
    }

    /** "a.b.c" for a chain of names, or null. */
    private static String qualifiedName(AstNode node) {
        if (node instanceof Name) {
            return ((Name) node).getIdentifier();
        }
        if (node instanceof PropertyGet) {
            String left = qualifiedName(((PropertyGet) node).getTarget());
            return left == null ? null : left + "." + ((PropertyGet) node).getProperty().getIdentifier();
        }
        return null;
    }

    /** Makes the indexer; tells GlobalIndexingListener when a root's scan starts and finishes. */
    public static final class Factory extends EmbeddingIndexerFactory {

        @Override
        public EmbeddingIndexer createIndexer(Indexable indexable, Snapshot snapshot) {
            return new JsIndexer();
        }

        @Override
        public boolean scanStarted(Context context) {
            File root = root(context);
            if (root != null) {
                new GlobalIndexingListener().start(root);
            }
            return true;
        }

        /** The index is stored after scanFinished, so the listener hears finished once the scan is over. */
        @Override
        public void scanFinished(Context context) {
            File root = root(context);
            if (root != null) {
                try {
                    RunWhenScanFinishedSupport.runWhenScanFinished(() -> {
                        new GlobalIndexingListener().finished(root);
                        return null;
                    }, Collections.<Source>emptyList());
                } catch (ParseException e) {
                    LOG.log(Level.INFO, null, e);
                }
            }
        }

        private static File root(Context context) {
            try {
                return "file".equals(context.getRootURI().getProtocol()) ? new File(context.getRootURI().toURI()) : null;
            } catch (URISyntaxException e) {
                return null;
            }
        }

        @Override
        public void filesDeleted(Iterable<? extends Indexable> deleted, Context context) {
            try {
                IndexingSupport support = IndexingSupport.getInstance(context);
                for (Indexable i : deleted) {
                    support.removeDocuments(i);
                }
            } catch (IOException e) {
                LOG.log(Level.INFO, null, e);
            }
        }

        @Override
        public void filesDirty(Iterable<? extends Indexable> dirty, Context context) {
            try {
                IndexingSupport support = IndexingSupport.getInstance(context);
                for (Indexable i : dirty) {
                    support.markDirtyDocuments(i);
                }
            } catch (IOException e) {
                LOG.log(Level.INFO, null, e);
            }
        }

        @Override
        public void rootsRemoved(Iterable<? extends java.net.URL> removedRoots) {
        }

        @Override
        public String getIndexerName() {
            return JsIndex.NAME;
        }

        @Override
        public int getIndexVersion() {
            return JsIndex.VERSION;
        }
    }
}
