/*
 * Configures the React Native host for the account screens: a fixed package list, no developer
 * support, and a JS bundle chosen at load time between the copy shipped in assets and a downloaded
 * copy under the app's external files directory. getJSBundleFile reads the "version" field of
 * account.config.json in assets and of config.json beside the downloaded bundle, and compares them
 * segment by segment with compareVersion. It returns the downloaded path only when that copy is
 * not older and the file is non-empty; otherwise it returns the superclass value, which leaves
 * loading to the asset named by getBundleAssetName.
 */
package com.ralrano.rn.account.component;

import android.app.Application;
import android.util.Log;

import com.ralrano.rn.account.AccountPackage;
import com.ralrano.rn.account.AccountPackageUtil;
import com.ralrano.rn.account.AccountRnDataHelper;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.react.shell.MainReactPackage;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountReactHost extends ReactNativeHost {

    private static final String TAG = "AccountReactHost";


    private static volatile AccountReactHost INSTANCE;



    public AccountReactHost(Application application) {
        super(application);
        AccountRnDataHelper.getInstance().getAssetsRnVersion(application);
    }


    /**
     * 简单版本比较：按 "." 拆分，逐段对比（数字）
     * 返回:
     * 1 -> v1 > v2
     * -1 -> v1 < v2
     * 0 -> 相等
     */
    private int compareVersion(String v1, String v2) {
        // Missing versions count as equal. Segments compare as integers and the shorter version is
        // padded with zeros: "1.10" against "1.9" gives 1 because 10 > 9, and "1.2" against
        // "1.2.0" gives 0. A non-numeric segment makes Integer.parseInt throw
        // NumberFormatException, which propagates out of getJSBundleFile.
        if (v1 == null || v2 == null) return 0;
        String[] parts1 = v1.split("\\.");
        String[] parts2 = v2.split("\\.");
        int len = Math.max(parts1.length, parts2.length);
        for (int i = 0; i < len; i++) {
            int num1 = i < parts1.length ? Integer.parseInt(parts1[i]) : 0;
            int num2 = i < parts2.length ? Integer.parseInt(parts2[i]) : 0;
            if (num1 > num2) return 1;
            if (num1 < num2) return -1;
        }
        return 0;
    }

    /**
     * Reads the bundled config; lines are joined without separators, and a missing asset or
     * malformed JSON yields null.
     */
    private JSONObject readAssetsConfig() {
        try {
            InputStream is = getApplication().getAssets().open("account.config.json");
            BufferedReader reader = new BufferedReader(new InputStreamReader(is));
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
            reader.close();
            is.close();
            return new JSONObject(sb.toString());
        } catch (IOException | JSONException e) {
            Log.e(TAG, "读取 assets config.json 异常", e);
            return null;
        }
    }

    /**
     * Same reading for the downloaded config.json; any I/O or parse failure yields null.
     */
    private JSONObject readFileConfig(File file) {
        try {
            FileReader fr = new FileReader(file);
            BufferedReader br = new BufferedReader(fr);
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }
            br.close();
            fr.close();
            return new JSONObject(sb.toString());
        } catch (IOException | JSONException e) {
            Log.e(TAG, "读取文件 config.json 异常", e);
            return null;
        }
    }

    /**
     * 重载 getJSBundleFile
     * 若热更新文件存在且版本不低于内置版本，使用热更新；否则使用assets内置bundle
     */
    @Override
    protected String getJSBundleFile() {

        Application application = getApplication();
        // getExternalFilesDir returns null when shared storage is unavailable, and then no
        // downloaded bundle can be located.
        File dir = application.getExternalFilesDir(null);

        if (dir == null) {
            return super.getJSBundleFile();
        }

        String path = dir.getAbsolutePath() + File.separator + "bundle" + File.separator
                + "account" + File.separator + "account.android.bundle";
        String pathConfig = dir.getAbsolutePath() + File.separator + "bundle" + File.separator
                + "account" + File.separator + "config.json";

        Log.i(TAG, "热更文件路径：" + path);
        File bundleFile = new File(path);
        File configFile = new File(pathConfig);

        String versionOld = null;
        String versionNew = null;

        try {
            JSONObject assetsConfig = readAssetsConfig();
            if (assetsConfig != null) {
                // The null fallback keeps a missing key as null, so the checks below treat it as
                // having no version.
                versionOld = assetsConfig.optString("version", null);
                Log.i(TAG, "Assets 版本：" + versionOld);
            }
        } catch (Exception e) {
            Log.e(TAG, "读取 assets config.json 失败", e);
        }

        // The exists check skips reading when nothing has been downloaded.
        if (configFile.exists()) {
            try {
                JSONObject fileConfig = readFileConfig(configFile);
                if (fileConfig != null) {
                    versionNew = fileConfig.optString("version", null);
                    Log.i(TAG, "下载版本：" + versionNew);
                }
            } catch (Exception e) {
                Log.e(TAG, "读取下载 config.json 失败", e);
            }
        }

        Log.i(TAG, "比较版本，内置：" + versionOld + " 和 下载：" + versionNew);

        // The version rules apply only when the assets version is known; if it is null, the
        // downloaded bundle is used whenever it exists and is non-empty, whatever its version.
        // Example: assets "2.0" with download "1.9" gives the assets bundle, while "2.0" with
        // "2.0" compares as 0 and falls through to the file check.
        if (versionOld != null) {
            if (versionNew == null) {
                Log.w(TAG, "下载版本不存在，使用 assets 下的 bundle");
                return super.getJSBundleFile();
            }

            // 版本比较，assets版本大于下载版本，用assets的
            if (compareVersion(versionOld, versionNew) > 0) {
                Log.w(TAG, "Assets 版本大于下载版本，使用 assets 下的 bundle");
                return super.getJSBundleFile();
            }
        }

        if (bundleFile.exists()) {
            // A zero-length file is treated as if absent.
            if (bundleFile.length() > 0) {
                Log.w(TAG, "热更文件存在，用热更文件");
                return path;
            } else {
                Log.w(TAG, "热更文件存在，长度为0");
            }
        }

        Log.w(TAG, "热更文件为空，用默认bundle");
        return super.getJSBundleFile();
    }



    @Override
    protected List<ReactPackage> getPackages() {
        // Core React Native modules first, then the account module, then the extra packages
        // AccountPackageUtil supplies.
        List<ReactPackage> packages = new ArrayList<>();
        packages.add(new MainReactPackage(null));
        packages.add(new AccountPackage());
        packages.addAll(AccountPackageUtil.getAllThirdPackages());
        return packages;

    }

    @Override
    protected String getBundleAssetName() {
        return "account.android.bundle";
    }

    @Override
    protected String getJSMainModuleName() {
        return "index";
    }


    /**
     * With developer support off, the bundle is loaded from getJSBundleFile or the asset rather
     * than from a development server.
     */
    @Override
    public boolean getUseDeveloperSupport() {
        return false;
    }
}
