/*
 * A code completion context that also lets completion code ask whether its task was cancelled.
 */
package com.torsalor.editor.standalone.javascript.impl;

import org.netbeans.modules.csl.api.CodeCompletionContext;

/**
 * A completion context that can report that its task was cancelled.
 */
public abstract class CancellableCompletionContext extends CodeCompletionContext {

	public abstract boolean isTaskCanceled();
}
