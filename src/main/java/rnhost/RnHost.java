/*
 * Configures a ReactNativeHost for one named RN module. Its package list puts the module's own
 * package between the main package and the third-party packages, and its bundle is read from the
 * asset named after the module.
 */
package rnhost;

import android.app.Application;

import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.react.shell.MainReactPackage;
import com.ralrano.rn.account.AccountPackageUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * React Native host of one RN module: the main package, the module's own package and the
 * third-party packages; the bundle is assets/&lt;name&gt;.android.bundle.
 */
public class RnHost extends ReactNativeHost {

    private final String name;
    private final ReactPackage modulePackage;

    public RnHost(Application application, String name, ReactPackage modulePackage) {
        super(application);
        this.name = name;
        this.modulePackage = modulePackage;
    }

    @Override
    protected List<ReactPackage> getPackages() {
        List<ReactPackage> packages = new ArrayList<>();
        packages.add(new MainReactPackage(null));
        packages.add(modulePackage);
        packages.addAll(AccountPackageUtil.getAllThirdPackages());
        return packages;
    }

    @Override
    protected String getBundleAssetName() {
        // For the name "customer" this gives customer.android.bundle.
        return name + ".android.bundle";
    }

    @Override
    protected String getJSMainModuleName() {
        return "index";
    }

    @Override
    public boolean getUseDeveloperSupport() {
        // With developer support off, the bundle is loaded from the app's assets rather than from
        // a packager.
        return false;
    }
}
