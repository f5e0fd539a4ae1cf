/*
 * Answers lexer language lookups by MIME type through LanguageFinder, calling
 * PaneFactory.getDefault() first so the default factory exists before the search; it never offers
 * embedded languages, returning null for every token.
 */
package com.torsalor.editor.standalone;

import com.torsalor.editor.standalone.api.PaneFactory;

import org.netbeans.api.lexer.InputAttributes;
import org.netbeans.api.lexer.Language;
import org.netbeans.api.lexer.LanguagePath;
import org.netbeans.api.lexer.Token;
import org.netbeans.spi.lexer.LanguageEmbedding;
import org.netbeans.spi.lexer.LanguageProvider;

public class StandaloneLanguageProvider extends LanguageProvider{

    public Language<?> findLanguage(String mime) {
        PaneFactory.getDefault();
        return LanguageFinder.instance.find(mime);
    }

    public LanguageEmbedding<?> findLanguageEmbedding(Token<?> token, LanguagePath path, InputAttributes inputattributes) {
        return null;
    }
}
