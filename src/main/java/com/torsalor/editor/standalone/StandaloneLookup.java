/*
 * Builds the application's default Lookup from the service registrations on the class path plus
 * the context class loader itself, and can later add a Repository to it.
 */
package com.torsalor.editor.standalone;

import org.openide.filesystems.Repository;
import org.openide.util.Lookup;
import org.openide.util.lookup.Lookups;
import org.openide.util.lookup.ProxyLookup;

/**
 * The default Lookup installed by Bootstrap: the META-INF/services registrations of the class path.
 */
public class StandaloneLookup extends ProxyLookup {
    /**
     * Captured once at construction; both setLookups calls use this loader, not whatever context
     * loader is current when they run.
     */
    private final ClassLoader loader = Thread.currentThread().getContextClassLoader();

    public StandaloneLookup() {
        // The loader is also registered as an object, so a lookup of ClassLoader returns it.
        setLookups(Lookups.metaInfServices(loader), Lookups.singleton(loader));
    }

    /**
     * Called once, after this lookup became the default one: adds a Repository when no service
     * registration supplies one.
     */
    public void ensureRepository() {
        if (lookup(Repository.class) == null) {
            // setLookups replaces the whole delegate list, so the first two lookups are passed
            // again, with the Repository added last.
            setLookups(Lookups.metaInfServices(loader), Lookups.singleton(loader), Lookups.singleton(Repository.getDefault()));
        }
    }
}
