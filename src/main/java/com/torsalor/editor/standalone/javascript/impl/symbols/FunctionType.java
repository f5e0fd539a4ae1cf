/*
 * Models a function type as an ordered list of argument types ending in the result type, plus
 * named members kept in a PropertyTable multimap. Each putChild stores the member, then checks for
 * a get/set/is prefix and records the accessor in FakePropertyTable under the decapitalized name,
 * so "getName" can also be reached as "name". lookupAll, getChild and collectChildren consult that
 * derived table first and turn a resolved derived name into the accessor's result or first
 * argument type. A later real member with the derived name removes the derived entry. The unknown
 * check and printing carry an accumulator so that cyclic types terminate.
 */
package com.torsalor.editor.standalone.javascript.impl.symbols;

import com.torsalor.editor.standalone.javascript.impl.ConcatIterable;
import com.torsalor.editor.standalone.javascript.impl.FilteringIterator;
import com.torsalor.editor.standalone.javascript.impl.flow.TextBuilders;
import com.torsalor.editor.standalone.lisp.Pair;
import com.google.common.collect.HashMultimap;
import com.google.common.collect.Multimap;

import java.beans.Introspector;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;

/**
 * Function type with named properties. Members named like getters, setters
 * or "is" methods also expose a derived bean-style property.
 */
public class FunctionType implements Scope {

    /**
     * Set by clear() and reported by isCleared(); nothing else in this class reads it.
     */
    private boolean cleared;
    private boolean inferred;
    private final String name;
    /**
     * Argument types followed by the result type. getReturnType() returns the last entry, and
     * toTypeString prints it after "->". The list is stored and returned without copying.
     */
    private List<JsType> parameterTypes;    
    /**
     * Real members by name; a name holds several types only when isMultiValued lets putChild add
     * rather than replace.
     */
    private PropertyTable properties = new PropertyTable();
    private FakePropertyTable fakeProperties = new FakePropertyTable();
    
    public final void clear() {
        cleared = true;
    }
    public final boolean isCleared() {
        return cleared;
    }
    public boolean isInferred() {
        return inferred;
    }
    public final void setInferred(boolean inferred) {
        this.inferred = inferred;
    }
    /**
     * Name-to-types multimap shared by FunctionType and PrototypeType. Because it is a
     * HashMultimap, an equal value repeated under one key is stored once, and values keep no
     * insertion order.
     */
    public static final class PropertyTable {
        private final Multimap<String, JsType> properties = HashMultimap.create();

        /**
         * Removes every value under key before adding val, so afterwards the key holds exactly one
         * type.
         */
        public final void setProperty(String key, JsType val) {
            if (properties.containsKey(key))
                properties.removeAll(key);
            properties.put(key, val);
        }

        /**
         * Adds val beside any existing values of key; an equal value already present is not stored
         * twice.
         */
        public final void addProperty(String key, JsType val) {
            properties.put(key, val);
        }

        public final boolean hasProperty(String key) {
            return properties.containsKey(key);
        }

        public final int propertyCount() {
            return properties.size();
        }
        
        /**
         * Returns the multimap's view for key, which is empty rather than null when the key is
         * absent and reflects later changes.
         */
        public final Collection<JsType> getProperties(String key) {
            return properties.get(key);
        }
        
        public final Set<String> getPropertyNames() {
            return properties.keySet();
        }

        @Deprecated
        public final Multimap<String, JsType> asMultimap() {
            // Returns a copy, so changes made to the table after the call do not show in it.
            return HashMultimap.create(properties);
        }
        
        @Deprecated
        public final JsType getFirstProperty(String key) {
            // With several values, which one comes first follows hash order, not the order they
            // were added; an absent key gives null.
            Collection<JsType> values = properties.get(key);
            if (values.isEmpty()) return null;
            return values.iterator().next();
        }
    }
    
