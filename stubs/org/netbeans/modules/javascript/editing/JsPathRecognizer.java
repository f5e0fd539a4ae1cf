// Stand-in for the path recognizer of NetBeans' old javascript.editing module (served by no registry): tells
// the parsing API that the roots of the "JavascriptBootClassPath" are JavaScript libraries, so that
// RepositoryUpdater indexes them with the text/javascript indexer (JsIndexer). Registered in
// META-INF/services/org.netbeans.modules.parsing.spi.indexing.PathRecognizer.
package org.netbeans.modules.javascript.editing;

import java.util.Collections;
import java.util.Set;

import org.netbeans.modules.parsing.spi.indexing.PathRecognizer;

public class JsPathRecognizer extends PathRecognizer {

    @Override
    public Set<String> getSourcePathIds() {
        return Collections.emptySet();
    }

    @Override
    public Set<String> getLibraryPathIds() {
        return Collections.singleton(JsIndex.CLASS_PATH_ID);
    }

    @Override
    public Set<String> getBinaryLibraryPathIds() {
        return Collections.emptySet();
    }

    @Override
    public Set<String> getMimeTypes() {
        return Collections.singleton("text/javascript");
    }
}
