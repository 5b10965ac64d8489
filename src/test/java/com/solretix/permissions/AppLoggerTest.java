/*
 * Robolectric test that the AppLogger singleton writes through android.util.Log under the tag
 * "EMVCoLoggerV1", captured by ShadowLog, and only while the static BaseLogger.enabled is true.
 * Each line is formatted as "[tag] message"; logInfo and logEvent write at INFO, logError at
 * ERROR.
 */
package com.solretix.permissions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.util.Log;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

/** logInfo, logError and logEvent reach the logger's writer, and only while logging is enabled. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AppLoggerTest {
    @After
    public void off() {
        // enabled is static, so it is switched off after the test for any test that runs later.
        BaseLogger.enabled = false;
    }

    @Test
    public void linesReachTheWriterOnlyWhenEnabled() {
        AppLogger logger = AppLogger.getInstance3();
        assertSame(logger, AppLogger.getInstance3());

        logger.logInfo("Checks", "not written");
        logger.logError("Checks", "not written");
        assertTrue(ShadowLog.getLogsForTag("EMVCoLoggerV1").isEmpty());

        BaseLogger.enabled = true;
        logger.logInfo("Checks", "started");
        logger.logError("Checks", "failed");
        logger.logEvent(new LogEvents.LogEvent("Permissions", "phone state granted"));
        logger.getLogWriter();
        logger.flush();

        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("EMVCoLoggerV1");
        // Three lines, all written after enabling: the two calls made while disabled left nothing,
        // and getLogWriter and flush added none.
        assertEquals(3, logs.size());
        assertEquals(Log.INFO, logs.get(0).type);
        assertEquals("[Checks] started", logs.get(0).msg);
        assertEquals(Log.ERROR, logs.get(1).type);
        assertEquals("[Checks] failed", logs.get(1).msg);
        assertEquals(Log.INFO, logs.get(2).type);
        assertEquals("[Permissions] phone state granted", logs.get(2).msg);
    }
}
