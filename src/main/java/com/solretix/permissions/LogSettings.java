package com.solretix.permissions;

/**
 * Settings BaseLogger writes under. AppLogger builds a fresh set before each write; build() gives
 * the settings in force.
 */
public final class LogSettings {
    public LogSettings build() {
        return this;
    }
}
