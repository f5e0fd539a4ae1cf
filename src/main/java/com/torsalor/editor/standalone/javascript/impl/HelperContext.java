/*
 * Adapts a CompletionSession and its CompletionHelper to the CompletionContext callbacks that a
 * NodeMatcher uses while resolving types. Most methods forward to the session: completion items,
 * error highlights, caret offset, error count, new variable names and the parse result's sanitized
 * contents. The index cache comes from the helper, which keeps it across sessions. isDotEdited and
 * isAfterOpenParen inspect how the parser sanitized the source.
 */
package com.torsalor.editor.standalone.javascript.impl;

import com.torsalor.editor.standalone.javascript.impl.symbols.JsType;

import javax.swing.text.BadLocationException;

import org.netbeans.editor.BaseDocument;
import org.netbeans.modules.javascript.editing.JsParser.Sanitize;

/**
 * {@link NodeMatcher} callback implementation.
 */
final class HelperContext extends CompletionContext {

  private CompletionSession session;

  private CompletionHelper helper;

  /**
   * @param h the parent helper
   * @param session the completion session
   */
  HelperContext (CompletionHelper h, CompletionSession session) {
    this.helper = h;
    this.session = session;
  }

  @Override
  public final String findNearestErrorMessage (int startOffset, int endOffset) {
    return this.session.findNearestErrorMessage (startOffset, endOffset);
  }

  @Override
  public final JsIndexCache getIndexCache () {
    return this.helper.getIndexCache ();
  }

  @Override
  public final BaseDocument getDocument () {
    return this.session.getDocument ();
  }

  @Override
  public final void addCompletion (JsType type, String name) {
    this.session.addItem (type, name);
  }
  @Override
  public final void addCompletionFlagged (JsType type, String name, boolean flag) {
    this.session.addItemWithFlag (type, name, flag);
  }

  @Override
  public final void addError (int from, int to, String message) {
    this.session.addErrorHighlight (from, to, message);
  }

  @Override
  public final boolean isDotEdited () {
    if (session.getParseResult ().getSanitized () == Sanitize.EDITED_DOT) return true;
    return false;
  }

  @Override
  public final boolean isAfterOpenParen (int offset) {
    // cpos is the end of the sanitized range; only offsets from cpos to 10 characters past it are
    // considered, and only when the parser edited a dot.
    int cpos = this.session.getParseResult ().getSanitizedRange ().getEnd ();
    if (!isDotEdited () || offset - cpos > 10 || offset - cpos < 0) return false;
    else if (offset != cpos) {
      try {
        String str = this.session.getDocument ().getText (new int [] {cpos, offset}).trim ();
        if (str.length () == 0 && "(".equals (this.session.getParseResult ().getSanitizedContents ())) { return true; }
      } catch (BadLocationException e) {
        return false;
      }
    }
    else if (this.session.getParseResult ().getSanitizedRange ().getEnd () == offset &&
        "(".equals (this.session.getParseResult ().getSanitizedContents ())) { return true; }
    return false;
  }

  @Override
  public final String getSanitizedContents () {
    return this.session.getParseResult ().getSanitizedContents ();
  }

  @Override
  public final String newVariableName () {
    return this.session.newVariableName ();
  }

  @Override
  public final Integer getErrorCount () {
    return this.session.getErrorCount ();
  }

  @Override
  public final int getCaretOffset () {
    return this.session.getCaretOffset ();
  }
}
