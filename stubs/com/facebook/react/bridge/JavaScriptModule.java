// Stand-in for React Native (no registry serves it here): marks an interface implemented on the JS side.
package com.facebook.react.bridge;

public interface JavaScriptModule {
}
