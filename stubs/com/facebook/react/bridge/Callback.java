// Stand-in for React Native (no registry serves it here): a callback JS passes to a module.
package com.facebook.react.bridge;

public interface Callback {
    void invoke(Object... args);
}
