/*
 * Hands React Native one native module per createNativeModules call: whatever
 * WithdrawModule.getInstance returns for the given context, inside an immutable one-element list,
 * so getInstance decides whether a module is reused.
 */
package com.ralrano.rn.withdraw.react;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;

import java.util.Collections;
import java.util.List;

/**
 * Registers WithdrawModule with React Native, which creates it through getInstance.
 */
public class WithdrawPackage implements ReactPackage {
    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        return Collections.singletonList(WithdrawModule.getInstance(reactContext));
    }
}
