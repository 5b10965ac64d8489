package com.fenrevel.onedata.android;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

/**
 * Used to load instances of SharedPreferences asynchronously on a single background thread.
 *
 * @see android.content.SharedPreferences
 */
public class SharedPreferencesLoader {
    /**
     * One thread loads all files in submission order, so a later load waits behind earlier ones.
     */
    private final Executor mExecutor = Executors.newSingleThreadExecutor();

    /**
     * Load an instance of SharedPreferences for use asynchronously.
     *
     * @param context       the Context to load the SharedPreferences from.
     * @param prefsFileName the name of the SharedPreferences file to load.
     * @return a Future that yields the loaded SharedPreferences
     */
    public Future<SharedPreferences> loadPreferences(Context context, String prefsFileName) {
        LoadSharedPreferences loader = new LoadSharedPreferences(context, prefsFileName);
        FutureTask<SharedPreferences> future = new FutureTask<SharedPreferences>(loader);
        mExecutor.execute(future);
        return future;
    }

    private static class LoadSharedPreferences implements Callable<SharedPreferences> {
        private final Context mContext;
        private final String mPrefsFileName;

        public LoadSharedPreferences(Context context, String prefsFileName) {
            mContext = context;
            mPrefsFileName = prefsFileName;
        }

        @Override
        public SharedPreferences call() {
            return mContext.getSharedPreferences(mPrefsFileName, Context.MODE_PRIVATE);
        }
    }
}
