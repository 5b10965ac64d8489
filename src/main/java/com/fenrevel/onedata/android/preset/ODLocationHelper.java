/*
 * Supplies a device location and caches the first one found in static state. A call returns the
 * cached fix if there is one. Otherwise it tries the last known GPS and network fixes, then the
 * last known fix of the system's best other provider, and finally starts one asynchronous network
 * request. That request's listener fills the cache later, so the call that starts it usually
 * returns null and a later call gets the result. The first fix, or a ten-second timeout, removes
 * the listener and clears the in-progress flag.
 */
package com.fenrevel.onedata.android.preset;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.core.content.ContextCompat;

import com.fenrevel.onedata.android.utils.ODLog;

import java.util.List;

public class ODLocationHelper {
    
    // 缓存的当前位置信息
    private static Location location;
    
    // 位置请求超时时间（毫秒）
    private static final long LOCATION_REQUEST_TIMEOUT = 10000; // 10秒
    
    // LocationManager 实例
    private static LocationManager locationManager;
    
    // Handler 用于处理超时
    private static Handler locationHandler;
    
    // 标记是否正在请求位置更新
    private static boolean isRequestingLocation = false;
    
    // 当前注册的 LocationListener，用于及时移除
    private static LocationListener activeListener = null;

    /**
     * 获取当前位置信息
     * 优先返回已缓存的位置，如果没有缓存则尝试获取新位置
     *
     * @param context context
     * @return Location 对象，如果无法获取位置则返回 null
     */
    @SuppressLint("MissingPermission")
    public static synchronized Location getLocation(Context context) {
        // 如果有缓存的位置，直接返回；否则主动请求一次位置更新
        if (location != null) {
            // Once any path has stored a location, later calls stop here without querying
            // providers.
            ODLog.d("[OneData]", "返回已缓存的位置");
            return location;
        }
        
        // 检查权限
        if (!hasLocationPermission(context)) {
            // location is null at this point, so a caller with neither fine nor coarse permission
            // gets null.
            return location; // 返回缓存或 null
        }
        
        try {
            // 获取 LocationManager
            locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            // The manager is kept in a static field that the helper methods below read, so they
            // must run after this assignment; they return early while it is null.
            if (locationManager == null) {
                ODLog.w("[OneData]", "LocationManager 为 null");
                return location;
            }
            
            // 检查可用的位置提供者
            List<String> providers = locationManager.getProviders(true);
            // getProviders(true) lists only enabled providers, so an empty list means location
            // services are off.
            if (providers.isEmpty()) {
                ODLog.d("[OneData]", "未开启定位服务，到设置里面开启");
                return location;
            }
            
            // 优先从缓存获取位置
            if (providers.contains(LocationManager.GPS_PROVIDER)) {
                // The result is written straight into the cache, so a non-null last-known fix
                // becomes the location returned by all later calls.
                location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                if (location != null) {
                    ODLog.d("[OneData]", "从 GPS 提供者获取到缓存位置：" +
                          location.getLatitude() + ", " + location.getLongitude());
                    return location;
                }
            }
            
            if (providers.contains(LocationManager.NETWORK_PROVIDER)) {
                location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                if (location != null) {
                    ODLog.d("[OneData]", "从 NETWORK 提供者获取到缓存位置：" +
                          location.getLatitude() + ", " + location.getLongitude());
                    return location;
                }
            }
            
            // 如果从所有提供者都无法获取缓存位置，尝试通过 Best Provider 获取
            location = getLocationByBestProvider(context);
            // Reached only when neither GPS nor network had a last-known fix.
            if (location != null) {
                return location;
            }
            
            // 如果都没有缓存位置，且当前没有正在请求位置更新，则主动请求网络位置更新
            if (!isRequestingLocation) {
                // The flag stays true from the start of a request until its first fix, its timeout
                // or an error. This keeps at most one listener registered at a time.
                ODLog.d("[OneData]", "所有提供者都没有缓存位置，主动请求网络位置更新");
                getPositionByNetwork(context);
            } else {
                ODLog.d("[OneData]", "已有正在进行的位置请求，跳过");
            }
            
        } catch (Exception e) {
            ODLog.w("[OneData]", "获取位置信息失败：" + e.getMessage());
        }
        
        // When a request was just started, its fix has not arrived yet, so this usually returns
        // null.
        return location; // 返回缓存或 null
    }
    
    /**
     * 通过 Best Provider 获取位置（仅获取缓存位置）
     *
     * @param context context
     * @return Location 对象，如果无法获取则返回 null
     */
    @SuppressLint("MissingPermission")
    private static Location getLocationByBestProvider(Context context) {
        if (!hasLocationPermission(context)) {
            return null;
        }
        
        try {
            // Depends on getLocation having set the static manager first.
            if (locationManager == null) {
                return null;
            }
            
            // 创建定位条件
            Criteria criteria = new Criteria();
            criteria.setAccuracy(Criteria.ACCURACY_FINE); // 高精度
            criteria.setPowerRequirement(Criteria.POWER_LOW); // 低功耗
            criteria.setSpeedRequired(false); // 不需要速度
            criteria.setCostAllowed(false); // 不产生费用
            criteria.setBearingRequired(false); // 不需要方向
            criteria.setAltitudeRequired(false); // 不需要高度
            
            // 获取最佳位置提供者
            String bestProvider = locationManager.getBestProvider(criteria, true);
            // getBestProvider is asked with enabledOnly true, so null here means no enabled
            // provider was chosen.
            if (bestProvider == null) {
                ODLog.d("[OneData]", "系统未找到最佳位置提供者");
                return null;
            }
            
            // 如果最佳提供者是 GPS 或 NETWORK，不再重复获取
            // 注意：不在这里请求位置更新
            if (bestProvider.equals(LocationManager.GPS_PROVIDER) || 
                bestProvider.equals(LocationManager.NETWORK_PROVIDER)) {
                // 这些在前面已经尝试过了，所以这里直接返回 null
                ODLog.d("[OneData]", "最佳提供者是 " + bestProvider + "（已尝试过，跳过）");
                return null;
            }
            
            // 如果是其他提供者（如 PASSIVE），尝试获取缓存位置
            Location bestLocation = locationManager.getLastKnownLocation(bestProvider);
            if (bestLocation != null) {
                ODLog.d("[OneData]", "从最佳提供者 " + bestProvider + " 获取到位置：" + 
                      bestLocation.getLatitude() + ", " + bestLocation.getLongitude());
            }
            // May be null, in which case getLocation goes on to the network request.
            return bestLocation;
            
        } catch (Exception e) {
            ODLog.w("[OneData]", "通过最佳提供者获取位置失败：" + e.getMessage());
            return null;
        }
    }
    
