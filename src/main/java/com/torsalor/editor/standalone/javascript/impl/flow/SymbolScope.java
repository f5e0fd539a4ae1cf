/*
 * Keeps a tree of lexical scopes over source offsets. Each scope holds its declared names and
 * types, the level in force when each name was declared, offset ranges mapped to types, per-name
 * usages, imported packages and a stack of enclosing function names. childScope builds the tree by
 * start and end offsets, and findInnermost and findRanges search it by offset. A name is resolved
 * by checking a scope's own names, then its imports, then repeating at each parent. Every
 * resolution also records the looked-up range on the scope that answered. Globals, hoisted
 * declarations and declareRootType all land in the root scope. Primitive and built-in types are
 * static and shared by every scope.
 */
package com.torsalor.editor.standalone.javascript.impl.flow;

import com.torsalor.editor.standalone.javascript.impl.Rule;
import com.torsalor.editor.standalone.javascript.impl.TypeInfo;
import com.torsalor.editor.standalone.javascript.impl.symbols.FunctionType;
import com.torsalor.editor.standalone.javascript.impl.symbols.JsType;
import com.torsalor.editor.standalone.javascript.impl.symbols.NamedType;
import com.torsalor.editor.standalone.javascript.impl.symbols.Scope;
import com.torsalor.editor.standalone.javascript.impl.symbols.TypeWrapper;
import com.torsalor.editor.standalone.lisp.Pair;

import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.netbeans.modules.csl.api.OffsetRange;

public class SymbolScope {
    /**
     * One TypeWrapper per primitive name, created once and shared by all scopes.
     */
    private static final java.util.Map<String, JsType> primitiveTypes = new java.util.HashMap();

    static {
        for (String primitiveType : new String[]{"int", "long", "float", "double", "byte", "short", "char"}) {
            JsType unknownType = new TypeWrapper(primitiveType, false);
            primitiveTypes.put(primitiveType, unknownType);
        }
    }

    public static JsType lookupPrimitive(String name) {
        return primitiveTypes.get(name);
    }

    /**
     * A TypeWrapper counts only if it equals one of the stored wrappers, and a NamedType only if
     * its name is a primitive key. Any other type gives false.
     */
    public static boolean isPrimitiveType(JsType Data) {
        boolean res = false;
        if ((Data instanceof TypeWrapper)) {
            res = primitiveTypes.containsValue(Data);
        } else if ((Data instanceof NamedType)) {
            res = primitiveTypes.containsKey(((NamedType) Data).getName());
        }
        return res;
    }

    private static JsType stringType = new FunctionType("String", Collections.emptyList());

    public static final JsType getStringType() {
        return stringType;
    }

    public static final JsType numberType = new TypeWrapper("Number", false);
    public static final JsType booleanType = new TypeWrapper("Boolean", false);
    public static final JsType voidType = new TypeWrapper("Void", false);
    public static final JsType nullType = new TypeWrapper("Null", false);
    /**
     * The upper-case names refer to the same four instances as the lower-case fields.
     */
    public static final JsType NUMBER_TYPE = numberType, BOOLEAN_TYPE = booleanType, VOID_TYPE = voidType, NULL_TYPE = nullType;
    private java.util.Map<String, JsType> types;
    /**
     * The value of level when each name was last declared in this scope. resolveWithScope returns
     * it.
     */
    private Map<String, Integer> declarationLevels;
    /**
     * Names pushed by function declarations in this scope. The top of the stack is the innermost
     * current function.
     */
    java.util.Stack<String> functionStack;
    /**
     * Searched only after this scope's own names miss, and before moving to the parent.
     */
    private final List<Scope> importedPackages;
    SymbolScope parent = null;
    private java.util.List<SymbolScope> children = new java.util.ArrayList();
    private int start;
    private int end;
    /**
     * Maps declaration ranges and resolved-use ranges to types. An entry with an equal range
     * replaces the earlier one.
     */
    private Map<org.netbeans.modules.csl.api.OffsetRange, JsType> rangeTypes = new java.util.HashMap();
    private Map<String, org.netbeans.modules.csl.api.OffsetRange> rangeNames = new java.util.HashMap();
    /**
     * Filled only for names declared through declareTypeAt, and added to when such a name resolves
     * to a NamedType.
     */
    private java.util.Map<String, java.util.List<org.netbeans.modules.csl.api.OffsetRange>> usages = new java.util.HashMap();
    private boolean escaped = false;
    /**
     * -1 by default. A child copies its parent's level when created and again when childScope
     * reuses it.
     */
    private int level = -1;

