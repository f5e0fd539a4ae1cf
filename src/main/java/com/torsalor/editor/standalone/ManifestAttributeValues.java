/*
 * Collects one main manifest attribute across the class path. Each call to iterator() scans the
 * manifests again, reads all of them into a list and returns an iterator over that list. Each
 * iteration therefore reflects the class loader in effect at the moment it starts.
 */
package com.torsalor.editor.standalone;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.jar.Manifest;

/**
 * The values of one main attribute over every META-INF/MANIFEST.MF of the context class loader,
 * in class path order.
 */
public class ManifestAttributeValues implements Iterable<String> {
    private final String attribute;
    private final boolean trim;

    /**
     * @param trim whether the values are trimmed and empty ones skipped
     */
    public ManifestAttributeValues(String attribute, boolean trim) {
        this.attribute = attribute;
        this.trim = trim;
    }

    public Iterator<String> iterator() {
        final List<String> values = new ArrayList<String>();
        try {
            // Uses the context loader of the thread that calls iterator(), not of the thread that
            // built this object.
            Enumeration<URL> manifests = Thread.currentThread().getContextClassLoader().getResources("META-INF/MANIFEST.MF");
            while (manifests.hasMoreElements()) {
                InputStream in = manifests.nextElement().openStream();
                try {
                    String value = new Manifest(in).getMainAttributes().getValue(attribute);
                    // With trim on, " a " gives "a" and "  " is skipped; with trim off, both are
                    // kept as written. A manifest without the attribute gives null and adds
                    // nothing.
                    if (value != null && trim)
                        value = value.trim();
                    if (value != null && !(trim && value.isEmpty()))
                        values.add(value);
                } finally {
                    // Closed in finally, so a manifest that fails to parse does not leave its
                    // stream open.
                    in.close();
                }
            }
        } catch (IOException e) {
            // iterator() cannot throw a checked exception, so a failure to read any manifest comes
            // out unchecked and no partial list is returned.
            throw new IllegalStateException(e);
        }
        return values.iterator();
    }
}
