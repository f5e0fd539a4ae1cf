/*
 * Describes the text/css editor type for the "css" extension: an editor kit built on the
 * registration's MIME string, the CSS token language, and a new lookup list on each call that
 * joins the shared CSS service objects with a parser factory and a semantic highlighter factory.
 */
package com.torsalor.editor.standalone.css.api;

import com.torsalor.editor.standalone.css.Unlayer;
import com.torsalor.editor.standalone.spi.MimeRegistration;

import java.util.ArrayList;
import java.util.Arrays;

import org.netbeans.api.lexer.Language;
import org.netbeans.editor.BaseKit;
import org.netbeans.modules.csl.core.CslEditorKit;
import org.netbeans.modules.csl.core.GsfParserFactory;
import org.netbeans.modules.csl.editor.semantic.SemanticHighlighterFactory;
import org.netbeans.modules.css.lib.api.CssTokenId;

public class CSSMimeRegistration extends MimeRegistration {
    public static final String MIMETYPE = "text/css";
    
    public CSSMimeRegistration() {
        super(MIMETYPE, new String[] {"css"});
    }
    
    @Override
    public BaseKit makeKit() {
        return new CslEditorKit(getMIME());
    }

    @Override
    public Language getLanguage() {
        return CssTokenId.language();
    }

    @Override
    public Iterable<?> getCustomMimeLookupObjects() {
        // Copies into an ArrayList because the Arrays.asList view has a fixed size, so the add
        // calls below would throw on it.
        ArrayList<Object> result = new ArrayList<Object>(Arrays.asList(Unlayer.LAYER_INSTANCES));

        result.add(gsfParserFactory(MIMETYPE));
        result.add(new SemanticHighlighterFactory());
        
        return result;
    }
}
