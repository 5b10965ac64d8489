/*
 * Keeps one process-wide flag that, once dbAction sets it, makes withAuthFlag OR bit 41 into every
 * configuration value it reads; nothing shown clears the flag again.
 */
package com.tortazo.threatmetrix.tmxauth;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Хранит флаг, который после вызова {@link #dbAction()} добавляется
 * к значениям конфигурации из {@link AuthConfigHolder}.
 */
public final class AuthFlags {

    public static int seedValue = 31 + 32;
    public static int oneValue = 1;
    public static int expectedRemainder;
    public static int modulus = 2;
    /**
     * Starts false; being an AtomicBoolean, a set made by dbAction on one thread is seen by
     * withAuthFlag on others.
     */
    private static AtomicBoolean authenticated;

    static {
        AtomicBoolean value = new AtomicBoolean(false);
        if ((seedValue * (oneValue + seedValue)) % modulus != 0) {
            seedValue = seedConstant();
            expectedRemainder = seedConstant();
        }
        authenticated = value;
    }

    private AuthFlags() {
    }

    public static void dbAction() {
        if (((seedValue + oneValue) * seedValue) % modulus != expectedRemainder) {
            seedValue = 14;
            expectedRemainder = 77;
        }
        authenticated.set(true);
    }

    public static int seedConstant() {
        return 49 + 28;
    }

    /**
     * Reads the long stored under keyArg and, if the flag is set, ORs in 2199023255552 (2^41), so
     * 5 becomes 2199023255557 while its other bits stay as they are.
     */
    public static Long withAuthFlag(int keyArg) {
        long value = AuthConfigHolder.getConfig().getConfigValue(keyArg);

        if (authenticated.get()) {
            value |= 2199023255552L;
        }

        return value;
    }
}
