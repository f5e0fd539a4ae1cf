// Stand-in for org.netbeans.modules.javascript.editing.IndexedPackage (NetBeans' old javascript.editing module,
// served by no registry): a package (a qualifying prefix such as java.lang) in the JavaScript index.
package org.netbeans.modules.javascript.editing;

import org.netbeans.modules.csl.api.ElementKind;

public class IndexedPackage extends IndexedElement {

    IndexedPackage(String fqn) {
        super(fqn, ElementKind.PACKAGE);
    }
}
