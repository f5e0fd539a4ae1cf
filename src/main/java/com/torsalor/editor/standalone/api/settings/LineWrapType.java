/*
 * Enumerates line wrap modes, each with a short string form that toString returns and
 * valueFromString parses back.
 */
package com.torsalor.editor.standalone.api.settings;

/**
 * Represents possible line wrap options 
 */
public enum LineWrapType {
    NONE("none"),
    AFTER_WORDS("words"),
    ANYWHERE("chars");

    private final String value;

    private LineWrapType(String value) {
        this.value = value;
    }

    @Override
    public final String toString() {
        return value;
    }

    /**
     * Null or unmatched input gives null; for example "words" gives AFTER_WORDS, but "Words" gives
     * null.
     */
    public static LineWrapType valueFromString(String str) {
        if(str != null)
            for(LineWrapType lwt: values())
                if(lwt.value.equals(str))
                    return lwt;
        return null;
    }   
}
