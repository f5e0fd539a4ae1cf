/*
 * Picks a file's MIME type: a "mimeType" attribute wins, then the type PaneFactory maps from the
 * extension, else text/plain. The extension lookup runs even when the attribute is set.
 */
package com.torsalor.editor.standalone;

import com.torsalor.editor.standalone.api.PaneFactory;

import org.openide.filesystems.FileObject;
import org.openide.filesystems.MIMEResolver;

public class StandaloneMIMEResolver extends MIMEResolver {

    public String findMIMEType(FileObject fo) {
        Object tempMime = fo.getAttribute("mimeType");
        // Any attribute value is turned into text with String.valueOf.
        String mime =tempMime == null ? null : String.valueOf(tempMime);
        String fromExt = PaneFactory.getDefault().detectMIMEByExtension(fo.getExt());
        if (mime !=null){
            return mime;
        }
        if (fromExt != null){
            return fromExt;
        }
        return "text/plain";

    }
}
