/*
 * Holds display strings for type information: the unknown-type text, a question mark, and labels
 * for functions, lambdas and object literals; the fields are public and mutable.
 */
package com.torsalor.editor.standalone.javascript.impl;

/**
 * Display strings used for type information.
 */
public final class L10N {

  public static String QuestionMark = "?";

  public static String UNKNOWN_REPRESENTATION = "null";

  public static String TypeInfoFunction = ": Function";
  public static String TypeInfoObjectLiteral = ": Object";
  public static String TypeInfoFunctionLambda = "Function";
}
