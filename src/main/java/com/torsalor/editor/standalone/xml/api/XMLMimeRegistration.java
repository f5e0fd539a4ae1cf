/*
 * Registers XML editing for the text/xml type and the xml extension: each call to makeKit returns
 * a new XMLKit, lexing uses the XML token language, and the MIME lookup receives the Unlayer
 * service instances.
 */
package com.torsalor.editor.standalone.xml.api;

import com.torsalor.editor.standalone.spi.MimeRegistration;
import com.torsalor.editor.standalone.xml.Unlayer;

import java.util.ArrayList;
import java.util.Arrays;

import org.netbeans.api.lexer.Language;
import org.netbeans.api.xml.lexer.XMLTokenId;
import org.netbeans.editor.BaseKit;
import org.netbeans.modules.xml.text.syntax.XMLKit;

public class XMLMimeRegistration extends MimeRegistration {
    public static final String MIMETYPE = "text/xml";

    public XMLMimeRegistration() {
        super(MIMETYPE, new String[] {"xml"});
    }

    @Override
    public BaseKit makeKit() {
        // A new kit on every call, so panes never share a kit instance.
        return new XMLKit();
    }

    @Override
    public Language getLanguage() {
        return XMLTokenId.language();
    }

    @Override
    public Iterable<?> getCustomMimeLookupObjects() {
        // A copy of the shared array; the service objects are the same instances on every call.
        return new ArrayList<Object>(Arrays.asList(Unlayer.LAYER_INSTANCES));
    }
}
