/*
 * Robolectric tests of the game's bridge jobs in the Cocos shell, each run against an AppActivity
 * started by the test. A reset before each test clears the helper singletons by reflection,
 * reopens the engine storage and initialises the Facebook SDK. A test then calls a bridge entry
 * point with the JSON the game would send and plays the other app's part by writing files and
 * feeding results through ShadowActivity.receiveResult. The answer is found by polling the scripts
 * the bridge evaluated for ones holding all expected fragments. The activity must be started
 * before a helper is called, since the helpers hold it.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.view.ViewGroup;

import com.applovin.adview.AppLovinFullscreenActivity;
import com.facebook.internal.CallbackManagerImpl;
import com.ralrano.rn.account.AccountRnDataHelper;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import m3.z0_2;

import org.cocos2dx.javascript.Replay.PngToMP4;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.cocos2dx.lib.Cocos2dxLocalStorage;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

/**
 * The game's JS-side jobs of the Cocos shell, each run from AppActivity: the JS entry point is
 * called as the game calls it, the device's part (camera, gallery, crop app, ad page) is played
 * by the test, and the answer is read from what the bridge evaluated in the game's JS.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CocosJobsTest {
    /**
     * A fresh folder per test, deleted afterwards, for save paths, frames and picked images.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private Application app;

    /** The helpers are singletons holding the first activity: each test starts from none. */
    @Before
    public void reset() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Pairs of class and static field name; each field is set to null except MaxRewardedAd's
        // "instances", which is a map and is emptied instead.
        for (Object[] f : new Object[][]{{AviaKYCVerificationHelper.class, "mInstace"}, {UserAvatarHelper.class, "mInstace"},
                {AppLovinHelper.class, "mInstace"}, {AppLovinHelper.class, "rewardedAd"}, {AppShortcutsManager.class, "instance"},
                {LocalStoreHelper.class, "mInstace"}, {LocalStoreHelper.class, "cur_data"},
                {com.applovin.mediation.ads.MaxRewardedAd.class, "instances"}}) {
            Field field = ((Class<?>) f[0]).getDeclaredField((String) f[1]);
            field.setAccessible(true);
            // Clearing the map keeps it usable by the next ad load, where a null map would not be.
            if (field.getName().equals("instances")) {
                ((java.util.Map<?, ?>) field.get(null)).clear();
            } else {
                field.set(null, null);
            }
        }
        // Reopens the engine's local storage, database "jsb.sqlite" with table "data", for this
        // test's application.
        Cocos2dxLocalStorage.init("jsb.sqlite", "data", app);
        Field paths = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        paths.setAccessible(true);
        ((java.util.Map<?, ?>) paths.get(null)).clear(); // roots of the previous test's data dir
        // What the Facebook AAR's init provider does on a device with the app id in the manifest.
        com.facebook.FacebookSdk.setApplicationId("1234");
        com.facebook.FacebookSdk.setClientToken("token");
        com.facebook.FacebookSdk.sdkInitialize(app);
    }

    private static AppActivity start(Intent intent) {
        // setup() runs create, start and resume; a null intent is a plain launch, and a shortcut's
        // intent is passed in later.
        return Robolectric.buildActivity(AppActivity.class, intent).setup().get();
    }

    private static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // Up to 200 rounds of idling then 25 ms sleep, about five seconds, before the final check.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    /** The JS callbacks evaluated so far whose text holds all the given parts. */
    private static List<String> js(String... parts) {
        List<String> found = new ArrayList<>();
        // Every script evaluated so far in this run, so later tests also see earlier tests'
        // scripts; with no parts given, every script matches.
        for (String script : Cocos2dxJavascriptJavaBridge.getEvaluated()) {
            boolean all = true;
            for (String part : parts) {
                // Each part is checked, and one missing part makes the script not match.
                all &= script.contains(part);
            }
            if (all) {
                found.add(script);
            }
        }
        return found;
    }

    private static void awaitJs(String... parts) throws InterruptedException {
        idleUntil(() -> !js(parts).isEmpty());
    }

    private static void writePicture(File file, int color) throws Exception {
        file.getParentFile().mkdirs();
        // A 40 by 30 picture of one colour, stored as PNG so the helpers can decode it.
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static String saved(File dir, String prefix) {
        // Gives the first name found, in no set order, or null when the folder is missing or
        // nothing matches the prefix and ".png".
        String[] names = dir.list((d, name) -> name.startsWith(prefix) && name.endsWith(".png"));
        return names == null || names.length == 0 ? null : names[0];
    }

    @Test
    public void kycPhotoFromTheCameraIsCroppedSavedAndSentToJs() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        AppActivity activity = start(null);
        ShadowActivity shadow = shadowOf(activity);
        String savePath = tmp.newFolder("kyc").getPath() + "/";
        // The same fun/param JSON the game sends to start a KYC camera photo.
        AviaKYCVerificationHelper.Kyc_CustomAddUploadCall(new JSONObject().put("fun", "Kyc_ActivateCameraPhotos")
                .put("param", new JSONObject().put("imgPickType", "Camera").put("userId", "u1").put("savePath", savePath)
                        .put("imgFileName", "id_").put("showType", "FrontView")).toString());
        // Idling runs what the helper posted to the main thread, which starts the camera intent.
        shadowOf(Looper.getMainLooper()).idle();

        ShadowActivity.IntentForResult camera = shadow.getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        assertEquals(AviaConst.CAMERA_REQUEST_CODE_KYC, camera.requestCode);
        // _CameraFile is read only after the camera intent exists, since the helper sets it while
        // building that intent.
        writePicture(AviaKYCVerificationHelper._CameraFile, Color.BLUE); // the camera app's photo
        // Delivered with the camera's request code, the result makes the helper start the crop
        // step.
        shadow.receiveResult(camera.intent, Activity.RESULT_OK, null);

        ShadowActivity.IntentForResult crop = shadow.getNextStartedActivityForResult();
        assertEquals(AviaConst.CAMERA_CUT_REQUEST_CODE_KYC, crop.requestCode);
        // The crop step's output URI; the test writes the cropped picture there as the crop app
        // would.
        Uri output = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        writePicture(new File(output.getPath()), Color.GREEN); // the crop app's picture
        shadow.receiveResult(crop.intent, Activity.RESULT_OK, null);

        // All three parts must sit in one script: the camera callback, the save callback and the
        // success text.
        awaitJs("KYCUserSelectCamraCallBack", "Kyc_SavePhotosCallBack", "KYC-Save-Success");
        // The saved name starts with imgFileName, showType and userId, giving "id_FrontView_u1_".
        String name = saved(new File(savePath), "id_FrontView_u1_");
        assertNotNull(name);
        // The camera callback names the saved file.
        assertTrue(js("KYCUserSelectCamraCallBack").get(0).contains(name));
    }

    @Test
    public void kycWithAnUnknownPickTypeOpensNothing() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        AppActivity activity = start(null);
        AviaKYCVerificationHelper.Kyc_CustomAddUploadCall(new JSONObject().put("fun", "Kyc_ActivateCameraPhotos")
                .put("param", new JSONObject().put("imgPickType", "Scanner").put("userId", "u1").put("savePath", "/x/")
                        .put("imgFileName", "id_").put("showType", "FrontView")).toString());
        // A fun name the helper does not know is also passed without starting anything.
        AviaKYCVerificationHelper.Kyc_CustomAddUploadCall("{\"fun\":\"NoSuchStep\",\"param\":{}}");
        shadowOf(Looper.getMainLooper()).idle();
        // Neither the unknown pick type "Scanner" nor the unknown step started any activity.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /** The gallery's answer to a content query: the picked image's file path. */
    public static class Gallery extends ContentProvider {
        /**
         * Static so the test can set it before the pick result, while the provider instance itself
         * is created by Robolectric.
         */
        static String path;

        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // One row with the DATA column, where the helper reads the picked file's path.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{path});
            return cursor;
        }
        @Override public String getType(Uri uri) { return "image/png"; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void avatarFromTheLibraryIsCroppedSavedAndSentToJs() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        // Registered under "test.gallery", the authority of the URI returned by the pick below.
        Robolectric.setupContentProvider(Gallery.class, "test.gallery");
        ComponentName cropApp = new ComponentName("test.crop", "test.crop.CropActivity");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(cropApp);
        IntentFilter filter = new IntentFilter("com.android.camera.action.CROP");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("image/*");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(cropApp, filter);
        AppActivity activity = start(null);
        ShadowActivity shadow = shadowOf(activity);
        String dir = tmp.newFolder("avatar").getPath() + "/";
        UserAvatarHelper.UserCustomAvatarCall(new JSONObject().put("fun", "SelectPhoto_HeadIcon").put("param", new JSONObject()
                .put("type", "Library").put("userId", "u2").put("dirPath", dir).put("imageFileName", "head_")).toString());
        shadowOf(Looper.getMainLooper()).idle();

        ShadowActivity.IntentForResult pick = shadow.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals(AviaConst.ALBUM_RESULT_CODE_Avatar, pick.requestCode);
        File picked = tmp.newFile("picked.png");
        writePicture(picked, Color.RED);
        Gallery.path = picked.getPath();
        // The returned URI points at the Gallery provider, which turns it into the picture just
        // written.
        shadow.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://test.gallery/images/1")));

        ShadowActivity.IntentForResult crop = shadow.getNextStartedActivityForResult();
        assertEquals(AviaConst.ALBUM_CUT_RESULT_CODE_Avatar, crop.requestCode);
        // _LibraryCutFile, like _CameraFile, is read only after the crop intent was built.
        writePicture(UserAvatarHelper._LibraryCutFile, Color.YELLOW); // the crop app's 1:1 picture
        shadow.receiveResult(crop.intent, Activity.RESULT_OK, null);

        awaitJs("UserAvatarCallBack", "SaveImage_HeadIconCallBack", "Save Success");
        // The avatar's name starts with imageFileName then userId.
        assertNotNull(saved(new File(dir), "head_u2_"));
    }

    @Test
    public void avatarLibraryResultWithoutDataIsIgnored() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        AppActivity activity = start(null);
        UserAvatarHelper.UserCustomAvatarCall(new JSONObject().put("fun", "SelectPhoto_HeadIcon").put("param", new JSONObject()
                .put("type", "Library").put("userId", "u2").put("dirPath", "/x/").put("imageFileName", "head_")).toString());
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        // A result with no data intent after the pick.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, null);
        // With no data, no crop step is started.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void locationAndVibration() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        start(null);
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // GPS is enabled and a location simulated before getLocation, so a fix is there to answer
        // with.
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(48.85);
        here.setLongitude(2.35);
        shadowOf(manager).simulateLocation(here);

        BridgeJS.getLocation("{\"requestTag\":\"t1\"}");
        // The answer carries the request tag unchanged together with the latitude set above.
        awaitJs("LocationCallBack", "\"requestTag\":\"t1\"", "\"latitude\":48.85");
        assertEquals(2.35, z0_2.f().getLastLocation().getLongitude(), 1e-9);

        BridgeJS.vibrate("{\"intensity\":\"hall\"}");
        Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
        // An intensity of "hall" leads to a vibration the shadow records as 200 ms.
        assertTrue(shadowOf(vibrator).isVibrating());
        assertEquals(200, shadowOf(vibrator).getMilliseconds());
    }

    @Test
    public void locationWithoutPermissionAsksForItAndAnswersNothing() throws Exception {
        AppActivity activity = start(null);
        BridgeJS.getLocation("{\"requestTag\":\"t2\"}");
        // Without location permission the bridge asks for one of the ACCESS_ location permissions.
        assertTrue(shadowOf(activity).getLastRequestedPermission().requestedPermissions[0].startsWith("android.permission.ACCESS_"));
        Thread.sleep(100);
        // After a short wait no script mentions the tag, so nothing answered this request.
        assertTrue(js("t2").isEmpty());
    }

    @Test
    public void localStoreKeepsDataAndKeysInItsFile() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        start(null);
        // With storage permission the data goes to the helper's file.
        BridgeJS.setLocalData("level", "12");
        assertEquals("12", BridgeJS.getLocalData("level"));
        // An unknown key reads as the empty string, not null.
        assertEquals("", BridgeJS.getLocalData("unknown"));
        String secret = KeyStoreUtil.encrypt("token-1");
        assertEquals("token-1", KeyStoreUtil.decrypt(secret));

        // A new start reads the data and the key pair back from the file.
        KeyStoreUtil.privateKey_ = null;
        // Nulling both keys and calling reset() drops the cached keys, the helper instance and its
        // cur_data, so the values below must come from the file.
        KeyStoreUtil.publicKey_ = null;
        reset();
        assertEquals("12", BridgeJS.getLocalData("level"));
        assertEquals("token-1", KeyStoreUtil.decrypt(secret));

        // After cleaning, a new start finds no value for the key.
        BridgeJS.cleanLocalData();
        reset();
        assertEquals("", BridgeJS.getLocalData("level"));
    }

    @Test
    public void localStoreWithoutStoragePermissionUsesTheEngineStorage() throws Exception {
        start(null);
        BridgeJS.setLocalData("level", "3");
        // Without storage permission the value lands in the engine's storage and is read back from
        // there.
        assertEquals("3", Cocos2dxLocalStorage.getItem("level"));
        assertEquals("3", BridgeJS.getLocalData("level"));
        assertEquals("", BridgeJS.getLocalData("unknown"));
    }

    @Test
    public void appShortcutsAreSetAndTheirLaunchIsToldToJs() throws Exception {
        start(null);
        // The second entry has an empty id and is left out, so one dynamic shortcut is set and the
        // call answers "true".
        assertEquals("true", BridgeJS.updateAppShortcuts(
                "[{\"id\":\"daily\",\"title\":\"Daily bonus\",\"icon\":\"gift\"},{\"id\":\"\",\"title\":\"no id\"}]"));
        List<ShortcutInfo> shortcuts = app.getSystemService(ShortcutManager.class).getDynamicShortcuts();
        assertEquals(1, shortcuts.size());
        Intent launch = shortcuts.get(0).getIntent();
        // The shortcut's launch intent uses its id as the action.
        assertEquals("daily", launch.getAction());

        // Starting with that intent makes the activity tell JS which shortcut launched it.
        start(launch);
        awaitJs("AppShortcutCallBack", "\"shortcutId\":\"daily\"");
    }

    @Test
    public void appShortcutsFromEmptyOrBrokenTextChangeNothing() throws Exception {
        start(null);
        BridgeJS.updateAppShortcuts("[{\"id\":\"daily\",\"title\":\"Daily bonus\"}]");
        // Empty text and text that is not a JSON array both answer "false" and leave the shortcut
        // set before.
        assertEquals("false", BridgeJS.updateAppShortcuts(""));
        assertEquals("false", BridgeJS.updateAppShortcuts("{daily"));
        assertEquals(1, app.getSystemService(ShortcutManager.class).getDynamicShortcuts().size());
    }

    @Test
    public void rewardedAdLoadsShowsIsClickedAndHidden() throws Exception {
        AppActivity activity = start(null);
        // The rewarded ad loads when the activity starts and is reported to JS as filled.
        awaitJs("advertisingEventTrack", "app_ads_fill");
        BridgeJS.showAd("{\"ad_scene\":\"bonus\"}");
        // The Ready answer names the ad_scene, here "bonus".
        awaitJs("advertisingShownComplete", "Ready", "bonus");

        Intent page = shadowOf(app).getNextStartedActivity();
        assertEquals(AppLovinFullscreenActivity.class.getName(), page.getComponent().getClassName());
        // Preset so the assertion below shows the ad page's start resets it.
        BridgeJS.adURL = "stale";
        ActivityController<AppLovinFullscreenActivity> ad = Robolectric.buildActivity(AppLovinFullscreenActivity.class, page).setup();
        assertEquals("", BridgeJS.adURL); // reset by the hook after the page's onCreate
        awaitJs("advertisingEventTrack", "app_ads_imp", "bonus");

        ((ViewGroup) ad.get().findViewById(android.R.id.content)).getChildAt(0).performClick();
        assertEquals(BridgeJS.AviaAdType.AviaAd_Store, BridgeJS.adType);
        // The click sets a store ad type and a market link tagged with load_type=store.
        assertTrue(BridgeJS.adURL.startsWith("market://details?") && BridgeJS.adURL.contains("load_type=store"));
        awaitJs("app_ads_click", "\"adid\":\"" + BridgeJS.adId + "\"", "\"adtype\":1", "load_type=store");
        // The store link is opened with an ACTION_VIEW intent.
        assertEquals(Intent.ACTION_VIEW, shadowOf(app).getNextStartedActivity().getAction());

        // Closing the ad page reports Hide and app_ads_hide, then a new request app_ads_req, while
        // the game activity stays open.
        ad.pause().stop().destroy();
        awaitJs("advertisingShownComplete", "Hide");
        awaitJs("app_ads_hide", "\"adtype\":1");
        awaitJs("app_ads_req");
        assertFalse(activity.isFinishing());
    }

    @Test
    public void rewardedAdShownTwiceAnswersUnknownAndTakesTheSceneFallback() throws Exception {
        start(null);
        awaitJs("advertisingEventTrack", "app_ads_fill");
        // An empty ad_scene falls back to scene, so this answer names "lobby".
        BridgeJS.showAd("{\"ad_scene\":\"\",\"scene\":\"lobby\"}");
        // A second call before the first ad page closes answers Unknown with its own scene,
        // "shop".
        BridgeJS.showAd("{\"scene\":\"shop\"}");
        awaitJs("advertisingShownComplete", "Ready", "lobby");
        awaitJs("advertisingShownComplete", "Unknown", "shop");
        assertEquals(AppLovinFullscreenActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // Only one ad page was started for the two calls.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /**
     * Writes raw RGBA pixels with no header, 36 × 64 × 4 = 9216 bytes, as the frame files read by
     * PngToMP4.
     */
    private File frame(String name, int color) throws Exception {
        File file = new File(tmp.getRoot(), name);
        Bitmap bitmap = Bitmap.createBitmap(36, 64, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        java.nio.ByteBuffer pixels = java.nio.ByteBuffer.allocate(36 * 64 * 4);
        bitmap.copyPixelsToBuffer(pixels);
        Files.write(file.toPath(), pixels.array());
        return file;
    }

    /** The device's H.264 encoder, played by a pass-through codec with frame-sized buffers. */
    private static void frameSizedEncoder() {
        // 360 × 640 × 3 / 2 = 345600 bytes, one 4:2:0 frame of 360 by 640; the codec copies each
        // input buffer into its output.
        int size = 360 * 640 * 3 / 2;
        org.robolectric.shadows.ShadowMediaCodec.addEncoder(android.media.MediaFormat.MIMETYPE_VIDEO_AVC,
                new org.robolectric.shadows.ShadowMediaCodec.CodecConfig(size, size, (in, out) -> out.put(in)));
    }

    @Test
    public void replayFramesBecomeAnMp4ThatIsUploaded() throws Exception {
        start(null);
        frameSizedEncoder();
        // Filled on the server's thread with each request's body size and its method and path.
        List<String> paths = new ArrayList<>();
        List<Integer> sizes = new ArrayList<>();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            exchange.getRequestBody().transferTo(body);
            sizes.add(body.size());
            paths.add(exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath());
            // -1 sends the status with no response body.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        // The upload base URL comes from this system property, cleared again in finally.
        System.setProperty("replay.upload.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/");
        try {
            File first = frame("replay_1.txt", Color.RED);
            // The three frames are passed in order and the video is then built from them.
            PngToMP4.pxFileToBitMap(first.getPath(), 36, 64, 2);
            PngToMP4.pxFileToBitMap(frame("replay_2.txt", Color.GREEN).getPath(), 36, 64, 2);
            PngToMP4.pxFileToBitMap(frame("replay_3.txt", Color.BLUE).getPath(), 36, 64, 2);
            PngToMP4.bitMapToMP4("replays/u1", "game_1.mp4");
            // The video is named after the first frame file, replay_1.
            File mp4 = new File(tmp.getRoot(), "replay_1.mp4");
            idleUntil(() -> !paths.isEmpty() && !mp4.exists()); // removed once uploaded
            // The upload is a PUT to the base path followed by the dir and the name given.
            assertEquals("PUT /replays/u1/game_1.mp4", paths.get(0));
            assertTrue(sizes.get(0) > 0);
            assertFalse(first.exists()); // each frame file is read once and removed
        } finally {
            System.clearProperty("replay.upload.url");
            server.stop(0);
        }
    }

    @Test
    public void replayWithAnEmptyNameOrMissingFrameUploadsNothing() throws Exception {
        start(null);
        frameSizedEncoder();
        // An upload address nothing in this test serves.
        System.setProperty("replay.upload.url", "http://127.0.0.1:9/");
        try {
            // A frame path with no file behind it is passed first.
            PngToMP4.pxFileToBitMap(new File(tmp.getRoot(), "none.txt").getPath(), 36, 64, 2);
            File frame = frame("replay_9.txt", Color.RED);
            PngToMP4.pxFileToBitMap(frame.getPath(), 36, 64, 2);
            // An empty name is given for the video.
            PngToMP4.bitMapToMP4("replays/u1", "");
            idleUntil(() -> new File(tmp.getRoot(), "replay_9.mp4").exists() && !frame.exists());
            Thread.sleep(200);
            // After the wait, the built video is still there, so no upload took place.
            assertTrue(new File(tmp.getRoot(), "replay_9.mp4").exists()); // kept: not sent
        } finally {
            System.clearProperty("replay.upload.url");
        }
    }

    /**
     * Reads the private result handler of the AccountRnDataHelper singleton by reflection, so
     * results can be fed to it directly.
     */
    private static AccountRnDataHelper.AccountActivityResult accountResults() throws Exception {
        Field field = AccountRnDataHelper.class.getDeclaredField("accountActivityResult");
        field.setAccessible(true);
        return (AccountRnDataHelper.AccountActivityResult) field.get(AccountRnDataHelper.getInstance());
    }

    @Test
    public void signInResultsRoutedByTheAccountPageReachJs() throws Exception {
        start(null);
        AviaAccountBridgeJS.registerAccountCallback();
        // A cancelled result on Google's request code is answered to JS with status "fail".
        accountResults().onActivityResult(GoogleHelper.getInstance().getRequestCode(), Activity.RESULT_CANCELED, new Intent());
        awaitJs("GoogleSignInCallBack", "\"status\":\"fail\"");
        // A cancelled result on Facebook's login request code is answered with status "cancel".
        accountResults().onActivityResult(CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode(), Activity.RESULT_CANCELED, new Intent());
        awaitJs("FacebookSignInCallBack", "\"status\":\"cancel\"");
    }

    @Test
    public void facebookResultOtherThanCancelIsNotRouted() throws Exception {
        start(null);
        AviaAccountBridgeJS.registerAccountCallback();
        // The count is taken first because scripts from earlier tests stay in the evaluated list.
        int before = js("FacebookSignInCallBack").size();
        accountResults().onActivityResult(CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode(), Activity.RESULT_OK, new Intent());
        accountResults().onActivityResult(12345, Activity.RESULT_OK, new Intent());
        Thread.sleep(100);
        // Neither an OK result on Facebook's code nor a result on the unknown code 12345 added a
        // Facebook callback.
        assertEquals(before, js("FacebookSignInCallBack").size());
    }
}