    /**
     * Properties derived from get/set/is member names.
     */
    protected static final class FakePropertyTable {
        /**
         * Accessor names collected for one derived property. The caller picks the getter or setter
         * list, not the name's prefix. Each list keeps a parallel flag list that is true for names
         * that came from a get or is prefix.
         */
        private static final class FakeProperty {
            private List<String> getterNames = new ArrayList<String>();
            private List<Boolean> getterFlags = new ArrayList<Boolean>();
            private List<String> setterNames = new ArrayList<String>();
            private List<Boolean> setterFlags = new ArrayList<Boolean>();
            public final boolean isSatisfied() {
                // The derived name is exposed for two getter names with at most one setter, or for
                // one or two getter names with no setter. For example, getters [getA, isA] with no
                // setter pass, while one getter plus one setter fails and three getters fail.
                if (getterNames.size() == 2 && setterNames.size() < 2)
                    return true;
                if (setterNames.size() == 0 && getterNames.size() > 0 
                    && getterNames.size() < 3) return true;
                return false;
            }
            public final String getFirstGetterName() {
                if (getterNames.size() == 0) return null;
                return getterNames.get(0);
            }
            /**
             * A name already in the chosen list is ignored, which keeps the names and flags lists
             * the same length and index-aligned.
             */
            public final void addName(String name, boolean isGetter, boolean isIsOrHas) {
                List<String> names = isGetter ? getterNames : setterNames;
                List<Boolean> flags = isGetter ? getterFlags : setterFlags;;
                if (names.contains(name)) 
                    return;
                names.add(name);
                flags.add(isIsOrHas);
            }
            @Deprecated
            public final String toString() {
                return "FakeProperty" + getterNames.toString() + " " + setterNames.toString();
            }
            /**
             * Compares all four lists and combines the same four in hashCode, so equal entries
             * hash alike.
             */
            public final boolean equals(Object obj) {
                if (obj instanceof FakeProperty) {
                    if (!getterNames.equals(((FakeProperty) obj).getterNames))
                        return false;
                    if (!setterNames.equals(((FakeProperty) obj).setterNames))
                        return false;
                    if (!getterFlags.equals(((FakeProperty) obj).getterFlags))
                        return false;
                    if (!setterFlags.equals(((FakeProperty) obj).setterFlags))
                        return false;
                    return true;
                }
                return false;
            }
            public final int hashCode() {
                int res = 0;
                res = res * 31 + getterNames.hashCode();
                res = res * 31 + setterNames.hashCode();
                res = res * 31 + getterFlags.hashCode();
                res = res * 31 + setterFlags.hashCode();
                return res;
            }
        }
        
        private Map<String, FakeProperty> fakes = new HashMap<String, FakeProperty>();
        
        public final boolean hasFakeProperty(String name) {
            return fakes.containsKey(name);
        }
        public final void removeFakeProperty(String name) {
            fakes.remove(name);
        }
        private void addFakeProperty(String name, String isGetSet, boolean isGetter, boolean isIsOrHas) {
            FakeProperty prop = fakes.get(name);
            if (prop == null) {
                prop = new FakeProperty();
                fakes.put(name, prop);
            }
            prop.addName(isGetSet, isGetter, isIsOrHas);
        }
        public final void addGetter(String name, String getter, boolean isIsOrHas) {
            addFakeProperty(name, getter, true, isIsOrHas);

        }
        public final void addSetter(String name, String setter, boolean isIsOrHas) {
            addFakeProperty(name, setter, false, isIsOrHas);
        }
        /**
         * Yields only names whose entry passes isSatisfied, each mapped to its key. Every
         * iterator() call walks the entries afresh.
         */
        public final Iterable<String> getCandidateNames() {
            return new Iterable<String>() {
                public final Iterator<String> iterator() {
                    // Wrapping the entries in an unmodifiable set makes remove() through this
                    // iterator throw instead of deleting entries from fakes.
                    final Iterator<Map.Entry<String, FakeProperty>> entries =
                        Collections.unmodifiableSet(fakes.entrySet()).iterator();
                    return new FilteringIterator(entries) {
                        @Override
                        public final String map(Object obj) {
                            Map.Entry<String, FakeProperty> thisObj = (Map.Entry<String, FakeProperty>) obj;
                            return thisObj.getKey();
                        }

                        @Override
                        public final boolean accept(Object o) {
                            Map.Entry<String, FakeProperty> entry = (Map.Entry<String, FakeProperty>) o;
                            return entry.getValue().isSatisfied();
                        }
                    };
                }
            };
        }
        /**
         * True only for a name that has an entry passing isSatisfied; names with no entry give
         * false.
         */
        public final boolean isResolved(String name) {
            FakeProperty p = fakes.get(name);
            if (p != null && p.isSatisfied()) return true;
            return false;
        }
        /**
         * Callers confirm with isResolved first, because an unsatisfied entry throws
         * NoSuchElementException. The result is the accessor that was added to the getter list
         * first.
         */
        public final String getResolvedName(String name) {
            FakeProperty p = fakes.get(name);
            if (!p.isSatisfied()) throw new NoSuchElementException();
            return p.getFirstGetterName();
        }
        public final int size() {
            return fakes.size();
        }
    }

