/*
 * Represents a package or function from the JavaScript index as a scope whose members are read
 * from the index only when asked for. getChild fetches matches one name at a time and records
 * every tried name. childNames and collectChildren load every member under the fqn once. Both
 * paths go through addElement, which wraps packages and functions in nested IndexScopes and turns
 * properties into resolved types. Marker children //package, //class and //fakereturn record which
 * kind of entry was built.
 */
package com.torsalor.editor.standalone.javascript.impl.symbols;

import com.torsalor.editor.standalone.javascript.impl.JsIndexCache;
import com.torsalor.editor.standalone.javascript.impl.flow.SymbolScope;
import com.torsalor.editor.standalone.javascript.impl.flow.TypeResolver;
import com.torsalor.editor.standalone.lisp.Pair;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Logger;

import org.netbeans.modules.csl.api.ElementKind;
import org.netbeans.modules.javascript.editing.IndexedElement;
import org.netbeans.modules.javascript.editing.IndexedFunction;
import org.netbeans.modules.javascript.editing.IndexedPackage;
import org.netbeans.modules.javascript.editing.IndexedProperty;

public class IndexScope extends FunctionType {

    @SuppressWarnings("unused")
    private static final Logger LOG = Logger.getLogger(IndexScope.class.getName());

    /**
     * Set only by the first full load; getChild does not set it, so a full load still runs after
     * single-name fetches.
     */
    private boolean loaded = false;
    private final JsIndexCache index;
    private final String fqn;
    private final TypeResolver typeResolver;
    /**
     * Stays null for packages; the function constructor fills it from the indexed element.
     */
    private List<String> parameterNames = null;

    /**
     * The parameters list must accept appends, because a return type or a void entry is added to
     * it. A function's ParameterList allows appends only after its declared names.
     */
    @Deprecated
    public IndexScope(String key, List<JsType> parameters, JsIndexCache index, String fqn, boolean isPackage, TypeResolver typeResolver, String returnType, boolean isConstructor) {
        super(key, parameters);
        this.index = index;
        this.fqn = fqn;
        putFqn(fqn);
        // These marker children let other code tell packages apart from constructors;
        // importPackage checks for //package.
        if (isPackage) {
            putChild("//package", SymbolScope.booleanType);
        } else {
            if (isConstructor) {
                putChild("//class", SymbolScope.booleanType);
            }
        }
        this.typeResolver = typeResolver;
        // A return type equal to this scope's own fqn is not appended, and nothing is appended
        // without a resolver.
        if (returnType != null && typeResolver != null && !returnType.equals(fqn)) {
            parameters.add(typeResolver.resolveType(returnType, true));
        }
        // A function still holding an empty list, for example no declared parameters and no
        // appended return type, gets a void entry plus the //fakereturn marker. Packages keep
        // their empty list.
        if (!isPackage && parameters.size() == 0) {
            putChild("//fakereturn", SymbolScope.voidType);
            parameters.add(SymbolScope.voidType);
        }
    }

    public IndexScope(IndexedFunction element, JsIndexCache index, String fqn, TypeResolver typeResolver) {
        this(element.getName(), new ParameterList(element, typeResolver), index, fqn, false, typeResolver, element.getType(), element.getKind() == ElementKind.CONSTRUCTOR);
        this.parameterNames = element != null ? element.getParameters() : null;
    }

    public final List<String> getParameterNames() {
        return this.parameterNames;
    }

    public IndexScope(IndexedPackage element, JsIndexCache index, String fqn, TypeResolver typeResolver) {
        this(element.getName(), Collections.<JsType>emptyList(), index, fqn, true, typeResolver, null, false);
    }

    private void loadMembers() {
        if (loaded) {
            return;
        }
        loaded = true;
        // Asks the index for everything named under fqn plus a dot, e.g. a.b. for scope a.b.
        Set<IndexedElement> elements = index.getElements(fqn + ".");
        for (IndexedElement element : elements) {
            // Names already tried by getChild were either added then or found missing, so they are
            // skipped here and not added a second time.
            if (!attemptedNames.contains(element.getName())) {
                addElement(element);
            }
        }
    }

