/*
 * Wraps BaseLogger as a single shared logger. getInstance3 creates it lazily with double-checked
 * locking. logEvent hands an event's tag and message to logInfo, and logInfo and logError write
 * only while BaseLogger.enabled holds. Every method also updates the shared counters stateCounter
 * and stateSeed modulo 128, and several of them return only when a derived sum is odd and throw
 * otherwise.
 */
package com.solretix.permissions;

public class AppLogger extends BaseLogger {
    /**
     * Volatile, so the unlocked first check in getInstance3 sees a fully built logger.
     */
    private static volatile AppLogger instance;
    // Shared counters; their parity decides which path each call takes.
    private static int stateCounter = 0;
    private static int stateSeed = 1;

    public static AppLogger getInstance3() {
        if (instance == null) {
            synchronized (AppLogger.class) {
                if (instance == null) {
                    instance = new AppLogger();
                }
            }
        }
        return instance;
    }

    private AppLogger() {
        // Refuses to build a second logger once the shared instance exists.
        if (instance != null) {
            throw new RuntimeException("Use getInstance() method to get the single instance.");
        }
    }

    @Override
    public final void flush() {
        stateSeed = (stateCounter + 123) % 128;
        super.flush();
        // Returns only when stateCounter + 115 is odd. For example 78 + 115 = 193 returns, while
        // stateCounter 1 gives 116 and throws a NullPointerException after the flush.
        int i = stateCounter + 115;
        stateSeed = i % 128;
        if (i % 2 != 0) {
            return;
        }
        throw null;
    }

    @Override
    public final LogWriter getLogWriter() {
        stateSeed = (stateCounter + 103) % 128;
        LogWriter logWriter = super.getLogWriter();
        int i = stateCounter + 49;
        stateSeed = i % 128;
        if (i % 2 != 0) {
            return logWriter;
        }
        throw null;
    }

    public final void logEvent(LogEvents.LogEvent event) {
        stateCounter = (stateSeed + 77) % 128;
        // The tag is turned into text so the event goes through the same enabled check as any
        // logInfo call.
        logInfo(String.valueOf(event.getTag()), event.getMessage());
        stateCounter = (stateSeed + 125) % 128;
    }

    public final void logInfo(String str, String str2) {
        stateSeed = (stateCounter + 19) % 128;
        if (BaseLogger.enabled) {
            // Fresh settings and the tag are stored in BaseLogger's shared static fields before
            // each write.
            BaseLogger.logSettings = new LogSettings().build();
            BaseLogger.tag = "EMVCoLoggerV1";
            super.write(str, str2, null);
            stateCounter = (stateSeed + 49) % 128;
        }
        int i = stateCounter + 85;
        stateSeed = i % 128;
        if (i % 2 != 0) {
            return;
        }
        throw null;
    }

    public final void logError(String str, String str2) {
        int i = stateSeed + 11;
        stateCounter = i % 128;
        // With the starting stateSeed of 1, the sum 12 is even and logging proceeds; an even
        // stateSeed throws before anything is written.
        if (i % 2 == 0) {
            if (BaseLogger.enabled) {
                BaseLogger.logSettings = new LogSettings().build();
                BaseLogger.tag = "EMVCoLoggerV1";
                super.writeError(str, str2, null);
                stateCounter = (stateSeed + 87) % 128;
            }
            stateSeed = (stateCounter + 21) % 128;
            return;
        }
        throw null;
    }
}