    /**
     * The root spans offsets 0 to Integer.MAX_VALUE and has no parent.
     */
    public SymbolScope() {
        this(0, Integer.MAX_VALUE, null);
    }

    private SymbolScope(int start, int end, SymbolScope parent) {
        this.parent = parent;
        this.start = start;
        this.end = end;
        this.types = new java.util.HashMap();
        this.declarationLevels = new java.util.HashMap();
        this.level = (parent != null ? parent.level : -1);
        this.functionStack = new java.util.Stack();
        this.importedPackages = new java.util.ArrayList();
    }

    public final int getEnd() {
        return this.end;
    }

    public final void setLevel(int level) {
        this.level = level;
    }

    public final boolean isEscaped() {
        return this.escaped;
    }

    public final void declare(Scope scope) {
        declare(scope, false, 0, 0);
    }

    public final void declareBuiltin(Scope scope) {
        declare(scope);
    }

    /**
     * Passes no reuse request to addEntry, so the new scope always replaces any same-named entry.
     * A hoistable declaration also pushes its name onto functionStack.
     */
    public final Scope declare(Scope scope, boolean isHoistable, int start, int end) {
        return addEntry(scope, isHoistable, start, end, false);
    }

    private Scope addEntry(Scope scope, boolean isFunction, int start, int end, boolean addLiteral) {
        // an entry without known content reuses an existing or hoisted declaration of the same name
        if ((addLiteral) && ((this.types.containsKey(scope.getName())) || (isHoisted(scope.getName())))) {
            // Reuse is cancelled if the new scope has any child type that is not unknown, or any
            // child name.
            if (scope.getChildList() != null) {
                for (JsType t : scope.getChildList()) {
                    if (!t.isUnknown()) {
                        addLiteral = false;
                    }
                }
            }
            if (scope.childNames().iterator().hasNext()) {
                addLiteral = false;
            }
            if (addLiteral) {
                // This scope's own entry is preferred. Only when it is absent is the root's
                // hoisted entry taken out, which removes it from both the root's names and its
                // hoisted set.
                JsType d = this.types.get(scope.getName());
                if (d == null) {
                    d = removeHoisted(scope.getName());
                }
                if ((d instanceof Scope)) {
                    scope = (Scope) d;
                }
            }
        }
        // The returned scope may be the reused one rather than the argument, and it replaces any
        // entry under the same name.
        this.types.put(scope.getName(), scope);

        this.declarationLevels.put(scope.getName(), Integer.valueOf(this.level));
        putRange(new OffsetRange(start, end), scope);
        if (isFunction) {
            this.functionStack.push(scope.getName());
        }
        return scope;
    }

    /**
     * Bounds are inclusive and children are tried in insertion order. If several children contain
     * the offset, the last one wins and the search recurses into it.
     */
    public final SymbolScope findInnermost(int offset) {
        SymbolScope best = this;
        for (SymbolScope child : this.children) {
            if ((child.start <= offset) && (offset <= child.end)) {
                best = child.findInnermost(offset);
            }
        }
        return best;
    }

