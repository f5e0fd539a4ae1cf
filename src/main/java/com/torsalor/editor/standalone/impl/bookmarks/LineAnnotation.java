/*
 * An annotation whose position is kept in two plain fields, offset and line, which the updater
 * rewrites after edits; the getters return these fields rather than the values given to the
 * superclass.
 */
package com.torsalor.editor.standalone.impl.bookmarks;

import org.netbeans.editor.AnnotationDesc;

/**
 * A line annotation of the given type; {@link LineAnnotationUpdater} keeps its offset and line
 * current after edits.
 */
class LineAnnotation extends AnnotationDesc {
    private final String type;
    private final String tip;
    /**
     * Package-private and mutable so LineAnnotationUpdater can move it; the offset given to the
     * superclass does not change with it.
     */
    int offset;
    int line;

    LineAnnotation(String type, int offset, int line, String tip) {
        super(offset, -1);
        this.type = type;
        this.offset = offset;
        this.line = line;
        this.tip = tip;
    }

    public String getAnnotationType() {
        return type;
    }

    public String getShortDescription() {
        return tip;
    }

    public int getOffset() {
        return offset;
    }

    public int getLine() {
        return line;
    }
}
