/*
 * Int constants naming the library's drawables, one per name, in a class other code cannot
 * instantiate. The 18 values run consecutively from 2131231254 to 2131231271 in name order.
 */
package com.brivonix.gameops;

public final class R$drawable {
  /**
   * These are compile-time constants, so classes reading them keep their own copy until
   * recompiled.
   */
  public static final int gameops_btn_filled = 2131231254;

  public static final int gameops_btn_outline = 2131231255;

  public static final int gameops_ic_back = 2131231256;

  public static final int gameops_ic_empty = 2131231257;

  public static final int gameops_ic_exit = 2131231258;

  public static final int gameops_ic_forward = 2131231259;

  public static final int gameops_ic_refresh = 2131231260;

  public static final int gameops_ic_survey_close = 2131231261;

  public static final int gameops_ic_survey_gift = 2131231262;

  public static final int gameops_ic_survey_invite = 2131231263;

  public static final int gameops_nav_ripple = 2131231264;

  public static final int gameops_nav_ripple_dark = 2131231265;

  /**
   * gameops_progress_ring and gameops_survey_progress_ring are distinct values, 2131231266 and
   * 2131231271.
   */
  public static final int gameops_progress_ring = 2131231266;

  public static final int gameops_survey_popup_bg = 2131231267;

  public static final int gameops_survey_popup_close_bg = 2131231268;

  public static final int gameops_survey_popup_reward_bg = 2131231269;

  public static final int gameops_survey_popup_start_bg = 2131231270;

  public static final int gameops_survey_progress_ring = 2131231271;

  private R$drawable() {}
}
