/*
 * Resolves a dotted name such as "a.b.c" to a Scope by finding the package "a.b" in the index
 * cache and then following one child scope for each further segment. Finding the package also
 * registers a new global scope for its first segment in the given SymbolScope.
 */
package com.torsalor.editor.standalone.javascript.impl;

import com.torsalor.editor.standalone.javascript.impl.flow.SymbolScope;
import com.torsalor.editor.standalone.javascript.impl.flow.TypeResolver;
import com.torsalor.editor.standalone.javascript.impl.symbols.IndexScope;
import com.torsalor.editor.standalone.javascript.impl.symbols.Scope;

import java.util.ArrayList;
import java.util.Set;
import java.util.logging.Logger;

import org.netbeans.modules.javascript.editing.IndexedElement;
import org.netbeans.modules.javascript.editing.IndexedPackage;

/**
 * Resolve fully qualified names to more specific scopes
 */
public class QualifiedNameResolver {
    
    private final static Logger LOG = Logger.getLogger(QualifiedNameResolver.class.getName());
    
    public static Scope resolveQualifiedName(String fqn, SymbolScope scope, JsIndexCache cache) {
        // Fewer than two segments, such as a bare "a", cannot name a package and yield null.
        String[] parts = fqn.split("\\.");
        if (parts.length < 2) {
            return null;
        }
        Scope ret = findPackageElement(parts[0], parts[1], LOG, cache, scope);
        if (ret != null) {
            for (int i = 2, l = parts.length; i < l; i++) {
                if (ret == null) {
                    break;
                }
                try {
                    // Each child is unwrapped and must be a Scope; a child of any other type ends
                    // the walk with null.
                    Object next = Rule.unwrap(ret.getChild(parts[i]));
                    ret = (Scope)next;
                } catch (ClassCastException cce) {
                    ret = null;
                }
            }
            if (ret != null) {
                return ret;
            }
        }
        return null;
    }

    /**
     * Uses only the first IndexedPackage whose fqn equals "pkg.name" or just name; other elements
     * are ignored, and null means no package matched.
     */
    public static Scope findPackageElement(final String pkg, String name, Logger LOG, JsIndexCache cache, final SymbolScope scope) {
        final String fqn = pkg + "." + name;
        Set<IndexedElement> elements = cache.getElements(fqn);
        for (IndexedElement element : elements) {
            if (element instanceof IndexedPackage) {
                IndexedPackage pack = (IndexedPackage)element;
                if (pack.getFqn().equals(fqn) || pack.getFqn().equals(name)) {
                    // Builds a scope named pkg that holds the package under name plus a
                    // "//package" child, and adds it to scope as a global on every successful
                    // call.
                    Scope pkgScope = new IndexScope(pkg, new ArrayList<>(), cache, pkg, true, new TypeResolver(scope, LOG), null, false);
                    IndexScope packageScope = new IndexScope(pack, cache, fqn, new TypeResolver(scope, LOG));
                    pkgScope.putChild(name, packageScope);
                    pkgScope.putChild("//package", SymbolScope.booleanType);
                    pkgScope.putFqn(pkgScope.getName());
                    scope.addGlobal(pkgScope);
                    return packageScope;
                }
            }
        }
        return null;
    }
    
}
