/*
 * Runs JavaScript code completion. complete turns the request into a CompletionSession, and
 * runCompletion wires a TrailingDotHandler matcher to a HelperContext callback object and
 * refreshes the index cache. It then resolves types over the AST into a SymbolScope tree. Without
 * an AST, parser diagnostics become error highlights and completion falls back to a path lookup at
 * the caret. Otherwise resolution may run a second time for escaped scopes, the final scope is
 * kept in lastResult for JavascriptTypeInformation, and collected items become proposals through
 * CompletionBuilder.
 */
package com.torsalor.editor.standalone.javascript.impl;

import com.torsalor.editor.standalone.javascript.api.JavascriptMimeRegistration;
import com.torsalor.editor.standalone.javascript.impl.flow.SymbolScope;
import com.torsalor.editor.standalone.javascript.impl.symbols.JsType;
import com.torsalor.editor.standalone.lisp.Pair;

import java.util.ArrayList;
import java.util.List;

import org.mozilla.nb.javascript.Node;
import org.netbeans.api.lexer.TokenHierarchy;
import org.netbeans.api.lexer.TokenSequence;
import org.netbeans.editor.BaseDocument;
import org.netbeans.modules.csl.api.CodeCompletionHandler;
import org.netbeans.modules.csl.api.CompletionProposal;
import org.netbeans.modules.csl.api.Error;
import org.netbeans.modules.csl.api.Severity;
import org.netbeans.modules.javascript.editing.JsCodeCompletion.CompletionRequest;
import org.netbeans.modules.javascript.editing.JsIndex;
import org.netbeans.modules.javascript.editing.JsParseResult;
import org.netbeans.modules.javascript.editing.lexer.JsTokenId;

public class CompletionHelper implements org.netbeans.modules.javascript.editing.JsCodeCompletion.JsCompletionHelper {

  /**
   * Looks up the type and name path at the caret within the resolved scope tree and adds it as a
   * completion item; a null pair adds nothing.
   */
  private static void applyCompletion (SymbolScope result, CompletionSession session) {
    Pair itemInfo = PathIndexer.findPathAt (result, session.getParseResult (),
                                            session.getDocument (), session.getCaretOffset ());
    if (itemInfo != null) session.addItem ((JsType)itemInfo.getLeft (), (String)itemInfo.getRight ());
  }

  public static final String COMPLETION_CONTEXT = "vincaed.completion.context";

  public static final String COMPLETION_NO_ERROR_TOOLTIPS = "vincaed.no.error.tooltips";

  public static final String COMPLETION_NO_ERROR_HIGHLIGHTING = "vincaed.no.error.highlighting";

  /**
   * Nodes queued by the TrailingDotHandler; one list is reused by every run and cleared before
   * resolution starts.
   */
  private List<Node> pending = new ArrayList<Node> ();

  public final JsIndexCache getIndexCache () {
    return indexCache;
  }

  private final JsIndexCache indexCache = new JsIndexCache ();

  /**
   * Scope tree of the latest run that got past resolution. JavascriptTypeInformation reads it. It
   * keeps its previous value when a run is cancelled, throws, has no AST, or is disabled.
   */
  public SymbolScope lastResult;

  @Override
  public HelperStatus complete (List<CompletionProposal> proposals, CompletionRequest request) {
    // Documentation queries get no proposals from this helper.
    if (request.queryType.equals (CodeCompletionHandler.QueryType.DOCUMENTATION)) return HelperStatus.COMPLETED_NONE;
    JsParseResult result = request.result;
    BaseDocument doc = request.doc;
    int astOffset = request.astOffset;
    int lexOffset = request.anchor;
    final JsIndex index = request.index;
    CompletionSession session = new CompletionSession (result, doc, astOffset, lexOffset, index,
                                                 indexCache, new CancellationChecker (this, request));
    return runCompletion (proposals, request.root, session);
  }

