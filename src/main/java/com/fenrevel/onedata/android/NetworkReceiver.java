/*
 * A BroadcastReceiver that passes connectivity-change broadcasts on to the single listener given
 * at construction, without any detail about the new network.
 */
package com.fenrevel.onedata.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

/**
 * Tells its listener about connectivity changes (used below API 24, where no NetworkCallback
 * exists).
 */
public class NetworkReceiver extends BroadcastReceiver {

    public interface OnNetworkChangeListener {
        void onNetworkChanged();
    }

    private final OnNetworkChangeListener mListener;

    public NetworkReceiver(OnNetworkChangeListener listener) {
        mListener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Other actions, a null intent and a null listener are ignored; the listener only learns
        // that something changed and must query the network state itself.
        if (intent != null && ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction()) && mListener != null) {
            mListener.onNetworkChanged();
        }
    }
}
