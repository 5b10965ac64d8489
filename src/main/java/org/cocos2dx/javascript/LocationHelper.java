/*
 * Answers location requests from the script side and also drives the vibrator. getLocation checks
 * location permissions, then picks an enabled provider, preferring GPS over network. It tries that
 * provider's cached position, then the best provider by criteria, then network updates.
 * callLocationCallBack then sends "LocationCallBack" with coordinates and the request tag, or
 * isTip true when no position was found. The static manager, position and tag carry over from one
 * call to the next. vibrate maps an intensity string to a pulse of a given strength or length,
 * depending on the API level.
 */
package org.cocos2dx.javascript;

import android.Manifest;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.provider.Settings;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import java.util.List;

import m3.z0_2;

import org.json.JSONException;
import org.json.JSONObject;

public class LocationHelper {
    private static String TAG = "LocationHelper";

    /**
     * Assigned in getLocation and read by getLocationByCriteria, which therefore relies on
     * getLocation having set it first.
     */
    private static LocationManager locationManager;
    private static String provider = "";

    /**
     * Last position found by any of the lookups; it persists between calls, but each getLocation
     * attempt overwrites it.
     */
    private static Location location;

    /**
     * Echoed back in the callback so the script can match the reply to its request; a later
     * getLocation call replaces it.
     */
    private static String _requestTag = "";
    /**
     * The reply always goes out, with coordinates when a position is held and with isTip true
     * otherwise.
     */
    static public void callLocationCallBack(AppActivity activity) throws JSONException {

        JSONObject loc = new JSONObject();
        if(location != null){
            try{
                loc.put("provider",location.getProvider());
                loc.put("latitude",location.getLatitude());
                loc.put("longitude",location.getLongitude());
                loc.put("requestTag",_requestTag);
            }catch (JSONException e){
                // A failed put marks the reply as a tip even when coordinates were found, and this
                // put can itself throw to the caller.
                loc.put("isTip",true);
                e.printStackTrace();
            }

            try{
                // Errors from this extra receiver are ignored so the script callback is still
                // sent.
                z0_2.f().onLocationChanged(location);
            }catch (Exception exception){

            }
        }else{
            loc.put("isTip",true);
        }

        try {
            activity.bridgeJS.customerCallBack("LocationCallBack",loc);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only logs. Positions it receives never reach the location field, which is filled from
     * getLastKnownLocation instead.
     */
    private static LocationListener locationListener = new LocationListener() {
        // Provider的状态在可用、暂时不可用和无服务三个状态直接切换时触发此函数

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        // Provider被enable时触发此函数，比如GPS被打开
        @Override
        public void onProviderEnabled(String provider) {

        }

        // Provider被disable时触发此函数，比如GPS被关闭
        @Override
        public void onProviderDisabled(String provider) {

        }

        // 当坐标改变时触发此函数，如果Provider传进相同的坐标，它就不会被触发
        @Override
        public void onLocationChanged(Location location) {
            System.out.println("==onLocationChanged==");
        }
    };

    /**
     * Asks for fine accuracy at low power with no cost, speed, bearing or altitude;
     * getLocationByCriteria passes this to getBestProvider with enabledOnly true.
     */
    private static Criteria getCriteria() {
        AppLog.d(TAG, "getCriteria IN");

        // 构建定位准则
        Criteria criteria = new Criteria();
        // 精度
        criteria.setAccuracy(Criteria.ACCURACY_FINE);
        // 是否要求速度
        criteria.setSpeedRequired(false);
        // 是否产生费用
        criteria.setCostAllowed(false);
        // 是否需要根据方向
        criteria.setBearingRequired(false);
        // 是否要求海拔
        criteria.setAltitudeRequired(false);
        // 电池要求 POWER_LOW:低耗电
        criteria.setPowerRequirement(Criteria.POWER_LOW);
        return criteria;
    }

    /**
     * Last fallback, run only when one location permission is granted. It registers the listener
     * for network updates and takes the network provider's cached position, which can still be
     * null. The local manager shadows the static one.
     */
    private static void getLngAndLatWithNetwork(AppActivity activity){
        LocationManager locationManager;
        String contextService = Context.LOCATION_SERVICE;
        // Return the current Location. 定位
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

            // 位置管理器
            locationManager = (LocationManager) activity.getSystemService(contextService);
            // minTime:运行时间间隔 5000/1000 = 5s
            //minDistance:位置变化后通知需要创建的最小距离
            // 绑定监听事件,设置定位的监听
            // 通过网络获取坐标
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 5 * 1000, 10, locationListener);
            // 将最后一次更新位置作为参考默认值
            location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        }
    }

