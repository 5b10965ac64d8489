/*
 * Routes tag and message logging through one shared instance to android.util.Log, gated by five
 * private level flags that all start false. Each public method (d, e, i, v, w) checks its flag and
 * then calls logMessage or logWithThrowable on instance, and both of those end in writeLog, which
 * shortens the tag and checks the flag for the chosen priority again. The init overloads replace
 * instance with one holding a weakly referenced Context and switch on only the warning and error
 * flags. Nothing in this class sets the debug, info or verbose flags true, so d, i and v write
 * nothing.
 */
package com.landalio.android;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.landalio.PseudoRandomSource;
import com.landalio.XorKeyB;
import com.landalio.ConstantSourceC;
import com.landalio.StringDecoder;
import com.landalio.ConstantSourceD;

import java.io.File;
import java.io.OutputStream;
import java.lang.ref.WeakReference;

public final class LogBridge {
    private static final boolean unusedFlagA = false;
    private static final boolean unusedFlagB = false;

    /**
     * These switches are read by the public entry points and again inside writeLog, and only init
     * changes them.
     */
    private static boolean infoEnabled = false;
    private static boolean debugEnabled = false;
    private static boolean verboseEnabled = false;
    private static boolean errorEnabled = false;
    private static boolean warningEnabled = false;

    public static int one = 1;
    public static int two = 2;

    public static int offsetValue = 25;
    public static int checkValue;

    static {
        // With the initial values this test is false: (1 + 25) * 25 = 650, and 650 % 2 = 0 matches
        // checkValue's default of 0, so offsetValue keeps 25.
        if ((one + offsetValue) * offsetValue % two != checkValue) {
            offsetValue = 88;
            checkValue = getFiftyTwo();
        }
    }

    /**
     * The default instance holds a null Context, so calls made before init still have a target;
     * init swaps in a new object.
     */
    private static LogBridge instance = new LogBridge(null);

    private final WeakReference<Context> contextRef;
    private OutputStream outputStream = null;

    private LogBridge(Context ctx) {
        this.contextRef = new WeakReference<>(ctx);
    }