    /**
     * Gathers every range containing the offset from this scope and all its descendants, then
     * sorts innermost first. At offset 13, [12,15] sorts before [10,20] because both overlap and 3
     * is shorter than 10. Touching ranges [5,10] and [10,15] at offset 10 put the earlier one
     * first.
     */
    public final List<Map.Entry<org.netbeans.modules.csl.api.OffsetRange, JsType>> findRanges(int offset) {
        List<Map.Entry<org.netbeans.modules.csl.api.OffsetRange, JsType>> results = new java.util.ArrayList();
        for (Map.Entry<org.netbeans.modules.csl.api.OffsetRange, JsType> entry : this.rangeTypes.entrySet()) {
            if (entry.getKey().containsInclusive(offset)) {
                results.add(entry);
            }
        }
        for (SymbolScope child : this.children) {
            results.addAll(child.findRanges(offset));
        }
        Collections.sort(results, new Comparator<Map.Entry<org.netbeans.modules.csl.api.OffsetRange, JsType>>() {
            public final int compare(Map.Entry<org.netbeans.modules.csl.api.OffsetRange, JsType> entry, Map.Entry<OffsetRange, JsType> entry2) {
                org.netbeans.modules.csl.api.OffsetRange ra = entry.getKey();
                org.netbeans.modules.csl.api.OffsetRange rb = entry2.getKey();
                if (ra.equals(rb)) {
                    return 0;
                }
                if (ra.getEnd() <= rb.getStart()) {
                    return -1;
                }
                if ((ra.getStart() < rb.getEnd()) && (ra.getLength() < rb.getLength())) {
                    return -1;
                }
                // Overlapping ranges of equal length go by start, so both orders agree.
                if ((ra.getStart() < rb.getEnd()) && (ra.getLength() == rb.getLength())) {
                    return ra.getStart() < rb.getStart() ? -1 : 1;
                }
                return 1;
            }
        });
        return results;
    }

    /**
     * Yields the top function name of this scope and of each ancestor that has one, innermost
     * first.
     */
    public final Iterable<String> scopeNames() {
        return new ScopeNames(this);
    }

    /**
     * Parameter names are resolved in currentContext, and a name that is not found adds null. The
     * return type comes last, so params a and b with return type "Number" give [type(a), type(b),
     * TypeWrapper("Number")]. The name is pushed as a function, and an existing Scope of that name
     * may be returned in place of the new FunctionType.
     */
    public final JsType declareFunctionType(String name, List<String> params, String returnType, SymbolScope currentContext, int start, int end, boolean isFunctionType) {
        List<JsType> ps = new java.util.ArrayList();
        for (String p : params) {
            ps.add(currentContext.resolve(p, 0, 0));
        }
        ps.add(new TypeWrapper(returnType));
        FunctionType functionType = new FunctionType(name, ps);

        return addEntry(functionType, true, start, end, true);
    }

    @Deprecated
    public final JsType declareType(String name, String kind) {
        return declareTypeAt(name, kind, 0, 0);
    }

    /**
     * Looks only at the types declared directly in the root scope, not at any child scope.
     */
    public final boolean containsType(JsType type) {
        SymbolScope context = this;
        while (context.parent != null) {
            context = context.parent;
        }
        return context.types.containsValue(type);
    }

    /**
     * Marks this scope and every ancestor as escaped, then declares the name in the root.
     */
    public final JsType declareRootType(String name, String kind, int start, int end) {
        SymbolScope current = this;
        for (; ; ) {
            current.escaped = true;
            if (current.parent == null) {
                return current.declareTypeAt(name, kind, start, end);
            }
            current = current.parent;
        }
    }

    /**
     * Replaces any entry under the same name in this scope and starts its usage list empty.
     */
    public final JsType declareTypeAt(String name, String kind, int start, int end) {
        JsType type = new TypeWrapper(kind);
        this.types.put(name, type);

        this.declarationLevels.put(name, Integer.valueOf(this.level));
        putRange(new OffsetRange(start, end), type);
        this.rangeNames.put(name, new OffsetRange(start, end));
        this.usages.put(name, new java.util.ArrayList());
        return type;
    }

    /**
     * Returns the top of the nearest function stack, walking outward, or null when no scope has
     * one.
     */
    public final String currentFunction() {
        SymbolScope context = this;
        while (context.functionStack.size() <= 0) {
            if (context.parent == null) {
                return null;
            }
            context = context.parent;
        }
        return context.functionStack.peek();
    }

    @Deprecated
    public final JsType lookup(String name) {
        return resolve(name, 0, 0);
    }

    public final JsType resolve(String name, int start, int end) {
        Pair<JsType, Integer> result = resolveWithScope(name, start, end);
        return result != null ? result.getLeft() : null;
    }

