/*
 * A one-method interface; implementations such as Action supply fcall.
 */
package com.torsalor.editor.standalone.lisp;

/**
 * A function from In to Out, the argument of the functions in {@link Lisp}.
 */
public interface Func<In, Out> {
    Out fcall(In arg);
}
