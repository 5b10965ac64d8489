// Stand-in for React Native (no registry serves it here): an array passed to JS.
package com.facebook.react.bridge;

import java.util.ArrayList;

public interface WritableArray {
    void pushNull();

    void pushBoolean(boolean value);

    void pushDouble(double value);

    void pushInt(int value);

    void pushString(String value);

    void pushArray(WritableArray array);

    void pushMap(WritableMap map);

    int size();

    ArrayList<Object> toArrayList();
}
