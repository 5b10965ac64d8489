/*
 * Turns a JSON array from the JS layer into the app's dynamic launcher shortcuts and reads back
 * which shortcut launched the app. updateAppShortcuts checks the context, API level 25 and the
 * input, parses the array and hands it to the singleton. The singleton builds one ShortcutInfo per
 * valid entry and replaces the whole dynamic set. Each shortcut opens AppActivity with its id as
 * the intent action, and handleShortcutAction recovers that id from an incoming intent. The
 * singleton holds only the application context; the remaining methods enable, disable, count or
 * remove shortcuts through ShortcutManager.
 */
package org.cocos2dx.javascript;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.util.Log;

import androidx.annotation.RequiresApi;

import com.ralrano.rn.payment.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Android App Shortcuts 管理器
 * 负责处理从 JS 层传来的快捷方式数据，并动态更新 App Shortcuts
 */
public class AppShortcutsManager {
    private static final String TAG = "AppShortcutsManager";
    
    /**
     * Created on the first getInstance call; the context given on later calls is ignored.
     */
    private static AppShortcutsManager instance;
    private Context context;
    
    private AppShortcutsManager(Context context) {
        // Keeps the application context, so the long-lived singleton never holds an activity.
        this.context = context.getApplicationContext();
    }
    
    /**
     * Double-checked creation: the lock is taken only while no instance exists yet.
     */
    public static AppShortcutsManager getInstance(Context context) {
        if (instance == null) {
            synchronized (AppShortcutsManager.class) {
                if (instance == null) {
                    instance = new AppShortcutsManager(context);
                }
            }
        }
        return instance;
    }
    
    /**
     * 处理从 JS 层传来的 App Shortcuts 数据
     * @param shortcutsArray JSON 数组字符串，格式: [{"id":"xxx","title":"xxx","desc":"xxx","icon":"xxx"}, ...]
     * @return 是否处理成功
     */
    public static boolean updateAppShortcuts(Context context, String shortcutsArray) {
        AppLog.d(TAG, "updateAppShortcuts called with: " + shortcutsArray);
        
        if (context == null) {
            Log.e(TAG, "updateAppShortcuts: context is null");
            return false;
        }
        
        // Shortcut APIs need API 25 (Android 7.1), so older devices get false without any parsing.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1) {
            Log.w(TAG, "App Shortcuts not supported on this Android version (< 7.1)");
            return false;
        }
        
        if (shortcutsArray == null || shortcutsArray.isEmpty()) {
            Log.e(TAG, "updateAppShortcuts: jsonString is null or empty");
            return false;
        }
        
