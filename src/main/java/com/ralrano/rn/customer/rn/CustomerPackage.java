/*
 * Hands React Native one native module per createNativeModules call: whatever
 * CustomerModule.getInstance returns for the given context, inside an immutable one-element list,
 * so getInstance decides whether a module is reused.
 */
package com.ralrano.rn.customer.rn;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;

import java.util.Collections;
import java.util.List;

/**
 * Registers CustomerModule with React Native, which creates it through getInstance.
 */
public class CustomerPackage implements ReactPackage {
    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        return Collections.singletonList(CustomerModule.getInstance(reactContext));
    }
}
