/*
 * Stand-in for AppLovin MAX (an ad service that no registry serves): a plain local ad that loads,
 * shows in AppLovinFullscreenActivity, is clicked and hidden, and reports to the listeners set.
 */
package com.applovin.mediation;

public interface MaxError {
    String getMessage();
}
