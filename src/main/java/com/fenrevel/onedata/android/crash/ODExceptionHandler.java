/*
 * Installs a process-wide uncaught-exception hook that flattens a crash's stack trace and its
 * chain of causes into one size-capped line. The hook stores that line as an sdk_error through
 * DataHandle, then hands the crash on to the previously installed handler or kills the process.
 * The single ODExceptionHandler holds the application context the hook reads at crash time, so
 * getInstance must create it before initExceptionHandler installs the hook.
 */
package com.fenrevel.onedata.android.crash;

import android.content.Context;

import com.fenrevel.onedata.android.data.DataHandle;
import com.fenrevel.onedata.android.error.ODErrorTips;
import com.fenrevel.onedata.android.utils.PropertyUtils;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;

/**
 * 崩溃信息上报类 非法操作等
 */


public class ODExceptionHandler {
    private final Context mContext;
    private static ODExceptionHandler sInstance;
    private boolean mIsInit;

    /**
     * Constructing it makes it the default handler, keeping the old one for chaining.
     */
    private static class JavaExceptionHandler implements Thread.UncaughtExceptionHandler {
        private final Thread.UncaughtExceptionHandler mPreviousExceptionHandler;
        private static final int CRASH_REASON_LENGTH_LIMIT = 16 * 1024;

        JavaExceptionHandler(){
            mPreviousExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(this);
        }

        private void handleException(Throwable th){
            StringWriter writer = new StringWriter();
            PrintWriter printWriter = new PrintWriter(writer);
            th.printStackTrace(printWriter);

            Throwable cause = th.getCause();
            while (cause != null){
                cause.printStackTrace(printWriter);
                cause = cause.getCause();
            }

            printWriter.close();

            // Every line break becomes <br>, so the whole trace is one line.
            String result = writer.toString().replaceAll("(\r\n|\n\r|\n|\r)", "<br>");
            try {
                // Above 16384 UTF-8 bytes the text is cut by cutToBytes; if that throws, the first
                // 8192 chars are kept instead.
                if (result.getBytes(StandardCharsets.UTF_8).length > CRASH_REASON_LENGTH_LIMIT) {
                    byte buffer[] = PropertyUtils.cutToBytes(result, CRASH_REASON_LENGTH_LIMIT);
                    result = new String(buffer, StandardCharsets.UTF_8);
                }
            } catch (Exception e) {
                if (result.length() > CRASH_REASON_LENGTH_LIMIT / 2) {
                    result = result.substring(0, CRASH_REASON_LENGTH_LIMIT / 2);
                }
            }
            if (sInstance != null) {
                // saveOnly is true, so the report is stored rather than sent immediately.
                DataHandle.getInstance(sInstance.mContext).trackSDKError(ODErrorTips.ErrorCode.OD_CLIENT_CRASH, result, true, null);
            }
        }

        private void killProcessAndExit() {
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(10);
        }

        @Override
        public void uncaughtException(Thread t, Throwable th){
            handleException(th);
            try{
                Thread.sleep(1000);
            }catch (InterruptedException e){
                e.printStackTrace();
            }

            if (mPreviousExceptionHandler != null){
                mPreviousExceptionHandler.uncaughtException(t, th);
            }else{
                killProcessAndExit();
            }
        }
    }

    private ODExceptionHandler(Context context){
        mContext = context.getApplicationContext();
    }

    /**
     * Null only while no instance exists and context is null; once an instance is created, the
     * context argument is ignored.
     */
    public static ODExceptionHandler getInstance(Context context){
        if (sInstance == null){
            if (context == null){
                return null;
            }else{
                synchronized(JavaExceptionHandler.class){
                    if (sInstance == null){
                        sInstance = new ODExceptionHandler(context);
                    }
                }
            }
        }
        return sInstance;
    }

    /**
     * mIsInit keeps repeated calls from installing the hook twice.
     */
    public synchronized void initExceptionHandler(){
        if (!mIsInit){
            new JavaExceptionHandler();
        }

        mIsInit = true;
    }
}
