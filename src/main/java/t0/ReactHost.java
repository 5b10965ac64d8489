package t0;

import android.app.Application;

import app.hotreload.HotUpdateManager;
import com.ralrano.rn.vipmember.VIPMemberPackage;

import g0.BundleLoader;

import rnhost.RnHost;

/**
 * React host of the VIP member page: loads the hot-updated bundle when one is installed, else the
 * built-in assets/vipmember.android.bundle.
 */
public class ReactHost extends RnHost {

    public ReactHost(Application application) {
        super(application, "vipmember", new VIPMemberPackage());
    }

    @Override
    protected String getJSBundleFile() {
        BundleLoader loader = HotUpdateManager.getInstance().getLoader();
        String path = loader != null ? loader.getBundlePath() : null;
        return path != null ? path : super.getJSBundleFile();
    }
}
