/*
 * Adapts a side-effect callback to Func: fcall runs call and always returns null.
 */
package com.torsalor.editor.standalone.lisp;

/**
 * A {@link Func} run for its effect only.
 */
public abstract class Action<In> implements Func<In, Object> {
    public abstract void call(In arg);

    @Override
    public final Object fcall(In arg) {
        call(arg);
        return null;
    }
}
