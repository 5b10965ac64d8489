/*
 * Keeps a server-aligned clock by pairing the elapsedRealtime at construction with the server's
 * estimated wall time at that same moment. Later readings add the elapsed monotonic time to that
 * estimate. Until calibrateServerTime produces a positive result, readings fall back to the device
 * clock.
 */
package com.fenrevel.onedata.android.utils;

import android.os.SystemClock;

import com.fenrevel.onedata.android.preset.ODPresetDeviceInfo;

public class ODCalibratedTime {

    private volatile boolean isCalibrate;
    private final long systemStartTime;
    private volatile long serverRealTime;

    // 初始化方法
    public ODCalibratedTime(){
        this.isCalibrate = false;
        this.systemStartTime = SystemClock.elapsedRealtime();
        this.serverRealTime = 0;
        ODLog.d("[OneData]", "\u26A0\uFE0F系统时间为:" + ODPresetDeviceInfo.getDeviceDate());
    }

    // 校准方法
    // serverTs - 服务器返回的校准时间
    // rend - 客户端收到请求的当地时间
    // rt - 网络单向延迟时间
    public void calibrateServerTime(long serverTs, long rend, long rt){
        ODLog.d("[OneData]", "\u26A0\uFE0F服务器返回的服务器时间为:" + ODExtraTool.convertTimestampToDateTimeUTC(serverTs));
        // Projects the server time back to construction, all in milliseconds with rend on the
        // elapsedRealtime clock. With start 1000, rend 6000, serverTs 100000 and rt 200,
        // serverRealTime is 100200 minus 5000, i.e. 95200, and at elapsed 8000 currentTimeMillis
        // returns 102200.
        serverRealTime = (serverTs + rt) - (rend - systemStartTime);
        isCalibrate = true;
        ODLog.d("[OneData]", "\u26A0\uFE0F启动时系统时间为:" + systemStartTime);
        ODLog.d("[OneData]", "\u26A0\uFE0F启动时服务器时间为:" + ODExtraTool.convertTimestampToDateTimeUTC(serverRealTime));
    }

    // 获取校准后的时间
    public long currentTimeMillis(){
        if (isCalibrate && serverRealTime > 0){
            final long duration = SystemClock.elapsedRealtime() - systemStartTime;
            return serverRealTime + duration;
        } else {
            return System.currentTimeMillis();
        }
    }

    public boolean getIsCalibrate() {
        return isCalibrate;
    }

    public long getStartServerLocalTime() {
        return systemStartTime;
    }

    public long getStartServerRealTime() {
        return serverRealTime;
    }
}