  private HelperStatus runCompletion (List<CompletionProposal> completions, Node root,
                                      CompletionSession session) {
    CompletionContext callbacks;
    // The matcher and its callback context are built for each run, and the context gets the
    // matcher set back on it, so the two refer to each other.
    NodeMatcher typer = new TrailingDotHandler (pending, session, callbacks = new HelperContext (this, session));
    callbacks.setMatcher (typer);
    pending.clear ();

    // Refreshed first so that index lookups during this run use the request's index, with the
    // cache reset when the folders or the focused editor changed.
    indexCache.update (session.getIndex ());
    indexCache.getFocusedComponent ().getDocument ();

    // A document whose vincaed.completion.disable property is TRUE gets no proposals, before any
    // resolution work is done.
    if (session.getDocument () != null && Boolean.TRUE.equals (session.getDocument ().getProperty ("vincaed.completion.disable"))) return HelperStatus.COMPLETED_NONE;

    // Without an AST, parser errors are drawn as highlights and completion relies only on the path
    // found at the caret.
    if (root == null) {
      if (session.getParseResult () != null) {
        boolean hasError = false;
        if (session.getParseResult () != null) {for (Error e : session.getParseResult ().getDiagnostics ()) {
          if (e.getSeverity () == Severity.ERROR) {
            hasError = true;
            break;
          }
        }}
        if (hasError) {
          int docLen = session.getDocument ().getLength ();
          for (Error e : session.getParseResult ().getDiagnostics ()) {
            int start = e.getStartPosition ();
            int finish = e.getEndPosition ();
            // A zero-length error is widened to one character so its highlight is visible: forward
            // when another character follows, else backward. For example, 10..10 in a 50-character
            // document becomes 10..11, and 49..49 becomes 48..49.
            if (start == finish) {
              if (finish + 1 < docLen) finish++;
              else if (start > 0) start--;
            }
            session.addErrorHighlight (start, finish,
                                       e.getDisplayName () != null ? "Parser error: " + e.getDisplayName ()
                                           : "Parser error.");
          }
          session.flushErrors ();
        }
      }
      SymbolScope result = session.buildResult ();
      applyCompletion (result, session);

      // Passes false where the AST path passes hasMultipleItems.
      new CompletionBuilder (session.getEndOffset ()).collectProposals (completions, false, session.getItems ());
      return HelperStatus.COMPLETED_ALL;
    }

    SymbolScope result = session.buildResult ();
    try {
      // Clears highlights left by the previous run before new errors are gathered.
      JavascriptMimeRegistration.Highlighter.getHighlightsBag (session.getDocument ()).clear ();
      session.fillContext (result);
      // The scope level follows the session's error count, which the escape pass raises by one.
      result.setLevel (session.getErrorCount ());
      typer.resolveType (root, result);
      // interruptible/cancellable resolution
      if (session.getCancellationChecker ().isCancelled ()) { return HelperStatus.COMPLETED_ALL; }
      // re-try resolution for escaped scopes
      boolean escape = !Boolean.TRUE.equals (session.getDocument ().getProperty ("vincaed.one.iteration"));
      // The second pass runs only when the document does not set vincaed.one.iteration to TRUE and
      // the resolved scope reports itself escaped.
      if (escape) escape = result.isEscaped ();
      // Second pass: raises the count by one, discards first-pass errors and items, and resolves
      // again. First-pass items are restored when isEmpty reports the second pass empty.
      if (escape) {
        session.incrementErrorCount ();
        session.clearErrors ();
        TypeCandidates cc = session.getItems ();
        session.reset ();
        result.setLevel (session.getErrorCount ());
        typer.resolveType (root, result);
        if (cc != null && session.isEmpty () && cc.size () > 0) session.setItems (cc);
      }
      session.flushErrors ();
      lastResult = result;
      // recalculate completion based on the final resolution outcome
      applyCompletion (result, session);

      // Fallback when nothing was found: if the caret sits inside whitespace or between
      // separators, the top-level scope's type is offered.
      if (completions.size () == 0 && session.isEmpty ()) {
        boolean whitespace = false;
        TokenHierarchy<?> tokens;
        BaseDocument doc = session.getDocument ();
        int offset = session.getCaretOffset ();
        if ((tokens = TokenHierarchy.get (doc)) != null) {
          TokenSequence<?> sequence;
          if ((sequence = tokens.tokenSequence ()) != null) {
            // After move, moveNext lands on the token that contains the offset.
            sequence.move (offset);
            if (sequence.moveNext ()) {
              if (sequence.token ().id () == JsTokenId.WHITESPACE) {
                int b = sequence.token ().offset (tokens);
                int s = sequence.token ().length ();
                // Only a position strictly inside a whitespace token counts; for a token at 10 of
                // length 4, offsets 11 to 13 qualify, but 10 and 14 do not.
                if (b < offset && offset < b + s) whitespace = true;
              }
              // Re-positioned so that movePrevious yields the token before the offset's token and
              // the following moveNext yields the offset's token; at a token boundary these are
              // the tokens left and right of the caret.
              sequence.move (offset);
            }
            boolean splitL = false, splitR = false;
            if (sequence.movePrevious ()) {
              JsTokenId id = (JsTokenId)sequence.token ().id ();
              splitL = (id == JsTokenId.WHITESPACE ||
                  id == JsTokenId.EOL || id == JsTokenId.NONUNARY_OP ||
                  id == JsTokenId.SEMI || id == JsTokenId.LPAREN);
            }
            else splitL = true;
            if (sequence.moveNext ()) {
              JsTokenId id = (JsTokenId)sequence.token ().id ();
              splitR = (id == JsTokenId.WHITESPACE ||
                  id == JsTokenId.EOL || id == JsTokenId.NONUNARY_OP ||
                  id == JsTokenId.SEMI || id == JsTokenId.RPAREN);
            }
            else splitR = true;
            // For example, with ';' on the left and whitespace on the right, both sides split and
            // the top-level fallback applies.
            whitespace = (whitespace || (splitL && splitR));
          }
        }
        if (whitespace) {
          // toplevel
          SymbolScope context = result.findInnermost (session.getCaretOffset ());
          // When the caret lies in no child scope, the root's first child is used instead if one
          // exists.
          if (context == result && context.getChildren ().size () > 0) context = context.getChildren ().get (0);
          // Resolves the empty module path in that scope and offers the resulting type under an
          // empty name.
          session.addItem ((JsType)context.resolveModule ("", true).getLeft (), "");
        }
      }
      new CompletionBuilder (session.getEndOffset ()).collectProposals (completions, session.hasMultipleItems (),
                                                                        session.getItems ());
      if (completions.size () == 0) session.highlightSanitizedRange ();
    } catch (Throwable t) {
      // failures during resolution leave the completion list as it is
    }
    // Every run past the disable check reports COMPLETED_ALL, including cancelled runs and runs
    // that threw.
    return HelperStatus.COMPLETED_ALL;
  }
}
