/*
 * Collects the third-party React Native packages, one instance of each, covering storage,
 * clipboard, pickers, file system, gestures, SVG, web view, Lottie, Sentry and others, into one
 * list for registering with a React host.
 */
package com.ralrano.rn.account;

import com.airbnb.android.react.lottie.LottiePackage;
import com.facebook.react.ReactPackage;
import com.horcrux.svg.SvgPackage;
import com.imagepicker.ImagePickerPackage;
import com.learnium.RNDeviceInfo.RNDeviceInfo;
import com.oblador.vectoricons.VectorIconsPackage;
import com.reactcommunity.rndatetimepicker.RNDateTimePickerPackage;
import com.reactnative.ivpusic.imagepicker.PickerPackage;
import com.reactnativecommunity.asyncstorage.AsyncStoragePackage;
import com.reactnativecommunity.clipboard.ClipboardPackage;
import com.reactnativecommunity.picker.RNCPickerPackage;
import com.reactnativecommunity.webview.RNCWebViewPackage;
import com.rnfs.RNFSPackage;
import com.rnziparchive.RNZipArchivePackage;
import com.swmansion.gesturehandler.RNGestureHandlerPackage;
import com.th3rdwave.safeareacontext.SafeAreaContextPackage;
import com.zoontek.rnpermissions.RNPermissionsPackage;

import io.sentry.react.RNSentryPackage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AccountPackageUtil {
    /**
     * Each call creates fresh package instances, so two callers never share package objects.
     */
    public static List<ReactPackage> getAllThirdPackages(){
        // Arrays.asList gives a fixed-size list, so it is copied into an ArrayList that callers
        // can add to or remove from; the order is the order written here.
        List<ReactPackage> reactPackages = new ArrayList<>(Arrays.asList(new AsyncStoragePackage(),
                new ClipboardPackage(),
                new RNDateTimePickerPackage(),
                new RNCPickerPackage(),
                new RNFSPackage(),
                new RNGestureHandlerPackage(),
                new SafeAreaContextPackage(),
                new SvgPackage(),
                new RNZipArchivePackage(),
                new VectorIconsPackage(),
                new ImagePickerPackage(),
                new RNDeviceInfo(),
                new RNPermissionsPackage(),
                new RNCWebViewPackage(),
                new PickerPackage(),
                new LottiePackage(),
                new RNSentryPackage()));
        return reactPackages;
    }
}
