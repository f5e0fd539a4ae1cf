/*
 * Type contract; the accumulator variants let implementations stop on self-referencing types.
 */
package com.torsalor.editor.standalone.javascript.impl.symbols;

import java.util.List;
import java.util.Set;

public interface JsType {
    boolean isUnknown();
    boolean checkUnknown(Set<JsType> accum);
    String toTypeString(List<JsType> accum);
}
