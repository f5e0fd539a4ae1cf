/*
 * Describes the text/html editor type for the "html" and "htm" extensions, with the HTML kit and
 * token language. Constructing it also changes a global HTML version default. Each lookup request
 * returns a new list: the shared HTML service objects, then a default braces matcher factory, then
 * a parser factory for this MIME type.
 */
package com.torsalor.editor.standalone.html.api;

import com.torsalor.editor.standalone.html.Unlayer;
import com.torsalor.editor.standalone.spi.MimeRegistration;

import java.util.ArrayList;
import java.util.Arrays;

import org.netbeans.api.html.lexer.HTMLTokenId;
import org.netbeans.api.lexer.Language;
import org.netbeans.editor.BaseKit;
import org.netbeans.modules.html.editor.lib.api.HtmlVersion;
import org.netbeans.modules.csl.core.GsfParserFactory;
import org.netbeans.modules.html.editor.api.HtmlKit;
import org.netbeans.spi.editor.bracesmatching.BracesMatcher;
import org.netbeans.spi.editor.bracesmatching.BracesMatcherFactory;
import org.netbeans.spi.editor.bracesmatching.MatcherContext;
import org.netbeans.spi.editor.bracesmatching.support.BracesMatcherSupport;

public class HTMLMimeRegistration extends MimeRegistration {
    public static final String MIMETYPE = "text/html";

    public HTMLMimeRegistration() {
        super(MIMETYPE, new String[] {"html", "htm"});
        // This is a static field, so each construction sets the default version for the whole
        // process, not just for this registration.
        HtmlVersion.DEFAULT_VERSION_UNIT_TESTS_OVERRIDE = HtmlVersion.HTML41_TRANSATIONAL;        
    }
    
    @Override
    public BaseKit makeKit() {
        return new HtmlKit();
    }

    @Override
    public Language getLanguage() {
        return HTMLTokenId.language();
    }

    @Override
    public Iterable<?> getCustomMimeLookupObjects() {
        BracesMatcherFactory bracesMatcherFactory = new BracesMatcherFactory() {
            public BracesMatcher createMatcher(MatcherContext context) {
                // Both search bounds are -1, which means no limit.
                return BracesMatcherSupport.defaultMatcher(context, -1, -1);
            }
        };
      
        // Copied because the Arrays.asList view cannot grow.
        ArrayList<Object> result = new ArrayList<Object>(Arrays.asList(Unlayer.LAYER_INSTANCES));
        
        result.add(bracesMatcherFactory);
        result.add(gsfParserFactory(MIMETYPE));
        
        return result;
    }

}
