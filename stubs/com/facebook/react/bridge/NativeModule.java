// Stand-in for React Native (no registry serves it here): a Java module JS can call.
package com.facebook.react.bridge;

public interface NativeModule {
    String getName();

    void initialize();

    void invalidate();

    void onCatalystInstanceDestroy();
}
