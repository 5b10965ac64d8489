/*
 * Decides whether an auto-tracked event is dropped by mapping its name to a flag and testing that
 * flag against the mask configured in ODConfigPrivate.
 */
package com.fenrevel.onedata.android.autotrack;

import com.fenrevel.onedata.android.ODConfigPrivate;

public class AutoTrackManager {

    /**
     * True means drop: unknown names are kept, a NONE config drops every known name, and config 5
     * (FIRST_OPEN|FOCUS_IN) keeps focus_in (4) but drops kill_app (16).
     */
    public static boolean filterEventByName(String eventName){
        AutoTrackEvent autoTrackEventType = getAutoTrackEventTypeByName(eventName);
        AutoTrackEvent autoTrackConfig = ODConfigPrivate.getAutoTrackEvent();

        if (autoTrackEventType == AutoTrackEvent.NONE){
            return false;
        }else if (autoTrackConfig == AutoTrackEvent.NONE){
            return true;
        }

        boolean isNeedFilter = !AutoTrackEvent.hasValue(autoTrackConfig.getValue(),autoTrackEventType);

        return isNeedFilter;
    }

    private static AutoTrackEvent getAutoTrackEventTypeByName(String eventName){
        AutoTrackEvent autoTrackEvent;
        // No name maps to APP_CRASH, and a null name makes this string switch throw.
        switch (eventName){
            case "first_open":
                autoTrackEvent = AutoTrackEvent.FIRST_OPEN;
                break;
            case "device_enter":
                autoTrackEvent = AutoTrackEvent.DEVICE_ENTER;
                break;

            case "focus_in":
                autoTrackEvent = AutoTrackEvent.FOCUS_IN;
                break;

            case "focus_out":
                autoTrackEvent = AutoTrackEvent.FOCUS_OUT;
                break;

            case "kill_app":
                autoTrackEvent = AutoTrackEvent.KILL_APP;
                break;

            default:
                autoTrackEvent = AutoTrackEvent.NONE;
        }

        return autoTrackEvent;
    }
}