    /**
     * The right side holds the declaration level, or Integer.MAX_VALUE for a name found in an
     * import. The method returns null when neither any scope nor any import has the name.
     */
    public final Pair<JsType, Integer> resolveWithScope(String name, int start, int end) {
        SymbolScope context = this;
        while (!context.types.containsKey(name)) {
            for (Scope importedPackage : context.importedPackages) {
                JsType imported = importedPackage.getChild(name);
                if (imported != null) {
                    // The range is recorded on the scope whose imports matched, not on the scope
                    // where the lookup began.
                    context.putRange(new OffsetRange(start, end), imported);
                    return new Pair(imported, Integer.valueOf(Integer.MAX_VALUE));
                }
            }
            if (context.parent == null) {
                return null;
            }
            context = context.parent;
        }
        JsType type = context.types.get(name);
        if (type != null) {
            context.putRange(new OffsetRange(start, end), type);
            JsType t = Rule.unwrap(type);
            // Only names whose unwrapped type is a NamedType get the range added to their usages.
            if ((t instanceof NamedType)) {
                ((java.util.List) context.usages.get(name)).add(new OffsetRange(start, end));
            }
        }
        return new Pair(type, context.declarationLevels.get(name));
    }

    /**
     * Must follow a function declaration in this same scope, because Stack.pop throws
     * EmptyStackException when the stack is empty.
     */
    public final void popFunction() {
        this.functionStack.pop();
    }

    /**
     * A child with exactly the same bounds is reused and its level is reset to this scope's level.
     * Otherwise a new child inheriting this level is added.
     */
    public final SymbolScope childScope(int start, int end) {
        for (SymbolScope child : this.children) {
            if ((child.start == start) && (child.end == end)) {
                child.level = this.level;
                return child;
            }
        }
        SymbolScope child = new SymbolScope(start, end, this);
        this.children.add(child);
        return child;
    }

    public final java.util.List<SymbolScope> getChildren() {
        return this.children;
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("Context from " + this.start + " to " + this.end + " with ");
        if (this.types.size() != 0) {
            sb.append("Types:\n");
            for (String name : this.types.keySet()) {
                sb.append(name).append("=").append(this.types.get(name)).append("\n");
            }
        }
        if (this.functionStack.size() != 0) {
            sb.append("Last function: ").append(this.functionStack).append(".");
        }
        if (this.importedPackages.size() != 0) {
            sb.append("imported packages:").append(this.importedPackages);
        }
        if (this.children.size() > 0) {
            sb.append("Children \n");
            // Each child line is indented by one tab. A child whose text has no line break, such
            // as one with no types and no children, is left out.
            for (SymbolScope child : this.children) {
                String decl = String.valueOf(child);
                String[] splittedDecl = decl.split("\n");
                if (splittedDecl.length > 1) {
                    for (String part : splittedDecl) {
                        sb.append("\t").append(part).append("\n");
                    }
                }
            }
        }
        return sb.toString();
    }

    public final boolean isAssignable(JsType d1, JsType d2) {
        return this.checker.unify(d1, d2, this, true);
    }

    public final void addImport(Scope scope) {
        this.importedPackages.add(scope);
    }

    /**
     * Forwards up the parent chain so the declaration is always made in the root.
     */
    public final void addGlobal(Scope function) {
        if (this.parent != null) {
            this.parent.addGlobal(function);
        } else {
            declare(function);
        }
    }

    public final Pair<Scope, Boolean> resolveModule(String name) {
        return resolveModule(name, false);
    }

    /**
     * Fills a new FunctionType named "/internal" with every visible name starting with the prefix.
     * The flag tells whether any name matched.
     */
    public final Pair<Scope, Boolean> resolveModule(String prefix, boolean limitToProvided) {
        FunctionType result = new FunctionType("/internal", Collections.emptyList());
        boolean matched = collectMatches(prefix, result, limitToProvided);
        return new Pair(result, Boolean.valueOf(matched));
    }

