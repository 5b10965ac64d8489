package com.tortazo.threatmetrix;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.RequiresApi;

import com.landalio.android.BehavioWebView;

public class TMXWebView extends BehavioWebView {
    public TMXWebView(Context context) {
        super(context);
    }

    public TMXWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TMXWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @RequiresApi
    public TMXWebView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

}
