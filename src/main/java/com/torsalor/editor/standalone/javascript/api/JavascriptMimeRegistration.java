/*
 * Registers the JavaScript editor for the text/javascript MIME type and the js extension,
 * supplying a CSL editor kit, the JsTokenId lexer language and the lookup objects the editor
 * needs. The lookup list combines the shared JsEditorProviders entries with brace matching, a
 * custom highlight layer, and parser, indexer, semantic and mark-occurrences factories. The nested
 * Highlighter keeps one OffsetsBag per document, stored as a document property. The highlight
 * layer paints that bag, and CompletionHelper clears it before each type resolution.
 */
package com.torsalor.editor.standalone.javascript.api;

import com.torsalor.editor.standalone.javascript.impl.JsEditorProviders;
import com.torsalor.editor.standalone.spi.MimeRegistration;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.Document;

import org.netbeans.api.lexer.Language;
import org.netbeans.editor.BaseKit;
import org.netbeans.modules.csl.core.CslEditorKit;
import org.netbeans.modules.csl.core.EmbeddingIndexerFactoryImpl;
import org.netbeans.modules.csl.core.GsfParserFactory;
import org.netbeans.modules.csl.editor.semantic.MarkOccurrencesHighlighterFactory;
import org.netbeans.modules.csl.editor.semantic.SemanticHighlighterFactory;
import org.netbeans.modules.javascript.editing.lexer.JsTokenId;
import org.netbeans.spi.editor.bracesmatching.BracesMatcher;
import org.netbeans.spi.editor.bracesmatching.BracesMatcherFactory;
import org.netbeans.spi.editor.bracesmatching.MatcherContext;
import org.netbeans.spi.editor.bracesmatching.support.BracesMatcherSupport;
import org.netbeans.spi.editor.highlighting.HighlightsLayer;
import org.netbeans.spi.editor.highlighting.HighlightsLayerFactory;
import org.netbeans.spi.editor.highlighting.ZOrder;
import org.netbeans.spi.editor.highlighting.support.OffsetsBag;

public class JavascriptMimeRegistration extends MimeRegistration {

  public static final String MIMETYPE = "text/javascript";

  public JavascriptMimeRegistration () {
    super (MIMETYPE, new String[] {"js"});
  }

  @Override
  public BaseKit makeKit () {
    return new CslEditorKit (getMIME ());
  }

  @Override
  public Language getLanguage () {
    return JsTokenId.language ();
  }

  @SuppressWarnings ("rawtypes")
  @Override
  public Iterable<?> getCustomMimeLookupObjects () {

    // Passing -1 for both bounds lets the default matcher search toward the document start and end
    // without a limit.
    final BracesMatcherFactory factory = new BracesMatcherFactory () {
      public BracesMatcher createMatcher (MatcherContext context) {
        return BracesMatcherSupport.defaultMatcher (context, -1, -1);
      }
    };
    // The providers are copied into an ArrayList because Arrays.asList returns a fixed-size list
    // whose add would throw.
    List<Object> list = new ArrayList<Object> (Arrays.asList (JsEditorProviders.PROVIDERS));
    list.add (factory);
    list.add (new HighlightsLayerFactory () {
      public HighlightsLayer [] createLayers (Context context) {
        // The layer sits at position 50 of the caret rack z-order and is not fixed-size. It shows
        // the document's shared bag, so every view of one document paints the same highlights.
        return new HighlightsLayer[] {HighlightsLayer.create (Highlighter.class.getName (),
                                                              ZOrder.CARET_RACK.forPosition (50), false,
                                                              Highlighter.getHighlightsBag (context.getDocument ()))};
      }
    });
    list.add (gsfParserFactory (MIMETYPE));
    list.add (EmbeddingIndexerFactoryImpl.create (registrationFile (MIMETYPE)));
    list.add (new SemanticHighlighterFactory ());
    list.add (new MarkOccurrencesHighlighterFactory ());
    return list;
  }

  public static class Highlighter {

    /**
     * Creates the bag lazily on first request and stores it under the Highlighter class key. Later
     * calls for the same document therefore return the same instance, and the document listener is
     * added only once.
     */
    public static OffsetsBag getHighlightsBag (Document doc) {
      OffsetsBag hBag = (OffsetsBag)doc.getProperty (Highlighter.class);
      if (hBag == null) {
        doc.putProperty (Highlighter.class, hBag = new OffsetsBag (doc, false));

        final OffsetsBag bag = hBag;
        // On each insert or removal, asks the bag to remove highlights over an empty range at the
        // edit offset, without clipping; attribute-only changes are ignored.
        DocumentListener dl = new DocumentListener () {
          @Override
          public void insertUpdate (DocumentEvent e) {
            bag.removeHighlights (e.getOffset (), e.getOffset (), false);
          }

          @Override
          public void removeUpdate (DocumentEvent e) {
            bag.removeHighlights (e.getOffset (), e.getOffset (), false);
          }

          @Override
          public void changedUpdate (DocumentEvent e) {}
        };
        doc.addDocumentListener (dl);
      }
      return hBag;
    }
  }
}
