/*
 * Holds one replaceable reference to another type, which may be null. The static initializer
 * registers a TypeUnifier.BindingRecorder whose record stores the unifier's result into the given
 * wrapper through setWrapped; the registration takes place when this class is initialized. The
 * unknown check, equality and printing all look through to the wrapped value.
 */
package com.torsalor.editor.standalone.javascript.impl.symbols;

import com.torsalor.editor.standalone.javascript.impl.flow.TypeUnifier;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Wraps another type; the wrapped type may be replaced later.
 */
public class TypeWrapper implements JsType {
    static {
        TypeUnifier.BindingRecorder.setInstance(new TypeUnifier.BindingRecorder() {
            @Override
            public final void record(TypeWrapper wrapper, JsType result) {
                wrapper.setWrapped(result);
            }
        });
    }
    private JsType wrapped;

    public TypeWrapper(JsType wrapped) {
        this.wrapped = wrapped;
    }

    /**
     * The boolean argument of the two-argument form is ignored; both forms wrap a NamedType built
     * from the string.
     */
    public TypeWrapper(String fqn) {
        this(fqn, true);
    }
    
    public TypeWrapper(String typeName, boolean w) {
        this(new NamedType(typeName));
    }
    
    protected void setWrapped(JsType type) {
        wrapped = type;    
    }
    
    public JsType getWrapped() {
        return wrapped;
    }

    public boolean isUnknown() {
        return checkUnknown(new HashSet<JsType>());
    }

    /**
     * A null wrapped type counts as unknown. A wrapper met again in accum answers false, so cycles
     * end.
     */
    public boolean checkUnknown(Set<JsType> accum) {
        if (accum.contains(this)) return false;
        accum.add(this);
        if (wrapped != null) {
            return wrapped.checkUnknown(accum);
        }
        return true;
    }
    
   public final String toString() {
       return toTypeString(new ArrayList<JsType>());
   }
   /**
    * When either side wraps another TypeWrapper, that side is replaced by its inner wrapper and
    * the comparison repeats, peeling one level per call. Example: if A wraps B, B wraps X and C
    * wraps X, then A.equals(C) becomes B.equals(C) and then X.equals(X).
    */
   public boolean equals(Object o) {
       if (o == this) return true;
       if (o instanceof TypeWrapper) {
           TypeWrapper other = (TypeWrapper) o;
           TypeWrapper tw1 = null;
           if (getWrapped() instanceof TypeWrapper) {
               tw1 = (TypeWrapper) getWrapped();
           }
           TypeWrapper tw2 = null;
           if (other.getWrapped() instanceof TypeWrapper) {
               tw2 = (TypeWrapper) other.getWrapped();
           }
           if (tw1 != null || tw2 != null) {
               if (tw1 == null) tw1 = this;
               if (tw2 == null) tw2 = other;
               return tw1.equals(tw2);
           } else {
               if (getWrapped() == null)
                   return null == other.getWrapped();
               return getWrapped().equals(other.getWrapped());
           }       
       }
       return false;
   }
   @Deprecated
   public String toTypeString(List<JsType> accum) {
       for (JsType type : accum) {
           if (type == this) {
               return "@cycle" + System.identityHashCode(this) + "@";
           }
       }
       // As in FunctionType, only the types being printed stay in accum.
       int mark = accum.size();
       accum.add(this);
       // Prints the inner type in parentheses, for example "(<Foo>)" for a NamedType, or "(null)"
       // when nothing is wrapped.
       String result = "(" + (wrapped != null ? wrapped.toTypeString(accum) : String.valueOf(wrapped)) + ")";
       accum.subList(mark, accum.size()).clear();
       return result;
   }

}