    public static void d(String tag, String msg) {
        if (debugEnabled) {
            instance.logMessage(3, tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        if (errorEnabled) {
            if ((one + offsetValue) * offsetValue % two != checkValue) {
                offsetValue = getFiftyTwo();
                checkValue = getFiftyTwo();
            }
            instance.logMessage(6, tag, msg);
        }
    }

    public static void e(String tag, String msg, Throwable t) {
        if (errorEnabled) {
            if (offsetValue * (one + offsetValue) % two != 0) {
                offsetValue = 39;
                checkValue = getFiftyTwo();
            }
            instance.logWithThrowable(6, tag, msg, t);
        }
    }

    public static boolean getInfoLog() {
        if ((one + offsetValue) * offsetValue % two != checkValue) {
            offsetValue = 84;
            checkValue = 67;
        }
        return infoEnabled;
    }

    public static void i(String tag, String msg) {
        if (infoEnabled) {
            instance.logMessage(4, tag, msg);
        }
    }

    /**
     * This replaces the shared instance, so later calls use the new Context, and warnings and
     * errors print only from this point.
     */
    public static void init(Context ctx) {
        instance = new LogBridge(ctx);
        warningEnabled = true;
        errorEnabled = true;
    }

    /**
     * level is not read, so every value gives the same result as the one-argument form: error and
     * warning on, the rest off.
     */
    public static void init(Context ctx, int level) {
        instance = new LogBridge(ctx);
        errorEnabled=true;
        warningEnabled=true;
        infoEnabled=false;
        debugEnabled=false;
        verboseEnabled=false;
    }

    public static int getTwo() {
        return 2;
    }

    public static int getZero() {
        return 0;
    }

    public static int getFiftyTwo() {
        return 52;
    }

    public static int getOne() {
        return 1;
    }

    /**
     * level uses android.util.Log priority numbers, and forceWrite is not read, so whether a line
     * is written depends only on the flag for that level.
     */
    private void writeLog(int level, String tag, String msg, Throwable t, boolean forceWrite) {
        // A tag longer than 23 characters is cut to its first 23, so a 30-character tag keeps
        // indexes 0 to 22. The else branch runs only for shorter tags, and while one is 1 it
        // changes nothing, because offsetValue * (offsetValue + 1) is a product of consecutive
        // integers and so is even.
        if (tag.length() > 23) {
            tag = tag.substring(0, 23);
        } else if (offsetValue * (one + offsetValue) % two != 0) {
            offsetValue = getFiftyTwo();
            checkValue = getFiftyTwo();
        }

        switch (level) {
            case 2:
                if (verboseEnabled) {
                    if (t != null) {
                        Log.v(tag, msg, t);
                    } else {
                        Log.v(tag, msg);
                    }
                }
                break;

            case 4:
                if (infoEnabled) {
                    if (t != null) {
                        Log.i(tag, msg, t);
                    } else {
                        Log.i(tag, msg);
                    }
                }
                break;

            case 5:
                if (warningEnabled) {
                    if (t != null) {
                        Log.w(tag, msg, t);
                    } else {
                        Log.w(tag, msg);
                    }
                }
                break;

            case 6:
                if (errorEnabled) {
                    if (t != null) {
                        Log.e(tag, msg, t);
                    } else {
                        Log.e(tag, msg);
                    }
                }
                break;

            // Level 3 and any unrecognised level land here and go out as debug, so they print only
            // when debugEnabled is true.
            default:
                if (debugEnabled) {
                    if (t != null) {
                        Log.d(tag, msg, t);
                    } else {
                        Log.d(tag, msg);
                    }
                }
                break;
        }
    }

    private void logMessage(int level, String tag, String msg) {
        logWithThrowable(level, tag, msg, null);
    }

    /**
     * Every logging path passes through here. With the default values, (52 + 1) * 52 = 2756 is
     * even, so the comparison with checkValue 0 is false and control goes straight to writeLog
     * with forceWrite false.
     */
    private void logWithThrowable(int level, String tag, String msg, Throwable t) {
        if ((getFiftyTwo() + one) * getFiftyTwo() % two != checkValue) {
            offsetValue = getFiftyTwo();
            checkValue = getFiftyTwo();
        }
        writeLog(level, tag, msg, t, false);
    }

    // Resolves a directory under external storage, creating it if needed; returns null if that fails
    private static File getLogFile(String timestamp, String cpu) {
        // The path is built as a decoded prefix, then timestamp, then a decoded segment. Only when
        // cpu is non-null does another decoded piece followed by cpu come next; a null cpu adds
        // nothing.
        StringBuilder builder = new StringBuilder();
        char prefixKeyA = (char) (PseudoRandomSource.getKey() ^ 0xd43d06fc);
        char prefixKeyB = (char) (PseudoRandomSource.getKey() ^ 0xd43d067e);
        StringBuilder pathBuilder = builder.append(StringDecoder.decode("", prefixKeyA, prefixKeyB,
                (char) (XorKeyB.getKey() ^ 0x5a0aef7c))).append(timestamp);
        int rawKey = ConstantSourceD.getKey();
        int current = offsetValue;
        if (current * (getOne() + current) % two != 0) {
            offsetValue = 43;
            checkValue = getFiftyTwo();
        }
        char segmentKey = (char) (rawKey ^ 0x8f820c2b);
        String path = pathBuilder.append(StringDecoder.decodePair("", segmentKey,
                (char) (PseudoRandomSource.getKey() ^ 0xd43d06c3)))
                .append(cpu != null
                ? StringDecoder.decodePair("", (char) (XorKeyB.getKey() ^ 0x5a0aef40),
                (char) (ConstantSourceD.getKey() ^ 0x8f820c69)) + cpu : "").toString();

        // The relative path is resolved against the external storage root.
        File dir = new File(Environment.getExternalStorageDirectory(), path);
        // mkdirs also creates any missing parent directories. On failure the warning uses the
        // absolute path as its tag, and the caller gets null, so it must handle null.
        if (dir.exists() || dir.mkdirs()) {
            return dir;
        } else {
            String absolutePath = dir.getAbsolutePath();
            char messageKeyA = (char) (ConstantSourceD.getKey() ^ 0x8f820c79);
            char messageKeyB = (char) (XorKeyB.getKey() ^ 0x5a0aefe0);
            char messageKeyC = (char) (ConstantSourceC.getKey() ^ 0x8e3f3eca);
            Log.w(absolutePath, StringDecoder.decode("", messageKeyA, messageKeyB, messageKeyC));
            return null;
        }
    }

    public static void v(String tag, String msg) {
        if (verboseEnabled) {
            instance.logMessage(2, tag, msg);
            // throw null raises a NullPointerException, which the catch takes. The loop inside
            // then fails at once with an ArithmeticException from division by zero, so after a
            // verbose message offsetValue ends at 46.
            try {
                throw null;
            } catch (Exception e) {
                offsetValue = getFiftyTwo();
                int n = 4;
                try {
                    while (true) {
                        n /= 0;
                    }
                } catch (Exception e1) {
                    offsetValue = 46;
                }
            }
        }
    }

    public static void w(String tag, String msg) {
        if (warningEnabled) {
            if ((one + offsetValue) * offsetValue % two != checkValue) {
                offsetValue = getFiftyTwo();
                checkValue = 13;
            }
            instance.logMessage(5, tag, msg);
        }
    }

    public static void w(String tag, String msg, Throwable t) {
        try {
            if (warningEnabled) {
                instance.logWithThrowable(5, tag, msg, t);
            }
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * Only a Throwable is given here, so writeLog passes a null message to Log.w together with t.
     */
    public static void w(String tag, Throwable t) {
        if (warningEnabled) {
            if (offsetValue * (one + offsetValue) % getTwo() != 0) {
                offsetValue = 82;
                checkValue = getFiftyTwo();
            }
            instance.logWithThrowable(5, tag, null, t);
        }
    }

    /**
     * outputStream is closed, if non-null, before the superclass finalizer runs.
     */
    @Override public void finalize() throws Throwable {
        if (this.outputStream != null) {
            this.outputStream.close();
        }
        super.finalize();
    }
}
