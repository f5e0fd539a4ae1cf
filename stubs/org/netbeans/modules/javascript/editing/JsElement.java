// Stand-in for org.netbeans.modules.javascript.editing.JsElement (NetBeans' old javascript.editing module,
// served by no registry): the base of JavaScript element handles.
package org.netbeans.modules.javascript.editing;

import java.util.Collections;
import java.util.Set;

import org.netbeans.modules.csl.api.ElementHandle;
import org.netbeans.modules.csl.api.Modifier;
import org.netbeans.modules.csl.api.OffsetRange;
import org.netbeans.modules.csl.spi.ParserResult;
import org.openide.filesystems.FileObject;

public abstract class JsElement implements ElementHandle {

    /** The qualified name; by default the plain name. */
    public String getFqn() {
        return getName();
    }

    @Override
    public FileObject getFileObject() {
        return null;
    }

    @Override
    public String getMimeType() {
        return "text/javascript";
    }

    /** The qualified name of the owner: the fqn without its last segment. */
    @Override
    public String getIn() {
        String fqn = getFqn();
        int dot = fqn == null ? -1 : fqn.lastIndexOf('.');
        return dot < 0 ? null : fqn.substring(0, dot);
    }

    @Override
    public Set<Modifier> getModifiers() {
        return Collections.emptySet();
    }

    @Override
    public boolean signatureEquals(ElementHandle handle) {
        return handle instanceof JsElement && handle.getKind() == getKind()
                && String.valueOf(getFqn()).equals(((JsElement) handle).getFqn());
    }

    @Override
    public OffsetRange getOffsetRange(ParserResult result) {
        return OffsetRange.NONE;
    }
}
