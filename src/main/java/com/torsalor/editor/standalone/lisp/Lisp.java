/*
 * Small functional helpers: a singly linked Cons list whose links are fixed at construction and
 * which has a membership test, plus map, find and filter. These apply a Func through its fcall
 * method to arrays, collections and iterators. They keep input order and hold no state between
 * calls.
 */
package com.torsalor.editor.standalone.lisp;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class Lisp {

    @SuppressWarnings("unchecked")
    public static class Cons<T> {

        private T head;
        private Lisp.Cons<T> tail;

        public Cons(T head) {
            super();
            this.head = head;
            this.tail = null;
        }

        public Cons(T head, Lisp.Cons<T> tail) {
            super();
            this.head = head;
            this.tail = tail;
        }

        public T head() {
            return this.head;
        }

        public Lisp.Cons<T> tail() {
            return this.tail;
        }

        /**
         * Returns 0 only for the same reference, so the one-argument contains tests identity, not
         * equals; two equal but distinct strings do not match.
         */
        private static Comparator IDENTITY_COMPARATOR = new Comparator() {
            public final int compare(Object o1, Object o2) {
                return ((o1 == o2) ? 0 : -1);
            }
        };

        public boolean contains(T value) {
            return this.contains(value, IDENTITY_COMPARATOR);
        }

        /**
         * Walks from this cell through the tails until null, passing each head first and the
         * sought value second.
         */
        public boolean contains(T value, Comparator<T> comparator) {
            Cons<T> c = this;
            while (c != null) {
                if (comparator.compare(c.head(), value) == 0) {
                    return true;
                } else {
                    c = c.tail();
                }
            }
            return false;
        }

        @Override
        public final String toString() {
            // Recurses through the tail, so a two-cell list of a then b prints "a b null".
            return String.valueOf(this.head) + " " + String.valueOf(this.tail);
        }
    }

    public static <Out, In> Out[] map(In[] in, Func<In, Out> func) {
        // The array built here is an Object[], so its runtime type stays Object[] whatever Out is.
        Object[] out = (Object[]) new Object[in.length];
        for (int i = 0; i < in.length; i++) {
            out[i] = func.fcall(in[i]);
        }
        return (Out[]) out;
    }

    public static <Out, In> Collection<Out> map(Collection<In> container, Func<In, Out> func) {
        Collection<Out> result = new ArrayList<Out>(container.size());
        for (In el : container)
            result.add(func.fcall((In) el));
        return result;
    }

    /**
     * The returned iterator is lazy: func runs once per next call, never ahead of it, and remove
     * is passed on to the source iterator.
     */
    public static <Out, In> Iterator<Out> map(final Iterator<In> in, final Func<In, Out> func) {
        return new Iterator<Out>() {
            public final boolean hasNext() {
                return in.hasNext();
            };

            public final Out next() {
                return func.fcall(in.next());
            };

            public final void remove() {
                in.remove();
            };
        };
    }

    /**
     * Returns the first non-null result of func, not the element that produced it; empty input or
     * all-null results give null.
     */
    public static <Out, In> Out find(Collection<? extends In> container, Func<In, Out> func) {
        for (In el : container) {
            Out res = func.fcall((In) el);
            if (res != null)
                return res;
        }
        return null;
    }

    public static <Out, In> Out find(In[] container, Func<In, Out> func) {
        return find(Arrays.asList(container), func);
    }

    /**
     * Keeps the elements for which func returns true, in input order; func must not return null,
     * since the Boolean is unboxed.
     */
    public static <T> List<T> filter(Collection<T> container, Func<T, Boolean> func) {
        List<T> result = new ArrayList<T>();
        for (T el : container)
            if (func.fcall((T) el))
                result.add(el);
        return result;
    }
}
