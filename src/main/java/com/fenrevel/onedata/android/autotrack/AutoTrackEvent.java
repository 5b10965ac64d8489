/*
 * Bit flags for auto-tracked event kinds that OR into one int mask; NONE is 0 and ALL sets all six
 * single bits.
 */
package com.fenrevel.onedata.android.autotrack;

public enum AutoTrackEvent {
    NONE(0),
    FIRST_OPEN(1 << 0),
    DEVICE_ENTER(1 << 1),
    FOCUS_IN(1 << 2),
    FOCUS_OUT(1 << 3),
    KILL_APP(1 << 4),
    APP_CRASH(1 << 5),
    ALL(FIRST_OPEN.getValue() | DEVICE_ENTER.getValue() |FOCUS_IN.getValue() | FOCUS_OUT.getValue() |KILL_APP.getValue() | APP_CRASH.getValue());



    private final int value;

    AutoTrackEvent(int value) {
        this.value = value;
    }

    /**
     * True when every bit of event is set in value; NONE (0) always passes.
     */
    public static boolean hasValue(int value,AutoTrackEvent event){
        return (value & event.getValue()) == event.getValue();
    }

    public int getValue() {
        return value;
    }
}
