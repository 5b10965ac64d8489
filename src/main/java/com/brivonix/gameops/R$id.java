/*
 * Int constants naming the library's view ids, one per name, in a class other code cannot
 * instantiate. The 23 values run from 2131362422 to 2131362444, each one above the one before it
 * in name order.
 */
package com.brivonix.gameops;

public final class R$id {
  /**
   * R$string has its own gameops_page_back at 2131886492, so the same name in two classes gives
   * two different values, and they cannot be swapped.
   */
  public static final int gameops_page_back = 2131362422;

  public static final int gameops_page_exit = 2131362423;

  public static final int gameops_page_forward = 2131362424;

  public static final int gameops_page_nav = 2131362425;

  public static final int gameops_page_refresh = 2131362426;

  public static final int gameops_page_root = 2131362427;

  public static final int gameops_page_title = 2131362428;

  public static final int gameops_page_title_back = 2131362429;

  public static final int gameops_page_title_bar = 2131362430;

  public static final int gameops_page_web_container = 2131362431;

  public static final int gameops_survey_popup_close = 2131362432;

  public static final int gameops_survey_popup_desc = 2131362433;

  /**
   * gameops_survey_popup_header also exists in R$color and R$string, with other values.
   */
  public static final int gameops_survey_popup_header = 2131362434;

  public static final int gameops_survey_popup_reward = 2131362435;

  public static final int gameops_survey_popup_reward_text = 2131362436;

  public static final int gameops_survey_popup_start = 2131362437;

  public static final int gameops_survey_popup_title = 2131362438;

  public static final int gameops_web_error = 2131362439;

  public static final int gameops_web_error_action = 2131362440;

  public static final int gameops_web_error_title = 2131362441;

  public static final int gameops_web_loading = 2131362442;

  public static final int gameops_web_loading_label = 2131362443;

  public static final int gameops_web_loading_progress = 2131362444;

  private R$id() {}
}
