// Stand-in for React Native (no registry serves it here): feature switches.
package com.facebook.react.config;

public class ReactFeatureFlags {
    public static boolean enableEagerRootViewAttachment = false;
}
