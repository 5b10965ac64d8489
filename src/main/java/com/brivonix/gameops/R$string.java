/*
 * Int constants naming the library's strings, one per name, in a class other code cannot
 * instantiate. The 14 values rise by one from 2131886491 to 2131886504.
 */
package com.brivonix.gameops;

public final class R$string {
  public static final int gameops_lib_name = 2131886491;

  /**
   * This has the same name as a constant in R$id but a different value, 2131886492 against
   * 2131362422.
   */
  public static final int gameops_page_back = 2131886492;

  public static final int gameops_page_default_title = 2131886493;

  public static final int gameops_page_exit = 2131886494;

  public static final int gameops_page_forward = 2131886495;

  public static final int gameops_page_load_failed = 2131886496;

  public static final int gameops_page_refresh = 2131886497;

  public static final int gameops_page_retry = 2131886498;

  public static final int gameops_survey_close = 2131886499;

  public static final int gameops_survey_load_failed = 2131886500;

  public static final int gameops_survey_popup_header = 2131886501;

  public static final int gameops_survey_popup_start = 2131886502;

  public static final int gameops_survey_popup_subtitle = 2131886503;

  public static final int gameops_web_loading = 2131886504;

  private R$string() {}
}