    /**
     * Ancestors are visited first, then this scope's names, then its imports' children. Entries
     * from nearer scopes are therefore put after those from outer ones.
     */
    private boolean collectMatches(String prefix, Scope result, boolean limitToProvided) {
        boolean matched = false;
        if (this.parent != null) {
            matched = this.parent.collectMatches(prefix, result, limitToProvided);
        }
        for (String name : this.types.keySet()) {
            // Names with the lambda, unknown or "objlit_unknown_" prefixes are never offered.
            if ((name.startsWith(prefix)) && (!name.startsWith(Scope.LAMBDA_PREFIX)) && (!name.startsWith(NamedType.UNKNOWN_PREFIX)) && (!name.startsWith("objlit_unknown_"))) {
                result.putChild(name, this.types.get(name));
                matched = true;
            }
        }
        List<Pair<String, JsType>> matches = new java.util.ArrayList();
        for (Scope p : this.importedPackages) {
            p.collectChildren(prefix, matches);
        }

        // imported members, leaving out packages when limited and unknown named types
        for (Pair<String, JsType> entry : matches) {
            if ((!limitToProvided) || (!(new TypeInfo(entry.getRight()).isPackage()))) {
                JsType d = entry.getRight();
                d = Rule.unwrap(d);
                if ((!(d instanceof NamedType)) || (!d.isUnknown())) {
                    result.putChild(entry.getLeft(), entry.getRight());
                    matched = true;
                }
            }
        }
        return matched;
    }

    /**
     * A null type records nothing.
     */
    public final void recordUsage(JsType type, int start, int end) {
        if (type != null) {
            putRange(new OffsetRange(start, end), type);
        }
    }

    /**
     * Kept only on the root, since addHoisted, isHoisted and removeHoisted all go to the root.
     */
    private java.util.Set<String> hoisted = new java.util.HashSet();

    /**
     * Declares the scope in the root and marks its name hoisted, so a later function declaration
     * with reuse can take it over.
     */
    public final void addHoisted(Scope scope) {
        if (this.parent != null) {
            this.parent.addHoisted(scope);
        } else {
            declare(scope);
            this.hoisted.add(scope.getName());
        }
    }

    public final boolean isHoisted(String k) {
        SymbolScope root = this;
        while (root.parent != null) {
            root = root.parent;
        }
        return root.hoisted.contains(k);
    }

    /**
     * Returns null and changes nothing unless the name is still marked hoisted.
     */
    private JsType removeHoisted(String k) {
        SymbolScope root = this;
        while (root.parent != null) {
            root = root.parent;
        }
        if (root.hoisted.contains(k)) {
            root.hoisted.remove(k);
            return root.types.remove(k);
        }
        return null;
    }

    /**
     * Each scope has its own checker, and isAssignable passes this scope to it.
     */
    private TypeUnifier checker = new TypeUnifier();

    private void putRange(org.netbeans.modules.csl.api.OffsetRange range, JsType d) {
        if ((range == null) || (d == null)) {
            return;
        }
        this.rangeTypes.put(range, d);
    }

    /**
     * Lets scopeNames be used in a for-each loop. Each call to iterator starts a fresh walk from
     * the same scope.
     */
    static final class ScopeNames implements Iterable<String> {
        final SymbolScope scope;

        ScopeNames(SymbolScope scope) {
            this.scope = scope;
        }

        public final Iterator<String> iterator() {
            return new ScopeNameIterator(this);
        }
    }

    /**
     * Walks from the scope toward the root, giving at most one name per scope and skipping scopes
     * with empty function stacks. next returns null once the walk is done.
     */
    static final class ScopeNameIterator implements Iterator {
        private String nextName;
        private SymbolScope scope;
        private SymbolScope.ScopeNames owner;

        ScopeNameIterator(SymbolScope.ScopeNames owner) {
            this.owner = owner;
            this.nextName = null;
            this.scope = owner.scope;
        }

        public final boolean hasNext() {
            advance();
            return this.nextName != null;
        }

        /**
         * Does nothing while a name is buffered, so repeated hasNext calls do not skip names.
         */
        private void advance() {
            while (this.nextName == null) {
                if (this.scope == null) {
                    return;
                }
                if (this.scope.functionStack.size() > 0) {
                    this.nextName = this.scope.functionStack.peek();
                    this.scope = this.scope.parent;
                    return;
                }
                this.scope = this.scope.parent;
            }
        }

        public final void remove() {
            throw new UnsupportedOperationException();
        }

        public final Object next() {
            advance();
            String returnName = this.nextName;
            this.nextName = null;
            return returnName;
        }
    }
}
