/*
 * Holds the English display strings for the bookmark and breakpoint annotation types and for the
 * line separator cell, as public static fields read wherever they are shown.
 */
package com.torsalor.editor.standalone;

/**
 * Display strings of the annotation types and of the line separator status cell.
 */
public final class L10N {

  /**
   * Not final, so the display strings can be replaced at runtime.
   */
  public static String Bookmark = "Bookmark";

  public static String ToggleBookmark = "Toggle Bookmark";

  public static String Breakpoint = "Breakpoint";

  public static String BreakpointCurrentLine = "Current Line";

  /**
   * Each line separator kind has a short cell label followed by its longer tooltip.
   */
  public static String PC = "PC";

  public static String PCTooltip = "Line separator: CR LF (PC)";

  public static String CR = "CR";

  public static String CRTooltip = "Line separator: CR";

  public static String UNIX = "UNIX";

  public static String UNIXTooltip = "Line separator: LF (UNIX)";

  private L10N() {
  }
}
