package com.solretix.permissions;

import android.util.Log;

/**
 * Base of the library's loggers. Switch, settings and tag are static and shared by every logger;
 * lines go to the logger's LogWriter. Logging is off until the host sets enabled.
 */
public abstract class BaseLogger {
    public static volatile boolean enabled = false;
    public static volatile LogSettings logSettings = new LogSettings().build();
    public static volatile String tag = "BaseLogger";

    private final LogWriter logWriter = new LogWriter();

    public void flush() {
        logWriter.flush();
    }

    public LogWriter getLogWriter() {
        return logWriter;
    }

    protected void write(String name, String message, Throwable error) {
        logWriter.write(Log.INFO, tag, name, message, error);
    }

    protected void writeError(String name, String message, Throwable error) {
        logWriter.write(Log.ERROR, tag, name, message, error);
    }
}