        try {
            // Malformed text, or a top-level value that is not an array, throws JSONException and
            // returns false.
            JSONArray jsonArray = new JSONArray(shortcutsArray);
            AppShortcutsManager manager = AppShortcutsManager.getInstance(context);
            return manager.updateShortcutsFromJS(jsonArray);
        } catch (JSONException e) {
            Log.e(TAG, "updateAppShortcuts: JSON parsing error", e);
            return false;
        }
    }
    
    /**
     * 从 JS 数据更新快捷方式
     */
    @RequiresApi(api = Build.VERSION_CODES.N_MR1)
    private boolean updateShortcutsFromJS(JSONArray jsonArray) {
        if (context == null) {
            Log.e(TAG, "Context is null");
            return false;
        }
        
        ShortcutManager shortcutManager = context.getSystemService(ShortcutManager.class);
        if (shortcutManager == null) {
            Log.e(TAG, "ShortcutManager is null");
            return false;
        }
        
        try {
            List<ShortcutInfo> shortcuts = new ArrayList<>();
            
            // 解析 JSON 数组
            for (int i = 0; i < jsonArray.length(); i++) {
                // An element that is not an object throws here, and the catch below returns false.
                // Existing shortcuts stay as they were, since nothing is set until the loop ends.
                JSONObject item = jsonArray.getJSONObject(i);
                
                // Missing keys become empty strings, so an entry without id or title is dropped
                // below.
                String id = item.optString("id", "");
                String title = item.optString("title", "");
                String desc = item.optString("desc", "");
                String icon = item.optString("icon", "");
                
                // 验证必需字段
                if (id.isEmpty() || title.isEmpty()) {
                    Log.w(TAG, "Shortcut missing required fields (id or title), skipping");
                    continue;
                }
                
                // 创建 ShortcutInfo
                ShortcutInfo shortcut = createShortcutFromData(id, title, desc, icon, i);
                // createShortcutFromData returns null when building fails, and that entry is
                // dropped.
                if (shortcut != null) {
                    shortcuts.add(shortcut);
                }
            }
            
            // An empty array, or one with no valid entries, clears all dynamic shortcuts and still
            // counts as success.
            if (shortcuts.isEmpty()) {
                Log.w(TAG, "No valid shortcuts to create");
                // 清除所有现有的动态 shortcuts（但保留静态配置的）
                shortcutManager.removeAllDynamicShortcuts();
                return true;
            }
            
            // 获取最大 shortcuts 数量
            int maxShortcuts = shortcutManager.getMaxShortcutCountPerActivity();
            // Keeps the lowest-index entries: with a limit of 4 and 6 valid entries, the last 2
            // are cut.
            if (shortcuts.size() > maxShortcuts) {
                Log.w(TAG, "Shortcuts count (" + shortcuts.size() + ") exceeds max limit (" + maxShortcuts + "), truncating");
                shortcuts = shortcuts.subList(0, maxShortcuts);
            }
            
            // 更新动态 shortcuts
            shortcutManager.setDynamicShortcuts(shortcuts);
            
            AppLog.d(TAG, "App Shortcuts updated successfully: " + shortcuts.size() + " shortcuts");
            return true;
            
        } catch (Exception e) {
            Log.e(TAG, "Error updating shortcuts", e);
            return false;
        }
    }
    
    /**
     * 从数据创建 ShortcutInfo
     */
    @RequiresApi(api = Build.VERSION_CODES.N_MR1)
    private ShortcutInfo createShortcutFromData(String id, String title, String desc, String iconName, int rank) {
        try {
            // 创建 Intent，使用 action 作为 shortcut ID（与 id 相同）
            Intent intent = new Intent(context, AppActivity.class);
            intent.setAction(id); // action = id
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            
            // 创建 ShortcutInfo.Builder，使用应用图标
            ShortcutInfo.Builder builder = new ShortcutInfo.Builder(context, id)
                    .setShortLabel(title)
                    .setLongLabel(desc.isEmpty() ? title : desc)
                    .setIcon(Icon.createWithResource(context, R.mipmap.ic_launcher))
                    .setIntent(intent)
                    .setRank(rank);
            
            AppLog.d(TAG, "Created shortcut: id=" + id + ", action=" + id + ", title=" + title);
            
            return builder.build();
            
        } catch (Exception e) {
            Log.e(TAG, "Error creating shortcut: " + id, e);
            return null;
        }
    }
    
    /**
     * 处理 Shortcut 点击事件
     * 返回 shortcut ID（通过 action 获取）
     * 
     * @param intent 包含 shortcut action 的 Intent
     * @return shortcut ID，如果不是 shortcut 则返回 null
     */
    public static String handleShortcutAction(Intent intent) {
        if (intent == null) {
            return null;
        }
        
        String action = intent.getAction();
        
        // 检查是否是从 shortcut 启动（action 不是系统默认 action）
        if (action != null && 
            !action.equals(Intent.ACTION_MAIN) && 
            !action.equals(Intent.ACTION_VIEW) &&
            !action.startsWith("android.intent.action.")) {
            // action 就是 shortcut ID
            AppLog.d(TAG, "Shortcut ID detected: " + action);
            return action;
        }
        
        return null;
    }
    
    /**
     * 禁用指定的 shortcut
     */
    @RequiresApi(api = Build.VERSION_CODES.N_MR1)
    public boolean disableShortcut(String shortcutId, String disabledMessage) {
        // These instance methods need API 25 per their annotation and have no version check of
        // their own, unlike the static entry points.
        if (context == null) return false;
        
        ShortcutManager shortcutManager = context.getSystemService(ShortcutManager.class);
        if (shortcutManager != null) {
            try {
                List<String> ids = new ArrayList<>();
                ids.add(shortcutId);
                // Returns true once the system call returns; any exception is logged and gives
                // false.
                shortcutManager.disableShortcuts(ids, disabledMessage);
                AppLog.d(TAG, "Shortcut disabled: " + shortcutId);
                return true;
            } catch (Exception e) {
                Log.e(TAG, "Error disabling shortcut: " + shortcutId, e);
            }
        }
        return false;
    }
    
    /**
     * 启用指定的 shortcut
     */
    @RequiresApi(api = Build.VERSION_CODES.N_MR1)
    public boolean enableShortcut(String shortcutId) {
        if (context == null) return false;
        
        ShortcutManager shortcutManager = context.getSystemService(ShortcutManager.class);
        if (shortcutManager != null) {
            try {
                List<String> ids = new ArrayList<>();
                ids.add(shortcutId);
                shortcutManager.enableShortcuts(ids);
                AppLog.d(TAG, "Shortcut enabled: " + shortcutId);
                return true;
            } catch (Exception e) {
                Log.e(TAG, "Error enabling shortcut: " + shortcutId, e);
            }
        }
        return false;
    }
    
    /**
     * 获取最大 shortcuts 数量
     */
    @RequiresApi(api = Build.VERSION_CODES.N_MR1)
    public int getMaxShortcutCount() {
        // Returns 0 when the context or service is missing, so 0 means unavailable rather than a
        // real limit.
        if (context == null) return 0;
        
        ShortcutManager shortcutManager = context.getSystemService(ShortcutManager.class);
        if (shortcutManager != null) {
            return shortcutManager.getMaxShortcutCountPerActivity();
        }
        return 0;
    }
    
    /**
     * 删除所有动态 shortcuts
     * @param context Context
     * @return 是否删除成功
     */
    public static boolean removeAllShortcuts(Context context) {
        if (context == null) {
            Log.e(TAG, "removeAllShortcuts: context is null");
            return false;
        }
        
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1) {
            Log.w(TAG, "App Shortcuts not supported on this Android version");
            return false;
        }
        
        try {
            AppShortcutsManager manager = AppShortcutsManager.getInstance(context);
            Context appContext = manager.context;
            if (appContext == null) {
                Log.e(TAG, "Context is null");
                return false;
            }
            
            ShortcutManager shortcutManager = appContext.getSystemService(ShortcutManager.class);
            if (shortcutManager != null) {
                // 删除所有动态 shortcuts
                shortcutManager.removeAllDynamicShortcuts();
                AppLog.d(TAG, "All shortcuts removed");
                return true;
            }
        } catch (Exception e) {
            Log.e(TAG, "Error removing all shortcuts", e);
        }
        
        return false;
    }
}
