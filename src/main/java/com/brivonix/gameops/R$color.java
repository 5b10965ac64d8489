/*
 * Int constants naming the library's colors, one per name; the private constructor keeps other
 * code from creating instances. Values rise by one in name order, e.g. gameops_chrome is
 * 2131099841 and gameops_chrome_icon is 2131099842.
 */
package com.brivonix.gameops;

public final class R$color {
  /**
   * These are compile-time constants, so they are copied into any class that reads them, and a
   * changed value reaches those classes only when they are recompiled.
   */
  public static final int gameops_chrome = 2131099841;

  public static final int gameops_chrome_icon = 2131099842;

  public static final int gameops_empty_icon = 2131099843;

  public static final int gameops_outline = 2131099844;

  public static final int gameops_page_content = 2131099845;

  public static final int gameops_pressed_dark = 2131099846;

  public static final int gameops_pressed_white = 2131099847;

  public static final int gameops_progress_head = 2131099848;

  public static final int gameops_progress_track = 2131099849;

  public static final int gameops_survey_accent = 2131099850;

  public static final int gameops_survey_content = 2131099851;

  public static final int gameops_survey_popup_border = 2131099852;

  public static final int gameops_survey_popup_divider = 2131099853;

  public static final int gameops_survey_popup_header = 2131099854;

  public static final int gameops_survey_popup_subtitle = 2131099855;

  public static final int gameops_survey_popup_title = 2131099856;

  public static final int gameops_survey_progress_track = 2131099857;

  public static final int gameops_survey_reward_bg = 2131099858;

  public static final int gameops_survey_start = 2131099859;

  public static final int gameops_text_primary = 2131099860;

  /**
   * Last of 21 entries: 2131099861 is 20 above the first.
   */
  public static final int gameops_text_secondary = 2131099861;

  private R$color() {}
}
