// Stand-in for org.netbeans.modules.javascript.editing.JsIndex (NetBeans' old javascript.editing module,
// served by no registry): answers name queries from the parsing-api index of the "JavascriptBootClassPath"
// roots. An indexer stores one value per element in the field ELEMENT, as "fqn;KIND;type;param,param"
// (KIND an ElementKind name: PACKAGE, CONSTRUCTOR, METHOD, FIELD...).
package org.netbeans.modules.javascript.editing;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.netbeans.api.java.classpath.ClassPath;
import org.netbeans.api.java.classpath.GlobalPathRegistry;
import org.netbeans.modules.csl.api.ElementKind;
import org.netbeans.modules.parsing.spi.indexing.support.IndexResult;
import org.netbeans.modules.parsing.spi.indexing.support.QuerySupport;
import org.openide.filesystems.FileObject;

public final class JsIndex {

    public static final String NAME = "javascript";
    public static final int VERSION = 1;
    public static final String ELEMENT = "element";
    public static final String CLASS_PATH_ID = "JavascriptBootClassPath";

    private final Collection<FileObject> roots;

    private JsIndex(Collection<FileObject> roots) {
        this.roots = roots;
    }

    /** The index of the roots on the boot class path of file (of every registered one when file is null). */
    public static JsIndex get(FileObject file) {
        ClassPath cp = file == null ? null : ClassPath.getClassPath(file, CLASS_PATH_ID);
        Set<FileObject> roots = new LinkedHashSet<FileObject>();
        if (cp != null) {
            roots.addAll(Arrays.asList(cp.getRoots()));
        } else {
            for (ClassPath p : GlobalPathRegistry.getDefault().getPaths(CLASS_PATH_ID)) {
                roots.addAll(Arrays.asList(p.getRoots()));
            }
        }
        return new JsIndex(roots);
    }

    /**
     * The elements whose fqn matches fqn by kind (PREFIX: starts with it; otherwise equal). A query ending in
     * "." gives only the direct members. Never null. context is not used.
     */
    public Set<IndexedElement> getElementsByFqn(String fqn, QuerySupport.Kind kind, JsParseResult context) {
        if (roots.isEmpty()) {
            return Collections.emptySet();
        }
        Set<IndexedElement> result = new HashSet<IndexedElement>();
        try {
            QuerySupport qs = QuerySupport.forRoots(NAME, VERSION, roots.toArray(new FileObject[0]));
            for (IndexResult r : qs.query(ELEMENT, fqn, QuerySupport.Kind.PREFIX, ELEMENT)) {
                for (String value : r.getValues(ELEMENT)) {
                    String[] f = value.split(";", -1);
                    boolean match = kind == QuerySupport.Kind.PREFIX ? f[0].startsWith(fqn) : f[0].equals(fqn);
                    if (!match || f.length < 4 || (fqn.endsWith(".") && f[0].indexOf('.', fqn.length()) >= 0)) {
                        continue;
                    }
                    result.add(element(f));
                }
            }
        } catch (IOException e) {
            Logger.getLogger(JsIndex.class.getName()).log(Level.INFO, null, e);
        }
        return result;
    }

    private static IndexedElement element(String[] f) {
        ElementKind kind = ElementKind.valueOf(f[1]);
        String type = f[2].isEmpty() ? null : f[2];
        switch (kind) {
            case PACKAGE:
                return new IndexedPackage(f[0]);
            case FIELD:
            case PROPERTY:
            case GLOBAL:
                return new IndexedProperty(f[0], type);
            default:
                return new IndexedFunction(f[0], kind, type,
                        f[3].isEmpty() ? Collections.<String>emptyList() : new ArrayList<String>(Arrays.asList(f[3].split(","))));
        }
    }
}
