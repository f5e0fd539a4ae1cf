/*
 * Supplies new empty StringBuilder instances through a static method.
 */
package com.torsalor.editor.standalone.javascript.impl.flow;

public class TextBuilders {
    public static java.lang.StringBuilder newBuilder() {
        return new java.lang.StringBuilder();
    }
}