    /**
     * Every path that gets past the permission and provider checks ends in callLocationCallBack,
     * even when no position was found.
     */
    static public void getLocation(AppActivity activity,JSONObject JSONdata) throws JSONException {
        // A missing requestTag throws here, before the tag or any other state changes.
        String requestTag = JSONdata.getString("requestTag");
        AppLog.d(TAG," getLocation: 111  " + requestTag);
        _requestTag = requestTag;
        AppLog.d(TAG," getLocation: 222  " + _requestTag);

        // Stops only when both permissions are denied; either one is enough to continue. Returning
        // here sends no callback, so the script gets no reply to this request.
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            String[] permissions = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
            PermissionsHelper.requestPermissions(permissions,false);
            return;
        }

        locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        // Only enabled providers are listed, and GPS wins when both GPS and network are on.
        List<String> providers = locationManager.getProviders(true);
        String locationProvider;
        if (providers.contains(LocationManager.GPS_PROVIDER)) {
            //如果是GPS
            locationProvider = LocationManager.GPS_PROVIDER;
        } else if (providers.contains(LocationManager.NETWORK_PROVIDER)) {
            //如果是Network
            locationProvider = LocationManager.NETWORK_PROVIDER;
        } else {
            // With no enabled provider the user is sent to location settings and no callback is
            // sent.
            System.out.println("=====NO_PROVIDER=====");
            //没有可用的定位方式
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            activity.startActivity(intent);
            return;
        }

        location = locationManager.getLastKnownLocation(locationProvider);
        AppLog.d(TAG, "init, GPS_PROVIDER location = " + location);
        if(location == null) {
            // When network was chosen because GPS is off, this fallback shows a toast and opens
            // settings before returning null.
            location = getLocationByCriteria(activity);
        }
        if(location == null) {
            // 在这里我们未获取到Google定位，是由于Google服务被墙的原因，故在这里我们用用户点位获取经纬度的方式
            System.out.println("==Google服务被墙的解决办法==");
            getLngAndLatWithNetwork(activity);
        }
        // A null location at this point produces a reply with isTip true.
        callLocationCallBack(activity);
    }

    /**
     * Returns null whenever GPS is disabled, even if another provider could answer.
     */
    private static Location getLocationByCriteria(AppActivity activity) {
        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            Toast.makeText(activity, "请开启GPS导航...",
                    Toast.LENGTH_SHORT).show();
            // 返回开启GPS导航设置界面
            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            // Request code 0 is passed with the settings screen.
            activity.startActivityForResult(intent, 0);
        } else {
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                // With enabledOnly true, the chosen provider is one that is currently on.
                String bestProvider = locationManager.getBestProvider(getCriteria(), true);
                Location location = locationManager.getLastKnownLocation(bestProvider );
                return location;
            }
        }

        return null;
    }

    /**
     * An intensity missing from JSONdata throws before any vibration starts.
     */
    static public void vibrate(AppActivity activity,JSONObject JSONdata) throws JSONException {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            VibrationEffect vibrationEffect = null;
            if(JSONdata.getString("intensity").equals("1")) {
                // Durations are in milliseconds and amplitudes run from 1 to 255. So "1" is a 10
                // ms pulse at 20 (about 8% strength), "2" uses 140 and "3" uses full strength.
                vibrationEffect =  VibrationEffect.createOneShot(10,20);
            } else if(JSONdata.getString("intensity").equals("2")) {
                vibrationEffect =  VibrationEffect.createOneShot(10,140);
            } else if(JSONdata.getString("intensity").equals("3")) {
                vibrationEffect =  VibrationEffect.createOneShot(10,255);
            } else if (JSONdata.getString("intensity").equals("hall")) {
                // "hall" is a longer 200 ms pulse at near-full amplitude.
                vibrationEffect =  VibrationEffect.createOneShot(200,250);
            }
            Vibrator vibrator = (Vibrator)activity.getSystemService(activity.VIBRATOR_SERVICE);
            vibrator.vibrate(vibrationEffect);
        } else {
            // Before API 26 amplitude cannot be set, so length carries the strength instead: 100,
            // 150 or 200 ms. An unrecognised intensity keeps 0.
            int time = 0;
            if(JSONdata.getString("intensity").equals("1")) {
                time = 100;
            } else if(JSONdata.getString("intensity").equals("2")) {
                time = 150;
            } else if(JSONdata.getString("intensity").equals("3")||JSONdata.getString("intensity").equals("hall")) {
                time = 200;
            }
            Vibrator vibrator = (Vibrator) activity.getSystemService(Service.VIBRATOR_SERVICE);
            vibrator.vibrate(time);
        }
    }
}