    /**
     * Returns whether a child was put. Packages and functions become nested IndexScopes with the
     * member name appended to fqn, so a.b plus c gives a.b.c. Properties are put as their resolved
     * type.
     */
    private boolean addElement(IndexedElement element) {
        if (element instanceof IndexedPackage) {
            IndexScope scope = new IndexScope((IndexedPackage) element, index, fqn + "." + element.getName(), typeResolver);
            putChild(element.getName(), scope);
            return true;
        } else if (element instanceof IndexedFunction) {
            IndexedFunction func = (IndexedFunction) element;
            IndexScope scope = new IndexScope(func, index, fqn + "." + func.getName(), typeResolver);
            putChild(func.getName(), scope);
            return true;
        } else if (element instanceof IndexedProperty) {
            IndexedProperty prop = (IndexedProperty) element;
            String propertyType = prop.getType();
            // A property with no declared type, or with no resolver to read it, is not added and
            // reports false. That false lets getChild go on to the accessor lookup.
            if (propertyType == null || typeResolver == null) {
                return false;
            }
            JsType type = typeResolver.resolveType(propertyType, true);
            putChild(prop.getName(), type);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns true if at least one matching element was added as a child.
     */
    private boolean addMatchingMembers(String key) {
        Set<IndexedElement> elements = index.getElements(fqn + "." + key);
        boolean result = false;
        for (IndexedElement element : elements) {
            // Keeps only elements whose full name is exactly fqn.key or key itself. For fqn a.b
            // and key foo, a.b.foo passes while a.b.fooBar is skipped.
            if (! (fqn + "." + key).equals(element.getFqn()) && ! (key.equals(element.getFqn()))) {
                continue;
            }
            // addElement runs before the or, so every matching element is added even once result
            // is already true.
            boolean b = addElement(element);
            result = result || b;
        }
        return result;
    }

    @Override
    public final Iterable<String> childNames() {
        loadMembers();
        return super.childNames();
    }

    /**
     * Every key getChild has queried, found or not, plus the generated get and set names. These
     * names are never queried again, and loadMembers skips them.
     */
    private Set<String> attemptedNames = new HashSet<String>();

    @Override
    @Deprecated
    public final JsType getChild(String key) {
        JsType result = super.getChild(key);
        // Keys starting with // are internal markers and never trigger an index query. Any other
        // missing key is fetched from the index at most once.
        if (result == null && (key == null || !key.startsWith("//"))) {
            if (!attemptedNames.contains(key)) {
                boolean gotResult = addMatchingMembers(key);
                attemptedNames.add(key);
                if (!gotResult) {
                    // Capitalises the first letter for accessor names: foo gives setFoo and
                    // getFoo, and x gives setX and getX. A null or empty key is used as it is.
                    String forName = (key == null || key.length() == 0) ? key : (key.length() == 1 ? key.toUpperCase() : key.substring(0, 1).toUpperCase() + key.substring(1));
                    // Accessor members are put under their own names, such as getFoo, so they
                    // answer later lookups of those names rather than of key itself.
                    addMatchingMembers("set" + forName);
                    attemptedNames.add("set" + forName);
                    addMatchingMembers("get" + forName);
                    attemptedNames.add("get" + forName);
                }
            }
            return super.getChild(key); // try again
        }
        return result;
    }

    @Override
    public final void collectChildren(String key, List<Pair<String, JsType>> list) {
        loadMembers();
        super.collectChildren(key, list);
    }

    /**
     * Delegates without loading, so it sees only members already added by getChild or a full load.
     */
    @Override
    public final Collection<JsType> lookupAll(String key) {
        return super.lookupAll(key);
    }

    @Override
    public final boolean isUnknown() {
        return false;
    }

    @Override
    protected final boolean isMultiValued() {
        return true;
    }

    public final String getFqn() {
        return fqn;
    }

    @Override
    public final boolean isCacheable() {
        // Because IndexScopes are lazy loaded, don't bother trying to cache it
        return false;
    }

    @Override
    public final boolean isInferred() {
        return false;
    }


}
