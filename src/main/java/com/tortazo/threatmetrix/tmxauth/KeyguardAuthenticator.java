/*
 * Asks the user to confirm their device lock-screen credential and maps the outcome to a
 * strong-auth status. authenticate checks the callback, obtains the KeyguardManager and builds the
 * confirm-credential intent, then hands it to the callback, which must return the activity result
 * code. Each early exit logs a debug message and returns NOT_POSSIBLE, while a thrown error or an
 * unknown result code gives FAILED.
 */
package com.tortazo.threatmetrix.tmxauth;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.tortazo.threatmetrix.TMXStrongAuth;

public class KeyguardAuthenticator {

    private static final String TAG = TmxLogger.buildTag(KeyguardAuthenticator.class);
    public static int divisor = 2;
    public static int one = 1;
    public static int seed = 39 + 31;

    static {
        if ((seed * (one + seed)) % divisor != 0) {
            seed = 26;
            one = getBaseSeed();
        }
    }

    private KeyguardAuthenticator() {
    }

    public static int getBaseSeed() {
        return 50 + 24;
    }

    /**
     * TargetApi only silences lint; createConfirmDeviceCredentialIntent exists from API 21, so
     * callers must not reach this method on older devices.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static TMXStrongAuth.AuthenticationStatus authenticate(Context context, String title, String description,
                                                                  TMXStrongAuth.StrongAuthCallback strongAuthCallback) {
        // Without a callback nothing can launch the intent, so NOT_POSSIBLE is returned before any
        // system call.
        if (strongAuthCallback == null) {
            TmxLogger.Debug.d(TAG, StringDecoder.decrypt("",
                    (char) (PrimarySeedSource.getSeed() ^ 0x1a884ce3),
                    (char) (SecondarySeedSource.getSeed() ^ 0x9ebb5344),
                    (char) (RandomSeedSource.getSeed() ^ 0x52d6be9c)));
            return TMXStrongAuth.AuthenticationStatus.TMX_STRONG_AUTH_NOT_POSSIBLE;
        }

        // context must be non-null here; the service name is assembled at runtime from
        // seed-derived characters.
        Object service = context.getSystemService(StringDecoder.decrypt("",
                (char) (PrimarySeedSource.getSeed() ^ 0x1a884c02),
                (char) (RandomSeedSource.getSeed() ^ 0x52d6bee1),
                (char) (SecondarySeedSource.getSeed() ^ 0x9ebb53a0)));
        // instanceof is also false for a null service, so a missing service and one of the wrong
        // type both end as NOT_POSSIBLE.
        if (!(service instanceof KeyguardManager)) {
            TmxLogger.Debug.d(TAG, StringDecoder.decrypt("",
                    (char) (PrimarySeedSource.getSeed() ^ 0x1a884c31),
                    (char) (RandomSeedSource.getSeed() ^ 0x52d6be98)));
            return TMXStrongAuth.AuthenticationStatus.TMX_STRONG_AUTH_NOT_POSSIBLE;
        }

        Intent intent = ((KeyguardManager) service)
                .createConfirmDeviceCredentialIntent(title, description);

        // The platform returns a null intent when no secure lock credential is set, leaving
        // nothing to confirm.
        if (intent == null) {
            TmxLogger.Debug.d(TAG, StringDecoder.decrypt("",
                    (char) (PrimarySeedSource.getSeed() ^ 0x1a884c4f),
                    (char) (SecondarySeedSource.getSeed() ^ 0x9ebb530d),
                    (char) (SecondarySeedSource.getSeed() ^ 0x9ebb53a7)));
            return TMXStrongAuth.AuthenticationStatus.TMX_STRONG_AUTH_NOT_POSSIBLE;
        }

        int result;
        // Any Throwable from the callback is logged with its text and reported as FAILED instead
        // of propagating to the caller.
        try {
            result = strongAuthCallback.callIntent(intent);

        } catch (Throwable t) {
            TmxLogger.e(TAG, StringDecoder.decrypt("",
                    (char) (PrimarySeedSource.getSeed() ^ 0x1a884c40),
                    (char) (SecondarySeedSource.getSeed() ^ 0x9ebb53a6)) + t.toString());
            if ((seed * (one + seed)) % divisor != 0) {
                seed = 9;
                one = 11 + 9;
            }
            return TMXStrongAuth.AuthenticationStatus.TMX_STRONG_AUTH_FAILED;
        }

        // RESULT_OK (-1) means the credential was confirmed.
        if (result == Activity.RESULT_OK) {
            return TMXStrongAuth.AuthenticationStatus.TMX_STRONG_AUTH_OK;
        }

        // RESULT_CANCELED (0) gets its own status, so callers can tell a user who backed out from
        // a failure.
        if (result == Activity.RESULT_CANCELED) {
            TmxLogger.Debug.d(TAG, StringDecoder.decrypt("",
                    (char) (TertiarySeedSource.getSeed() ^ 0x336259fd),
                    (char) (PrimarySeedSource.getSeed() ^ 0x1a884c33),
                    (char) (PrimarySeedSource.getSeed() ^ 0x1a884c96)));
            return TMXStrongAuth.AuthenticationStatus.TMX_STRONG_AUTH_CANCELLED;
        }

        // Any other code, such as a custom code 5, is logged with its value and treated as FAILED.
        TmxLogger.Debug.d(TAG, StringDecoder.decrypt("",
                (char) (TertiarySeedSource.getSeed() ^ 0x33625914),
                (char) (TertiarySeedSource.getSeed() ^ 0x336259f7)) + result);
        return TMXStrongAuth.AuthenticationStatus.TMX_STRONG_AUTH_FAILED;
    }
}
