/*
 * A WebView subclass that turns on JavaScript, gives page scripts a message bridge, and holds back
 * page loads until LandaLioClient reports an active instance. Each of the four load overrides
 * either passes the call straight to WebView or, when getActiveInstance() returns null, stores the
 * request in one pending field and nulls the other three, so only the latest deferred request is
 * kept. Callers use reloadPending() to replay that request once the client exists. Page scripts
 * send JSON strings to JavascriptBridge.postMessage, which picks a branch by a type field and
 * calls LandaLioClient static methods with the hosting Activity. Static guard fields, shared per
 * class, are recomputed on several paths without changing what these methods return.
 */
package com.landalio.android;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.landalio.PseudoRandomSource;
import com.landalio.XorKeyB;
import com.landalio.ConstantSourceC;
import com.landalio.StringDecoder;
import com.landalio.ConstantSourceD;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BehavioWebView extends WebView
{

    /**
     * Guard values shared by every instance and by the static methods; other methods here reassign
     * them, so their values depend on call history.
     */
    public static int guardStep = 1;
    public static int guardModulus = 2;
    public static int guardValue = 2;
    public static int guardResult;
    /**
     * Simple class name, "BehavioWebView", used as the tag for every LogBridge call in this class
     * through getLogTag().
     */
    private static final String logTag = BehavioWebView.class.getSimpleName();
    /**
     * Deferred load requests: after any load override stores a request, at most one of these four
     * is non-null, because each storing branch clears the other three.
     */
    private DataWithBaseUrl pendingBaseUrlData;
    private UrlRequest pendingUrlRequest;
    private DataRequest pendingDataRequest;
    private String pendingUrl;

    static {
        // With the start values this computes 2 * (1 + 2) % 2 = 0, so the branch is skipped and
        // guardResult keeps its default of 0.
        if (guardValue * (guardStep + guardValue) % guardModulus != 0) {
            guardValue = 81;
            guardResult = guardSeed();
        }
    }

    /**
     * Every constructor delegates to the matching WebView constructor and then runs
     * setupWebView(), so each instance gets JavaScript and the bridge however it was created or
     * inflated.
     */
    public BehavioWebView(@NonNull Context context)
    {
        super(context);
        setupWebView();
    }

    public BehavioWebView(@NonNull Context context, @Nullable AttributeSet attrs)
    {
        super(context, attrs);
        setupWebView();
    }

    public BehavioWebView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        setupWebView();
    }

    @RequiresApi
    public BehavioWebView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes)
    {
        super(context, attrs, defStyleAttr, defStyleRes);
        setupWebView();
    }

    public static int guardSeed()
    {
        return 69;
    }

    public static int guardDivisor()
    {
        return 2;
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void setupWebView()
    {
        // Page scripts can reach the bridge only with JavaScript on; the lint warning for this
        // call is suppressed on the method.
        getSettings().setJavaScriptEnabled(true); // Enable JavaScript
        // The bridge is registered under a name that StringDecoder builds at runtime from
        // XOR-masked char values, and scripts call postMessage through that name; WebView makes an
        // injected object visible only after the next page load.
        addJavascriptInterface(new JavascriptBridge(),
                StringDecoder.decodeInterned("", (char) (ConstantSourceC.getValue() ^ 0x8e3f3e3d),
                        (char) (XorKeyB.getKey() ^ 0x5a0aef7c))); // Expose the message bridge to page scripts
    }

    public static String getLogTag()
    {
        // With the start values, (1 + 2) * 2 % 2 = 0 equals guardResult 0, so the branch is
        // skipped; the tag is returned either way.
        if ((guardStep + guardValue) * guardValue % guardModulus != guardResult) {
            guardValue = guardSeed();
            guardResult = 2;
        }
        return logTag;
    }

    // While no client instance exists, load requests are stored and replayed later by reloadPending()
    @Override
    public void loadData(@NonNull String data, @Nullable String mimeType, @Nullable String encoding)
    {
        // A null active client means nothing loads now; the request is kept in pendingDataRequest
        // and any earlier pending request is dropped.
        if (LandaLioClient.getActiveInstance() == null) {
            this.pendingUrl = null;
            if ((guardSeed() + guardStep) * guardSeed() % guardModulus != guardResult) {
                guardValue = 89;
                guardResult = 46;
            }
            this.pendingUrlRequest = null;
            this.pendingDataRequest = new DataRequest(data, mimeType, encoding);
            this.pendingBaseUrlData = null;
        } else {
            // Once a client exists the call passes straight to WebView and nothing is stored.
            super.loadData(data, mimeType, encoding);
        }
    }

    @Override
    public void loadDataWithBaseURL(@Nullable String baseUrl, @NonNull String data, @Nullable String mimeType, @Nullable String encoding, @Nullable String historyUrl)
    {
        // Same deferral rule as loadData: this request replaces whatever was pending.
        if (LandaLioClient.getActiveInstance() == null) {
            this.pendingUrl = null;
            this.pendingUrlRequest = null;
            this.pendingDataRequest = null;
            DataWithBaseUrl dataWithBaseUrl = new DataWithBaseUrl(baseUrl, data, mimeType, encoding, historyUrl);
            // guardDivisor() returns 2, so with the start values this is 2 * 3 % 2 = 0 and the
            // branch is skipped.
            if (guardValue * (guardStep + guardValue) % guardDivisor() != 0) {
                guardValue = guardSeed();
                guardResult = guardSeed();
            }
            this.pendingBaseUrlData = dataWithBaseUrl;
        } else {
            super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
        }
    }

    @Override
    public void loadUrl(@NonNull String url)
    {
        // Plain URL loads are deferred into pendingUrl, the first field reloadPending() checks.
        if (LandaLioClient.getActiveInstance() == null) {
            this.pendingUrl = url;
            this.pendingUrlRequest = null;
            this.pendingDataRequest = null;
            this.pendingBaseUrlData = null;
            // guardSeed() returns 69, so (69 + 1) * 69 % 2 = 0, which equals guardResult while it
            // keeps its start value of 0.
            if ((guardSeed() + guardStep) * guardSeed() % guardModulus != guardResult) {
                guardValue = guardSeed();
                guardResult = guardSeed();
            }
        } else {
            super.loadUrl(url);
        }
    }

    @Override
    public void loadUrl(@NonNull String url,
                        @NonNull Map<String, String> additionalHttpHeaders)
    {
        // UrlRequest keeps a reference to the caller's header map, so changes made to that map
        // before replay show up in the replayed request.
        if (LandaLioClient.getActiveInstance() == null) {
            this.pendingUrl = null;
            this.pendingUrlRequest = new UrlRequest(url, additionalHttpHeaders);
            this.pendingDataRequest = null;
            this.pendingBaseUrlData = null;
        } else {
            super.loadUrl(url, additionalHttpHeaders);
        }
    }

    /**
     * Replays the stored request through the same public load method that stored it, so if no
     * client is active yet the request is simply stored again. The pending fields are not cleared
     * after replay, so a second call repeats the same load. The else-if order matters only when
     * more than one field is set, and the load overrides never leave more than one set.
     */
    public void reloadPending()
    {
        if (this.pendingUrl != null) {
            loadUrl(this.pendingUrl);
        } else if (this.pendingUrlRequest != null) {
            loadUrl(this.pendingUrlRequest.getUrl(), this.pendingUrlRequest.getAdditionalHttpHeaders());
            // Each try in this chain throws at once (negative array size, a null throw, then
            // division by zero), and each handler only reassigns guardValue, ending at 2; the load
            // above has already been issued.
            try {
                int [] array = new int[-1];
            } catch (Exception e) {
                guardValue = guardSeed();
                try {
                    throw null;
                } catch (Exception e1) {
                    guardValue = 31;
                    int value = 4;
                    try {
                        while (true) {
                            value /= 0;
                        }
                    } catch (Exception e2) {
                        guardValue = 2;
                    }
                }
            }
        } else if (this.pendingDataRequest != null) {
            loadData(this.pendingDataRequest.getData(), this.pendingDataRequest.getMimeType(), this.pendingDataRequest.getEncoding());
        } else if (this.pendingBaseUrlData != null) {
            loadDataWithBaseURL(this.pendingBaseUrlData.getBaseUrl(), this.pendingBaseUrlData.getData(),
                    this.pendingBaseUrlData.getMimeType(), this.pendingBaseUrlData.getEncoding(), this.pendingBaseUrlData.getHistoryUrl());
        }
    }

    /**
     * Holds the five arguments of a deferred loadDataWithBaseURL call until reloadPending() passes
     * them back in the same order.
     */
    class DataWithBaseUrl
    {
        /**
         * Guard values for this class alone, separate from the outer fields of the same name; the
         * getters may update them but always return the stored arguments unchanged.
         */
        public static int guardModulus = 2;
        public static int guardValue = 63;
        public static int guardResult;
        public static int guardStep = 1;

        public DataWithBaseUrl(@NonNull String baseUrl, @Nullable String data, @Nullable String mimeType, @Nullable String encoding, String historyUrl)
        {
            this.baseUrl = baseUrl;
            this.data = data;
            this.mimeType = mimeType;
            this.encoding = encoding;
            this.historyUrl = historyUrl;
        }

        public static int guardZero()
        {
            return 0;
        }

        public static int guardSeed()
        {
            return 75;
        }

        @Nullable
        public String getBaseUrl()
        {
            // With the start values, 63 * (1 + 63) % 2 = 0, so the branch is skipped; if it ran it
            // would set guardStep to 75.
            if (guardValue * (guardStep + guardValue) % guardModulus != 0) {
                guardValue = guardSeed();
                guardStep = guardSeed();
            }
            return baseUrl;
        }

        @NonNull
        public String getData()
        {
            String data = this.data;
            // (1 + 63) * 63 % 2 = 0 equals guardResult 0, so the branch is skipped at first.
            if ((guardStep + guardValue) * guardValue % guardModulus != guardResult) {
                guardValue = 86;
                guardResult = 40;
            }
            return data;
        }

        @Nullable
        public String getEncoding()
        {
            return encoding;
        }

        @Nullable
        public String getHistoryUrl()
        {
            String hisotryUrl = this.historyUrl;
            // This test uses guardSeed() instead of guardValue: 75 * (1 + 75) % 2 = 0 while
            // guardStep is 1, so the branch is skipped.
            if (guardSeed() * (guardStep + guardSeed()) % guardModulus != 0) {
                guardValue = guardSeed();
                guardResult = 71;
            }
            return hisotryUrl;
        }

        @Nullable
        public String getMimeType()
        {
            // guardZero() returns 0, so this compares (1 + 63) * 63 % 2 = 0 with 0 and skips the
            // branch at the start values.
            if ((guardStep + guardValue) * guardValue % guardModulus != guardZero()) {
                guardValue = 79;
                guardResult = 51;
            }
            return mimeType;
        }

        private String baseUrl;
        private String data;
        private String mimeType;
        private String encoding;
        private String historyUrl;
    }

    /**
     * Holds the three arguments of a deferred loadData call; reloadPending() reads them back
     * through the getters.
     */
    class DataRequest
    {
        public static int guardValue = 72;
        public static int guardResult;
        public static int guardStep = 1;
        public static int guardModulus = 2;

        public DataRequest(@Nullable String data, @Nullable String mimeType, String encoding)
        {
            this.data = data;
            this.mimeType = mimeType;
            this.encoding = encoding;
        }

        public static int guardSeed()
        {
            return 77;
        }

        public static int guardOne()
        {
            return 1;
        }

        @NonNull
        public String getData()
        {
            String data = this.data;
            // With guardValue 72, (1 + 72) * 72 % 2 = 0 matches guardResult 0, so the branch is
            // skipped at first.
            if ((guardStep + guardValue) * guardValue % guardModulus != guardResult) {
                guardValue = 29;
                guardResult = guardSeed();
            }
            return data;
        }

        @Nullable
        public String getEncoding()
        {
            String encoding = this.encoding;
            // Same test on the same static fields as getData, so a change made there affects this
            // test; the returned encoding does not change.
            if ((guardStep + guardValue) * guardValue % guardModulus != guardResult) {
                guardValue = 77;
                guardResult = 17;
            }
            return encoding;
        }

        @Nullable
        public String getMimeType()
        {
            String mimeType = this.mimeType;
            // guardOne() returns 1, so this is 72 * 73 % 2 = 0 at the start values and the branch
            // is skipped.
            if (guardValue * (guardOne() + guardValue) % guardModulus != 0) {
                guardValue = 43;
                guardResult = 69;
            }
            return mimeType;
        }

        private String data;
        private String mimeType;
        private String encoding;
    }

    /**
     * Holds the URL and header map of a deferred two-argument loadUrl call.
     */
    class UrlRequest
    {
        public static int guardValue = 39;
        public static int guardStep = 1;
        public static int guardModulus = 2;
        public static int guardResult;

        public UrlRequest(@NonNull String url, Map<String, String> additionalHttpHeaders)
        {
            this.url = url;
            this.additionalHttpHeaders = additionalHttpHeaders;
        }

        public static int guardSeed()
        {
            return 77;
        }

        @NonNull
        public Map<String, String> getAdditionalHttpHeaders()
        {
            Map<String, String> additionalHttpHeaders = this.additionalHttpHeaders;
            // 39 is odd, but (1 + 39) * 39 = 1560 is even, so the remainder 0 matches guardResult
            // 0 and the branch is skipped.
            if ((guardStep + guardValue) * guardValue % guardModulus != guardResult) {
                guardValue = guardSeed();
                guardResult = guardSeed();
            }
            return additionalHttpHeaders;
        }

        @NonNull
        public String getUrl()
        {
            // reloadPending() calls getUrl() before getAdditionalHttpHeaders(), so this test runs
            // first on the shared fields.
            if ((guardStep + guardValue) * guardValue % guardModulus != guardResult) {
                guardValue = 84;
                guardResult = 43;
            }
            return url;
        }

        private String url;
        private Map<String, String> additionalHttpHeaders;
    }

    class JavascriptBridge
    {
        /**
         * guardResult is set to 0 here, the same value the other classes get by default.
         */
        public static int guardStep = 1;
        public static int guardValue = 92;
        public static int guardResult = 0;
        public static int guardModulus = 2;

        private JavascriptBridge()
        {
        }

        @JavascriptInterface
        public void postMessage(String msg)
        {
            // Every raw message is logged at debug level with a decoded prefix before any parsing
            // happens.
            LogBridge.d(getLogTag(), StringDecoder.decodeSecondaryInterned("", (char) (PseudoRandomSource.nextValue() ^ 0xd43d06ce), (char) (ConstantSourceD.getValue() ^ 0x8f820cbe), (char) (ConstantSourceC.getValue() ^ 0x8e3f3eca)) + msg);
            if ((guardStep + guardValue) * guardValue % guardModulus != guardResult) {
                guardValue = 56;
                guardResult = 55;
            }
            // The view's context is used as the Activity for every LandaLioClient call; if it is
            // null, a warning is logged and the message is dropped.
            Activity context = (Activity) getContext();
            if (context == null) {
                LogBridge.w(getLogTag(), StringDecoder.decodeInterned("", (char) (ConstantSourceC.getValue() ^ 0x8e3f3ec3), (char) (XorKeyB.getKey() ^ 0x5a0aef79)));
            } else {
                try {
                    // msg must be a JSON object string; the type field selects the branch,
                    // compared ignoring case, and the first matching branch wins.
                    JSONObject message = new JSONObject(msg);
                    // getString and getBoolean throw JSONException when a key is missing, and
                    // every branch reads all its fields before calling the client, so a message
                    // missing any field ends in the JSONException handler with no LandaLioClient
                    // call made.
                    String type = message.getString(StringDecoder.decodeInterned("", (char) (XorKeyB.getKey() ^ 0x5a0aefef), (char) (ConstantSourceC.getValue() ^ 0x8e3f3ecc)));
                    if (type.equalsIgnoreCase(StringDecoder.decodeSecondaryInterned("", (char) (ConstantSourceC.getValue() ^ 0x8e3f3e04), (char) (PseudoRandomSource.nextValue() ^ 0xd43d0652), (char) (ConstantSourceD.getValue() ^ 0x8f820c68)))) {
                        String target = message.getString(StringDecoder.decodeInterned("", (char) (PseudoRandomSource.nextValue() ^ 0xd43d06b8), (char) (ConstantSourceC.getValue() ^ 0x8e3f3ece)));
                        boolean showInput = message.getBoolean(StringDecoder.decodeInterned("", (char) (PseudoRandomSource.nextValue() ^ 0xd43d064e), (char) (0x5a0aef7d ^ XorKeyB.getKey())));
                        LogBridge.d(getLogTag(), StringDecoder.decodeSecondaryInterned("", (char) (PseudoRandomSource.nextValue() ^ 0xd43d06cb), (char) (ConstantSourceC.getValue() ^ 0x8e3f3eec), (char) (PseudoRandomSource.nextValue() ^ 0xd43d06cd)) + target + StringDecoder.decodeInterned("", (char) (ConstantSourceD.getValue() ^ 0x8f820c93), (char) (XorKeyB.getKey() ^ 0x5a0aef77)) + showInput);
                        // Registers the target together with its show-input flag for this
                        // Activity, after the debug line logs both values.
                        LandaLioClient.registerKeyboardTarget(target, showInput, context);
                    } else if (type.equalsIgnoreCase(StringDecoder.decodeInterned("", (char) (ConstantSourceC.getValue() ^ 0x8e3f3e7d), (char) (PseudoRandomSource.nextValue() ^ 0xd43d06c3)))) {
                        String target = message.getString(StringDecoder.decodeInterned("", (char) (ConstantSourceD.getValue() ^ 0x8f820c24), (char) (ConstantSourceC.getValue() ^ 0x8e3f3ecb)));
                        String text = message.getString(StringDecoder.decodeSecondaryInterned("", (char) (PseudoRandomSource.nextValue() ^ 0xd43d067c), (char) (ConstantSourceC.getValue() ^ 0x8e3f3ef9), (char) (0x8e3f3eca ^ ConstantSourceC.getValue())));
                        LogBridge.d(getLogTag(), StringDecoder.decodeSecondaryInterned("", (char) (ConstantSourceC.getValue() ^ 0x8e3f3e9d), (char) (ConstantSourceC.getValue() ^ 0x8e3f3eb0), (char) (0x5a0aef7d ^ XorKeyB.getKey())) + target + StringDecoder.decodeInterned("", (char) (PseudoRandomSource.nextValue() ^ 0xd43d0654), (char) (0xd43d06c8 ^ PseudoRandomSource.nextValue())) + text);
                        // Passes the target and its text to setCurrentKeyboardTarget for this
                        // Activity.
                        LandaLioClient.setCurrentKeyboardTarget(target, text, context);
                    } else if (type.equalsIgnoreCase(StringDecoder.decodeInterned("", (char) (ConstantSourceC.getValue() ^ 0x8e3f3e4f), (char) (ConstantSourceC.getValue() ^ 0x8e3f3ec6)))) {
                        String target = message.getString(StringDecoder.decodeInterned("", (char) (ConstantSourceD.getValue() ^ 0x8f820cf2), (char) (ConstantSourceC.getValue() ^ 0x8e3f3eca)));
                        String text = message.getString(StringDecoder.decodeInterned("", (char) (XorKeyB.getKey() ^ 0x5a0aef95), (char) (PseudoRandomSource.nextValue() ^ 0xd43d06ca)));
                        LogBridge.d(getLogTag(), StringDecoder.decodeInterned("", (char) (PseudoRandomSource.nextValue() ^ 0xd43d06e8), (char) (0x5a0aef7e ^ XorKeyB.getKey())) + target + StringDecoder.decodeSecondaryInterned("", (char) (ConstantSourceC.getValue() ^ 0x8e3f3e53), (char) (ConstantSourceC.getValue() ^ 0x8e3f3ef8), (char) (PseudoRandomSource.nextValue() ^ 0xd43d06c9)) + text);
                        // Reads a target and a text field and passes them to
                        // unsetCurrentKeyboardTarget with this Activity.
                        LandaLioClient.unsetCurrentKeyboardTarget(target, text, context);
                    } else if (type.equalsIgnoreCase(StringDecoder.decodeInterned("", (char) (ConstantSourceD.getValue() ^ 0x8f820c48), (char) (ConstantSourceD.getValue() ^ 0x8f820c6c)))) {
                        // This branch reads three fields, and result goes first in the client
                        // call, ahead of target and text.
                        String result = message.getString(StringDecoder.decodeInterned("", (char) (ConstantSourceD.getValue() ^ 0x8f820c36), (char) (PseudoRandomSource.nextValue() ^ 0xd43d06c9)));
                        String target = message.getString(StringDecoder.decodeSecondaryInterned("", (char) (ConstantSourceC.getValue() ^ 0x8e3f3e0d), (char) (ConstantSourceC.getValue() ^ 0x8e3f3eea), (char) (XorKeyB.getKey() ^ 0x5a0aef78)));
                        String text = message.getString(StringDecoder.decodeInterned("", (char) (XorKeyB.getKey() ^ 0x5a0aefba), (char) (PseudoRandomSource.nextValue() ^ 0xd43d06c9)));
                        if ((guardStep + guardValue) * guardValue % guardModulus != guardResult) {
                            guardValue = 70;
                            guardResult = 42;
                        }
                        LogBridge.d(getLogTag(), StringDecoder.decodeInterned("", (char) (ConstantSourceC.getValue() ^ 0x8e3f3e75), (char) (0x8e3f3ecc ^ ConstantSourceC.getValue())) + result + StringDecoder.decodeSecondaryInterned("", (char) (ConstantSourceC.getValue() ^ 0x8e3f3eeb), (char) (ConstantSourceD.getValue() ^ 0x8f820c49), (char) (ConstantSourceC.getValue() ^ 0x8e3f3ec8)) + target + StringDecoder.decodeInterned("", (char) (ConstantSourceC.getValue() ^ 0x8e3f3e08), (char) (0xd43d06c8 ^ PseudoRandomSource.nextValue())) + text);
                        LandaLioClient.keyboardTargetTextChanged(result, target, text, context);
                    } else if (type.equalsIgnoreCase(StringDecoder.decodeSecondaryInterned("", (char) (PseudoRandomSource.nextValue() ^ 0xd43d067e), (char) (XorKeyB.getKey() ^ 0x5a0aef05), (char) (XorKeyB.getKey() ^ 0x5a0aef7b)))) {
                        String name = message.getString(StringDecoder.decodeInterned("", (char) (ConstantSourceC.getValue() ^ 0x8e3f3e0d), (char) (ConstantSourceD.getValue() ^ 0x8f820c69)));
                        LogBridge.d(getLogTag(), StringDecoder.decodeInterned("", (char) (ConstantSourceC.getValue() ^ 0x8e3f3ec5), (char) (0x5a0aef7e ^ XorKeyB.getKey())) + name);
                        // Argument order differs here: setPageName takes the Activity first, while
                        // the keyboard calls take it last.
                        LandaLioClient.setPageName(context, name);
                    } else if (type.equalsIgnoreCase(StringDecoder.decodeSecondaryInterned("", (char) (XorKeyB.getKey() ^ 0x5a0aef9c), (char) (ConstantSourceC.getValue() ^ 0x8e3f3e73), (char) (XorKeyB.getKey() ^ 0x5a0aef7c)))) {
                        LogBridge.d(getLogTag(), StringDecoder.decodeInterned("", (char) (XorKeyB.getKey() ^ 0x5a0aef9d), (char) (ConstantSourceC.getValue() ^ 0x8e3f3ecd)));
                        // This branch and the next read no field besides type, so missing keys
                        // cannot make them fail.
                        LandaLioClient.clearRegistrations(context);
                    } else if (type.equalsIgnoreCase(StringDecoder.decodeSecondaryInterned("", (char) (XorKeyB.getKey() ^ 0x5a0aefb3), (char) (XorKeyB.getKey() ^ 0x5a0aef6a), (char) (ConstantSourceC.getValue() ^ 0x8e3f3ec9)))) {
                        LogBridge.d(getLogTag(), StringDecoder.decodeSecondaryInterned("", (char) (PseudoRandomSource.nextValue() ^ 0xd43d06d8), (char) (ConstantSourceD.getValue() ^ 0x8f820c8b), (char) (0xd43d06ce ^ PseudoRandomSource.nextValue())));
                        LandaLioClient.sendData(context);
                    } else {
                        // An unknown type is only logged together with its value, and no client
                        // method is called.
                        LogBridge.d(getLogTag(), StringDecoder.decodeSecondaryInterned("", (char) (PseudoRandomSource.nextValue() ^ 0xd43d0672), (char) (XorKeyB.getKey() ^ 0x5a0aef94), (char) (ConstantSourceC.getValue() ^ 0x8e3f3ecf)) + type);
                    }
                } catch (JSONException e) {
                    // Parse errors and missing-field errors are logged with a decoded message and
                    // the exception; this catch must come before the Exception one because
                    // JSONException is also an Exception.
                    LogBridge.e(getLogTag(), StringDecoder.decodeSecondaryInterned("", (char) (ConstantSourceD.getValue() ^ 0x8f820ced), (char) (PseudoRandomSource.nextValue() ^ 0xd43d06a1), (char) (PseudoRandomSource.nextValue() ^ 0xd43d06cc)), e);
                } catch (Exception e) {
                    // Any other exception raised by the client calls is logged with its own
                    // message and swallowed, so nothing propagates back to WebView's bridge
                    // thread.
                    LogBridge.e(getLogTag(), e.getMessage(), e);
                }
            }
        }
    }
}
