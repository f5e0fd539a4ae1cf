/*
 * Stores the MIME path given to its constructor in a final field; it has no other state.
 */
package com.torsalor.editor.standalone.mime;

import org.netbeans.api.editor.mimelookup.MimePath;

/**
 * Marks the Lookup of a MIME type that PaneFactory does not support; its settings come from the
 * other MimeDataProviders.
 */
class k {
    final MimePath mimePath;

    k(MimePath mimePath) {
        this.mimePath = mimePath;
    }
}
