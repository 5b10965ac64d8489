/*
 * Int constants for the library's three layouts, consecutive from 2131558745, with no outside
 * instantiation.
 */
package com.brivonix.gameops;

public final class R$layout {
  public static final int gameops_activity_page = 2131558745;

  public static final int gameops_survey_invite_popup = 2131558746;

  public static final int gameops_web_overlay = 2131558747;

  private R$layout() {}
}