    /**
     * 从网络提供者获取位置（需要主动请求）
     *
     * @param context context
     */
    @SuppressLint("MissingPermission")
    private static void getPositionByNetwork(Context context) {
        if (!hasLocationPermission(context)) {
            return;
        }
        
        // 如果已经在请求位置，不重复请求
        if (isRequestingLocation) {
            ODLog.d("[OneData]", "已有正在进行的位置请求，跳过");
            return;
        }
        
        try {
            if (locationManager == null) {
                return;
            }
            
            // 检查网络提供者是否可用
            List<String> providers = locationManager.getProviders(true);
            // Only the network provider is requested actively. If it is disabled, no listener is
            // registered and the flag stays false.
            if (!providers.contains(LocationManager.NETWORK_PROVIDER)) {
                ODLog.d("[OneData]", "NETWORK 提供者不可用，无法主动请求位置");
                return;
            }
            
            // 标记正在请求
            isRequestingLocation = true;
            
            ODLog.d("[OneData]", "主动请求网络位置更新");
            
            // 先移除之前的监听器（如果存在）
            removeLocationUpdates();
            
            // 创建处理超时的 Handler
            if (locationHandler == null) {
                // Looper.myLooper() is the calling thread's looper, and requestLocationUpdates
                // without a Looper argument also delivers callbacks there, so this path needs a
                // thread with a Looper. The handler is created once and stays bound to the thread
                // that first made a request.
                locationHandler = new Handler(Looper.myLooper());
            }
            
            // 创建监听器
            activeListener = new LocationListener() {
                @Override
                public void onLocationChanged(Location loc) {
                    if (loc != null) {
                        // The cache written here is what later getLocation calls return. This
                        // callback runs on the looper thread without the class lock.
                        location = loc;
                        ODLog.d("[OneData]", "实时获取到位置：" + 
                              loc.getLatitude() + ", " + loc.getLongitude());
                        // 获取到位置后停止监听
                        isRequestingLocation = false;
                        // This also cancels the pending timeout, because removeLocationUpdates
                        // clears every callback on the handler.
                        removeLocationUpdates();
                    }
                }
                
                @Override
                public void onStatusChanged(String provider, int status, Bundle extras) {
                    // 位置提供者状态变化
                }
                
                @Override
                public void onProviderEnabled(String provider) {
                    // 位置提供者已启用
                }
                
                @Override
                public void onProviderDisabled(String provider) {
                    // 位置提供者已禁用
                }
            };
            
            // 注册定位监听器
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 
                    5000, // 5秒更新一次
                    10,   // 距离变化超过10米才更新
                    activeListener);
            
            // 设置超时，如果在指定时间内没有获取到位置，停止监听
            locationHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Timeout path: after 10000 ms with no fix the listener is removed, so a fix
                    // that arrives later is not delivered.
                    isRequestingLocation = false;
                    removeLocationUpdates();
                    if (location == null) {
                        ODLog.w("[OneData]", "位置请求超时（" + 
                              (LOCATION_REQUEST_TIMEOUT / 1000) + "秒），未能获取到位置");
                    }
                }
            }, LOCATION_REQUEST_TIMEOUT);
            
        } catch (Exception e) {
            ODLog.w("[OneData]", "从网络获取位置失败：" + e.getMessage());
            // Resetting the flag lets the next getLocation call try again, instead of skipping the
            // request because the flag is still set.
            isRequestingLocation = false;
            removeLocationUpdates();
        }
    }
    
    /**
     * 检查是否有位置权限
     */
    private static boolean hasLocationPermission(Context context) {
        // Either fine or coarse permission is enough.
        return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) 
                == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) 
                == PackageManager.PERMISSION_GRANTED;
    }
    
    /**
     * 移除位置更新监听
     */
    @SuppressLint("MissingPermission")
    private static void removeLocationUpdates() {
        try {
            // Clearing activeListener after removal keeps a second call from removing the same
            // listener again.
            if (locationManager != null && activeListener != null) {
                locationManager.removeUpdates(activeListener);
                ODLog.d("[OneData]", "已移除位置监听器");
                activeListener = null;
            }
            if (locationHandler != null) {
                // A null token removes every pending callback on this handler, including the
                // timeout posted by getPositionByNetwork.
                locationHandler.removeCallbacksAndMessages(null);
            }
        } catch (Exception e) {
            ODLog.w("[OneData]", "移除位置监听器失败：" + e.getMessage());
        }
    }
}
