// Stand-in for the CSL language registration of text/javascript in NetBeans' old javascript.editing module
// (served by no registry). The layer entry CslPlugins/text/javascript/language.instance names this class, so
// that LanguageRegistry, and through it CslEditorKit, GsfParserFactory, GsfCompletionProvider and
// EmbeddingIndexerFactoryImpl, reach the JavaScript lexer, parser and completion handler.
package org.netbeans.modules.javascript.editing;

import org.netbeans.api.lexer.Language;
import org.netbeans.modules.csl.api.CodeCompletionHandler;
import org.netbeans.modules.csl.spi.DefaultLanguageConfig;
import org.netbeans.modules.javascript.editing.lexer.JsTokenId;
import org.netbeans.modules.parsing.spi.Parser;
import org.netbeans.modules.parsing.spi.indexing.EmbeddingIndexerFactory;

public class JsLanguage extends DefaultLanguageConfig {

    @Override
    public Language getLexerLanguage() {
        return JsTokenId.language();
    }

    @Override
    public String getDisplayName() {
        return "JavaScript";
    }

    @Override
    public String getPreferredExtension() {
        return "js";
    }

    @Override
    public String getLineCommentPrefix() {
        return "//";
    }

    @Override
    public Parser getParser() {
        return new JsParser();
    }

    @Override
    public CodeCompletionHandler getCompletionHandler() {
        return new JsCodeCompletion();
    }

    @Override
    public EmbeddingIndexerFactory getIndexerFactory() {
        return new JsIndexer.Factory();
    }
}
