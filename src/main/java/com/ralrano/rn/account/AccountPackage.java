/*
 * Hands React Native the list of native modules for the account feature.
 */
package com.ralrano.rn.account;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;

import java.util.Collections;
import java.util.List;

/**
 * Registers AccountModule with React Native, which creates it through getInstance.
 */
public class AccountPackage implements ReactPackage {
    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // singletonList gives an immutable list with one element; whether getInstance returns a
        // shared module is decided in AccountModule.
        return Collections.singletonList(AccountModule.getInstance(reactContext));
    }
}
