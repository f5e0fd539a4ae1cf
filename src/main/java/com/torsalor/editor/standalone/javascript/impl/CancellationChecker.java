/*
 * Reports whether the completion request behind a session was cancelled by asking its completion
 * context, when that context is a CancellableCompletionContext; any other context counts as not
 * cancelled.
 */
package com.torsalor.editor.standalone.javascript.impl;

import org.netbeans.modules.javascript.editing.JsCodeCompletion;

public class CancellationChecker {

  JsCodeCompletion.CompletionRequest request;

  public boolean isCancelled () {
    if (request.codeCompletionContext instanceof CancellableCompletionContext) { return ((CancellableCompletionContext)request.codeCompletionContext).isTaskCanceled (); }
    return false;
  }

  CancellationChecker (CompletionHelper helper, JsCodeCompletion.CompletionRequest query) {
    this.request = query;
  }

  @SuppressWarnings ("unused")
  private CancellationChecker () {}
}
