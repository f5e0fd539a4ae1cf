/*
 * Holds only a MIME path, which the constructor stores and the package-private field exposes.
 */
package com.torsalor.editor.standalone.mime;

import org.netbeans.api.editor.mimelookup.MimePath;

/**
 * Marks the Lookup of a MIME type that PaneFactory does not support; its settings come from the
 * other MimeDataProviders.
 */
class a {
    final MimePath mimePath;

    a(MimePath mimePath) {
        this.mimePath = mimePath;
    }
}
