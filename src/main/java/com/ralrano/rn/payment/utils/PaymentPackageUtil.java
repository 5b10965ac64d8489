/*
 * Builds the list of third-party React Native packages, with one new instance of each package per
 * call.
 */
package com.ralrano.rn.payment.utils;

import com.facebook.react.ReactPackage;
import com.horcrux.svg.SvgPackage;
import com.oblador.vectoricons.VectorIconsPackage;
import com.reactcommunity.rndatetimepicker.RNDateTimePickerPackage;
import com.reactnativecommunity.asyncstorage.AsyncStoragePackage;
import com.reactnativecommunity.clipboard.ClipboardPackage;
import com.reactnativecommunity.picker.RNCPickerPackage;
import com.reactnativecommunity.webview.RNCWebViewPackage;
import com.rnfs.RNFSPackage;
import com.rnziparchive.RNZipArchivePackage;
import com.swmansion.gesturehandler.RNGestureHandlerPackage;
import com.th3rdwave.safeareacontext.SafeAreaContextPackage;

import io.sentry.react.RNSentryPackage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PaymentPackageUtil {

    /**
     * 获取所有的 React Native 包
     * @return 包含所有 React Native 包的列表
     */
    public static List<ReactPackage> getAllThirdPackages() {
        // Wrapped in a new ArrayList because Arrays.asList returns a fixed-size list, so callers
        // can add or remove packages afterwards. Every call constructs fresh package objects, so
        // repeated calls never share package instances.
        return new ArrayList<>(Arrays.asList(
                new AsyncStoragePackage(),
                new ClipboardPackage(),
                new RNDateTimePickerPackage(),
                new RNCPickerPackage(),
                new RNFSPackage(),
                new RNGestureHandlerPackage(),
                new SafeAreaContextPackage(),
                new SvgPackage(),
                new RNZipArchivePackage(),
                new VectorIconsPackage(),
                new RNCWebViewPackage(),
                new RNSentryPackage()
        ));
    }
}
