/*
 * Registers the Java MIME type for the standalone editor, supplying the NetBeans Java kit, the
 * Java token language and Unlayer's service objects for the MIME lookup.
 */
package com.torsalor.editor.standalone.java.api;

import com.torsalor.editor.standalone.java.impl.Unlayer;
import com.torsalor.editor.standalone.spi.MimeRegistration;

import java.util.ArrayList;
import java.util.Arrays;

import org.netbeans.api.java.lexer.JavaTokenId;
import org.netbeans.api.lexer.Language;
import org.netbeans.editor.BaseKit;
import org.netbeans.modules.editor.java.JavaKit;

public class JavaMimeRegistration extends MimeRegistration {

    public JavaMimeRegistration() {
        super("text/x-java", new String[]{"java"});
    }

    @Override
    public BaseKit makeKit() {
        return new JavaKit();
    }

    @Override
    public Language getLanguage() {
        return JavaTokenId.language();
    }

    @Override
    public Iterable<?> getCustomMimeLookupObjects() {
        // Returns a fresh list on each call, but its entries are the same shared objects from the
        // static array.
        return new ArrayList<>(Arrays.asList(Unlayer.LAYER_INSTANCES));
    }

}
