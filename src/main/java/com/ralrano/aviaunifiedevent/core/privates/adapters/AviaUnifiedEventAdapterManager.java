/*
 * Builds and holds one adapter object per supported platform, keyed by the platform's name. The
 * first call to sharedInstance runs the constructor, which tries AppsFlyer and Facebook in turn.
 * For each one it looks up the class through AviaEventExtraTool, creates it with its public
 * no-argument constructor and stores it under its name. A platform whose class or name is null, or
 * whose creation throws, is skipped with no log. Callers then look up one adapter by platform or
 * take a list of all loaded ones.
 */
package com.ralrano.aviaunifiedevent.core.privates.adapters;

import com.ralrano.aviaunifiedevent.core.privates.AviaEventExtraTool;
import com.ralrano.aviaunifiedevent.core.publics.constant.AviaUnifiedEventConstant.AviaUnifiedEventPlatform;
import com.ralrano.aviaunifiedevent.core.publics.constant.AviaUnifiedEventConstantManager;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 功能描述：适配器管理类
 */
public class AviaUnifiedEventAdapterManager {
    /**
     * Written only while the constructor runs; afterwards it is only read.
     */
    private final HashMap<String, AviaEventAdapter> adapterDict;
    private static volatile AviaUnifiedEventAdapterManager ins;

    // ------------ Life Cycle BEGIN ------------
    AviaUnifiedEventAdapterManager() {
        adapterDict = new HashMap<>();
        initPlatformAdapters();
    }

    private void initPlatformAdapters() {
        AviaUnifiedEventPlatform[] allPlatform = new AviaUnifiedEventPlatform[]{
                AviaUnifiedEventPlatform.AppsFlyer,
                AviaUnifiedEventPlatform.Facebook
        };
        for (AviaUnifiedEventPlatform platform : allPlatform) {
            // Any Throwable, such as a missing class, a missing constructor or a failed cast, is
            // caught and dropped, so one platform failing cannot stop the next from loading.
            try {
                Class<?> clazz = AviaEventExtraTool.ClassForPlatform(platform);
                if (null != clazz) {
                    AviaEventAdapter eventAdapter = (AviaEventAdapter) clazz.getConstructor().newInstance();
                    String platformName = AviaEventExtraTool.NameForPlatform(platform);
                    if (null != platformName) {
                        adapterDict.put(platformName, eventAdapter);
                    }
                }
            } catch (Throwable ex) {
            }
        }
    }

    public static AviaUnifiedEventAdapterManager sharedInstance() {
        if (null == ins) {
            // This locks on AviaUnifiedEventConstantManager.class, the same monitor that class
            // uses for its own singleton.
            synchronized (AviaUnifiedEventConstantManager.class) {
                if (null == ins) {
                    ins = new AviaUnifiedEventAdapterManager();
                }
            }
        }
        return ins;
    }

    // ------------ Life Cycle END ------------
    public AviaEventAdapter adapterForPlatform(AviaUnifiedEventPlatform platform) {
        String platformName = AviaEventExtraTool.NameForPlatform(platform);
        // Returns null when nothing was stored under this platform's name, for example when its
        // class failed to load.
        return adapterDict.get(platformName);
    }

    public ArrayList<AviaEventAdapter> adapters() {
        // Each call returns a new list, so callers may change it without touching the map; the
        // order follows HashMap iteration, not priority.
        return new ArrayList<>(adapterDict.values());
    }
}
