// Stand-in for React Native (no registry serves it here): base of the Java modules.
package com.facebook.react.bridge;

public abstract class BaseJavaModule implements NativeModule {
    @Override
    public void initialize() {
    }

    @Override
    public void invalidate() {
    }

    @Override
    public void onCatalystInstanceDestroy() {
    }
}
