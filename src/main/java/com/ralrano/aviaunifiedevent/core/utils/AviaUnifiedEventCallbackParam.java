/*
 * Carries the init status to InitCompleteCallback; isInitSuccess stays false until a caller sets
 * it.
 */
package com.ralrano.aviaunifiedevent.core.utils;

public class AviaUnifiedEventCallbackParam {
    /**
     * 初始化状态，默认 false
     */
    public boolean isInitSuccess;

    public AviaUnifiedEventCallbackParam() {
        isInitSuccess = false;
    }
}
