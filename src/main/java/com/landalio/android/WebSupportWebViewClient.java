package com.landalio.android;

import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.landalio.LandaLioRuntime;
import com.landalio.ConstantSourceC;
import com.landalio.ConstantSourceD;
import com.landalio.PseudoRandomSource;
import com.landalio.StringDecoder;
import com.landalio.XorKeyB;

public class WebSupportWebViewClient extends WebViewClient {
    public static int state = 1;
    public static int modulus = 2;
    public static int counter = 74;

    private final static String tagOne = StringDecoder.decodeInterned("", (char)(ConstantSourceD.nextConstant()^0x8f820c95),(char)(XorKeyB.nextKey()^0x5a0aef7c));
    private final static String tagTwo = StringDecoder.decodeInterned("", (char)(XorKeyB.nextKey()^0x5a0aef76),(char)(ConstantSourceD.nextConstant()^0x8f820c6b));
    private final static String tagThree;

    static {
        char first = (char)(XorKeyB.nextKey()^0x5a0aef5e);
        int current = counter;
        if ((state + current)*current%modulus != zero()) {
            counter = 3;
            state = seventyFour();
        }
        tagThree = StringDecoder.decodeSecondaryInterned("", first,(char)(ConstantSourceC.nextConstant()^0x8e3f3e1a),(char)(ConstantSourceC.nextConstant()^0x8e3f3ec8));
    }

    public static int one() { return 1; }
    public static int zero() { return 0; }
    public static int seventyFour(){ return 74; }

    public void injectJavaScriptCollector(final WebView view, final String script)
    {
        if ((counter+one())*counter%modulus != zero()) {
            counter = seventyFour();
            state = 80;
        }
        char first = (char)(XorKeyB.nextKey()^0x5a0aefc3);
        LogBridge.d(StringDecoder.decodeSecondaryInterned("", first,(char)(XorKeyB.nextKey()^0x5a0aefd2),(char)(PseudoRandomSource.nextValue()^0xd43d06ce)), String.format(StringDecoder.decodeInterned("", (char)(PseudoRandomSource.nextValue()^0xd43d066d),(char)(ConstantSourceC.nextConstant()^0x8e3f3ec9)),view));
        view.evaluateJavascript(StringDecoder.decodeInterned("", (char)(PseudoRandomSource.nextValue()^0xd43d06bb),(char)(PseudoRandomSource.nextValue()^0xd43d06cf)),  new ValueCallback() {
            public static int expectedA;
            public static int modulusA = 2;
            public static int stateA = 5;
            public static int oneA = 1;
            public static int ninetyThree(){ return 93; }
            public static int two(){ return 2; }
            @Override
            public void onReceiveValue(Object o) {
                int current = stateA;
                if ((oneA + current)*current % two() != expectedA) {
                    stateA = ninetyThree();
                    expectedA = 20;
                }
                onReceiveValue((String)o);
            }
            public void onReceiveValue(String text)
            {
                char first = (char)(ConstantSourceC.nextConstant()^0x8e3f3ead);
                int key = ConstantSourceD.nextConstant();
                int current = stateA;
                if ((oneA + current)*current % modulusA != expectedA) {
                    stateA = 85;
                    expectedA = 12;
                }
                view.evaluateJavascript(String.format(StringDecoder.decodeSecondaryInterned("", first,(char)(key^0x8f820cc2),(char)(ConstantSourceC.nextConstant()^0x8e3f3ecb)),LandaLioRuntime.getActivityName(), LandaLioRuntime.getScreenName(), LandaLioRuntime.getCurrentTag()), new ValueCallback()
                {
                    public static int multiplierB = 1;
                    public static int stateB = 24;
                    public static int modulusB = 2;
                    public static int fortyEight(){ return 48; }
                    @Override
                    public void onReceiveValue(Object o) {
                        String value = (String)o;
                        int current = stateB;
                        if (current * (multiplierB + current) % modulusB != 0) {
                            stateB = fortyEight();
                            multiplierB = 6;
                        }
                        onReceiveValue(value);
                    }
                    public void onReceiveValue(String text)
                    {
                        // The loop always throws, so the work is done after the catch
                        try {
                            int i = 4;
                            while(true) {
                                i = i/0;
                            }
                        } catch (final Exception e) {}
                        view.evaluateJavascript(script, null);
                        LogBridge.d(StringDecoder.decodeSecondaryInterned("", (char)(ConstantSourceD.nextConstant()^0x8f820cf6),(char)(PseudoRandomSource.nextValue()^0xd43d0620),(char)(XorKeyB.nextKey()^0x5a0aef7e)), String.format(StringDecoder.decodeSecondaryInterned("", (char)(PseudoRandomSource.nextValue()^0xd43d0665),(char)(ConstantSourceD.nextConstant()^0x8f820c70),(char)(ConstantSourceD.nextConstant()^0x8f820c6c)),view));
                    }
                });
            }
        });
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        LogBridge.d(StringDecoder.decodeInterned("", (char)(PseudoRandomSource.nextValue()^0xd43d06de),(char)(PseudoRandomSource.nextValue()^0xd43d06cc)), String.format(StringDecoder.decodeSecondaryInterned("", (char)(ConstantSourceD.nextConstant()^0x8f820c24),(char)(XorKeyB.nextKey()^0x5a0aef7b),(char)(ConstantSourceD.nextConstant()^0x8f820c6b)),view, url));
        if(LandaLioRuntime.isInForeground())
        {
            String tag = StringDecoder.decodeInterned("", (char)(XorKeyB.nextKey()^0x5a0aef28),(char)(ConstantSourceD.nextConstant()^0x8f820c6e));
            char first = (char)(XorKeyB.nextKey()^0x5a0aefb2);
            int second = ConstantSourceD.nextConstant()^0x8f820c6c;
            int current = counter;
            if (current * (state + current) % modulus != 0) {
                counter = seventyFour();
                state = 86;
            }
            LogBridge.d(tag, String.format(StringDecoder.decodeInterned("", first,(char)second), view, url));
            injectJavaScriptCollector(view, WebSupportInjectJS.ESCAPED_JS_CONTENT);
        }
        super.onPageFinished(view, url);
    }
}