    public FunctionType(String name, List<JsType> parameterTypes) {
        this.parameterTypes = parameterTypes;
        this.name = name;
    }

    /**
     * When a subclass returns true, putChild adds values beside existing ones and getChild may
     * merge several Scope values into a UnionType.
     */
    protected boolean isMultiValued() {
        return false;
    }

    public final void putChild(String key, JsType newType) {
        if (newType == null || key == null) return;
        JsType jsType = properties.getFirstProperty(key);
        boolean scopesHR = false;
        // When both the old and the new value are IndexScopes, their "//package" and "//class"
        // children decide whether the new value is dropped or must replace the old one.
        if (jsType != null && jsType instanceof IndexScope
                && newType instanceof IndexScope) {
            boolean mustBeClass;
            boolean canBePackage;
            boolean mustBePackage;
            boolean canBeClass;
            {
                IndexScope existingScope = (IndexScope) jsType;
                IndexScope newScope = (IndexScope) newType;
                mustBePackage = existingScope.getChild("//package") != null;
                canBePackage = newScope.getChild("//package") != null;                    
                mustBeClass = existingScope.getChild("//class") != null;
                canBeClass = newScope.getChild("//class") != null;
            }
            // The loop runs once, and each break ends the decision. If either side is neither
            // class nor package, or both share a kind, nothing special happens. An existing class
            // meeting a new package makes the call return with the new value dropped. The only
            // remaining case, an existing package-only scope meeting a class-only one, sets
            // scopesHR so the new value replaces the old one.
            while (true) {
                if (!(mustBeClass || mustBePackage) ||
                    !(canBeClass || canBePackage)) {
                    break;
                }
                if (mustBeClass && canBeClass || mustBePackage && canBePackage) {
                    break;
                }
                if (mustBeClass && canBePackage) {
                    return;
                }
                scopesHR = true;
                break;
            }
            // When both are marked as packages, the existing entry stays and the new value is
            // discarded, with no change to derived names.
            if (mustBePackage && canBePackage) {
                return;
            }
        }
        // Keys starting with "//" always take the replacing branch, so they keep a single value
        // even in multi-valued types.
        if (isMultiValued() && key != null && !key.startsWith("//") && !scopesHR) {
            properties.addProperty(key, newType);
        } else {
            properties.setProperty(key, newType);
        }
        // A real member now uses a name that was only derived, so the derived entry is dropped and
        // the key is not examined as an accessor. For example, after "getName" created "name",
        // putting "name" itself removes the derived entry.
        if (fakeProperties.hasFakeProperty(key)) {
            fakeProperties.removeFakeProperty(key);
            return;
        }
        // beginning is the prefix length, or -1 when there is no accessor prefix. The flag is true
        // for get and is and false for set. The length checks require at least one character after
        // the prefix.
        int beginning = -1;
        boolean isIsOrHas = false;
        if (key.length() > 3) {
            if (key.startsWith("get")) {
                beginning = 3;
                isIsOrHas = true;
            } else if (key.startsWith("set")) {
                beginning = 3;
                isIsOrHas = false;                    
            }
        }
        if (key.length() > 2) {
            if (key.startsWith("is")) {
                beginning = 2;
                isIsOrHas = true;
            }
        }
        // The character after the prefix must be upper case: "getName" yields "name", while
        // "getter" and "isolate" yield nothing. Introspector.decapitalize leaves "URL" from
        // "getURL" unchanged because its first two letters are capitals.
        if (beginning != -1 && Character.isUpperCase(key.charAt(beginning))) {
            String realPropName = Introspector.decapitalize(key.substring(beginning));
            // The accessor goes to the setter list when a real member already has the derived
            // name, or when its child list (arguments plus result) is too long: more than one
            // entry for get/is, more than two for set. For example, a get with no arguments has
            // one entry, and a set with one argument has two, so both are recorded through
            // addGetter.
            boolean alreadyDefined = properties.hasProperty(realPropName);
            if (!alreadyDefined && newType instanceof Scope) {
                int defArgs = ((Scope) newType).getChildList().size();
                alreadyDefined |= isIsOrHas && defArgs > 1
                        || !isIsOrHas && defArgs > 2;
            }
            if (alreadyDefined) {
                fakeProperties.addSetter(realPropName, key, isIsOrHas);
            } else {
                fakeProperties.addGetter(realPropName, key, isIsOrHas);
            }
        }
        return;
    }

