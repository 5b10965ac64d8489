/*
 * Int constants for the library's three themes, consecutive from 2131952161, with no outside
 * instantiation.
 */
package com.brivonix.gameops;

public final class R$style {
  public static final int Theme_GameOps_SurveyPopup = 2131952161;

  public static final int Theme_GameOps_WebPage = 2131952162;

  public static final int Theme_GameOps_WebSurvey = 2131952163;

  private R$style() {}
}
