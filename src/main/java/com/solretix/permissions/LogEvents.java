package com.solretix.permissions;

/**
 * Events AppLogger.logEvent writes; each is logged as an info line under its tag.
 */
public final class LogEvents {
    private LogEvents() {
    }

    public static class LogEvent {
        private final String tag;
        private final String message;

        public LogEvent(String tag, String message) {
            this.tag = tag;
            this.message = message;
        }

        public String getTag() {
            return tag;
        }

        public String getMessage() {
            return message;
        }
    }
}