    public final String getName() {
        return name;
    }

    public Iterable<String> childNames() {
        return new ConcatIterable<String>(
                properties.getPropertyNames(),
                fakeProperties.getCandidateNames());
    }

    /**
     * A resolved derived name maps to its accessor. get/is accessors yield each Scope value's
     * getReturnType(), which is the result for a FunctionType. set accessors yield the first
     * child-list entry, the first argument. Non-Scope values are skipped.
     */
    public Collection<JsType> lookupAll(String key) {
        // Example: with only "getName" stored as a FunctionType whose child list is [String],
        // lookupAll("name") returns [String]. The derived branches build a new list, while the
        // plain path returns the table's view for key.
        if (fakeProperties.isResolved(key)) {
            String realKey = fakeProperties.getResolvedName(key);
            Collection<JsType> allProperties = properties.getProperties(realKey);
            List<JsType> list = new ArrayList<JsType>();
            if (realKey.startsWith("g") || realKey.startsWith("i")) {
                // getter or bool
                for (JsType obj : allProperties) {
                    if (obj instanceof Scope) {
                        list.add(((Scope) obj).getReturnType());
                    }
                }
                return list;
            } else if (realKey.startsWith("s")) {
                // setter
                for (JsType obj : allProperties) {
                    if (obj instanceof Scope) {
                        Scope child = (Scope) obj;
                        if (child.getChildList().size() > 0) {
                            list.add(child.getChildList().get(0));
                        }
                    }
                }
                return list;
            }
        }
        return properties.getProperties(key);
    }
    
    @Deprecated
    public JsType getChild(String key) {
        // Derived names resolve through getFirstProperty, so only one stored accessor is used. A
        // getter value that is not a Scope is returned unchanged.
        if (fakeProperties.isResolved(key)) {
            String realKey = fakeProperties.getResolvedName(key);
            JsType o3 = properties.getFirstProperty(realKey);
            if (realKey.startsWith("g") || realKey.startsWith("i")) {                    
                // getter or bool
                if (o3 instanceof Scope) {
                    return ((Scope) o3).getReturnType();
                }
                return o3;
            } else if (realKey.startsWith("s") && o3 instanceof Scope) {
                // setter
                Scope jsScope = (Scope) o3;
                if (jsScope.getChildList().size() > 0) {
                    return jsScope.getChildList().get(0);
                }
            }
            return o3;
        }
        // For plain names, an empty result gives null. Several values that are all Scopes merge
        // into a UnionType only when isMultiValued is true; otherwise the hash-order first value
        // is returned.
        Collection<JsType> o2 = properties.getProperties(key);
        if (o2.size() == 0) return null;
        boolean onlyScopes = true;
        for (JsType type : o2) {
            if (!(type instanceof Scope)) 
                onlyScopes = false;
        }
        if (onlyScopes && o2.size() > 1 && isMultiValued())
            return UnionType.of(o2);                
        return o2.iterator().next();
    }
    
