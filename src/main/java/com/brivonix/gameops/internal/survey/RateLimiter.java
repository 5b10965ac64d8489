/*
 * Rate-limits calls: a call is accepted only when at least one second has passed since the last
 * accepted call.
 */
package com.brivonix.gameops.internal.survey;

/**
 * 固定间隔限流：距上次接受 < {@link #MIN_INTERVAL_MS} 时拒绝（用于 openCustomer）。
 */
final class RateLimiter {

    private static final long MIN_INTERVAL_MS = 1000L; // 最小调用间隔
    /**
     * Long.MIN_VALUE marks "nothing accepted yet", so the first call passes without the
     * subtraction being done.
     */
    private long lastAcceptedAt = Long.MIN_VALUE;

    /**
     * Only accepted calls move the window. For example, after an accept at 5000 a call at 5800 is
     * refused (800 < 1000) and a call at 6000 is accepted.
     */
    synchronized boolean tryAcquire(long nowUptimeMillis) {
        if (lastAcceptedAt != Long.MIN_VALUE
                && nowUptimeMillis - lastAcceptedAt < MIN_INTERVAL_MS) {
            return false;
        }
        lastAcceptedAt = nowUptimeMillis;
        return true;
    }
}