    public boolean isUnknown() {
        return checkUnknown(new HashSet<JsType>());
    }
    /**
     * accum holds the types already visited, so a revisited type answers false and cycles end. The
     * type is unknown when any argument or the result type is unknown. Members are not consulted,
     * and an empty list gives false.
     */
    public final boolean checkUnknown(Set<JsType> accum) {
        if (accum.contains(this)) return false;
        accum.add(this);
        for (JsType chi : parameterTypes) {
            if (chi.checkUnknown(accum)) return true;
        }
        return false;
    }
    public final JsType getReturnType() {
        // An empty list means there is no result type, so the method returns null; for [Number,
        // String] the result is String.
        if (parameterTypes.size() == 0) return null;
        return parameterTypes.get(parameterTypes.size() - 1);
    }

    public final List<JsType> getChildList() {
        return parameterTypes;
    }

    public final String toString() {
        return toTypeString(new ArrayList<JsType>());
    }
    
    @Deprecated
    public final String toTypeString(List<JsType> accum) {
        for (JsType type : accum) {
            if (type == this) {
                return "@cycle" + System.identityHashCode(this) + "@";
            }
        }
        // accum holds the types being printed, so only a real cycle gives the marker; what is
        // added below this point is taken off again before returning.
        int mark = accum.size();
        accum.add(this);
        StringBuilder buf = TextBuilders.newBuilder();
        // Example: NamedType entries [A, B, R] print "Function f [<A>,<B>-><R>].". A single entry
        // prints with no arrow, and null entries print as "null".
        buf.append("Function ").append(name).append(" [");
        for (int i = 0; i < parameterTypes.size(); i++) {
            buf.append(parameterTypes.get(i) == null ? null : parameterTypes.get(i).toTypeString(accum));
            if (i == parameterTypes.size() - 2) {
                buf.append("->");
            } else if (i < parameterTypes.size() - 2) {
                buf.append(",");
            }
        }
        buf.append("].");
        // Members follow as "1. `key`={type}", numbered from 1 with no separator. The derived
        // table is appended only when at least one real member exists.
        if (properties.propertyCount() > 0) {
            int count = 1;
            for (Map.Entry<String, JsType> entry : properties.asMultimap().entries()) {
                buf.append(count).append(". `").append(entry.getKey())
                        .append("`={").append(entry.getValue() == null? null : entry.getValue().toTypeString(accum)).append("}");
                ++count;
            }
            if (fakeProperties.size() > 0)
                buf.append("fakeprops:").append(fakeProperties);
        }
        accum.subList(mark, accum.size()).clear();
        return buf.toString();
    }

    /**
     * Adds every (name, type) pair whose name starts with the prefix, and an empty prefix matches
     * all names. Derived names come first, paired with the accessor's own stored types rather than
     * the result or argument types that lookupAll gives. Real names follow.
     */
    public void collectChildren(String string, List<Pair<String, JsType>> outChildren) {
        for (String name : fakeProperties.getCandidateNames()) {
            if (name.startsWith(string)) {
                Collection<JsType> coll = properties.getProperties(fakeProperties.getResolvedName(name));
                for (JsType type : coll) {
                    outChildren.add(new Pair<String, JsType>(name, type));
                }
            }
        }
        for (String name : properties.getPropertyNames()) {
            if (!name.startsWith(string)) continue;
            Collection<JsType> coll = properties.getProperties(name);
            for (JsType type : coll) {
                outChildren.add(new Pair<String, JsType>(name, type));
            }
        }
    }

    public boolean isCacheable() {
        return true;
    }

    /**
     * Stores fqn as a NamedType under "//fqn". "//" keys hold one value, so this replaces
     * any earlier entry; no member is deleted.
     */
    public final void putFqn(String fqn) {
        putChild("//fqn", new NamedType(fqn, (byte) 0));
    }
}
