/*
 * Immutable page appearance settings, built through Builder and carried across the activity launch
 * as a Parcelable. Builder defaults show the title bar, bottom bar and both system bars, hide the
 * title-bar back arrow, and use an empty title with DEFAULT_CHROME_COLOR. writeToParcel and the
 * Parcel constructor must keep the same field order: title, then five flags as bytes, then the
 * color int.
 */
package com.brivonix.webview;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.ColorInt;

import support.ColorHelper;

public final class WebPageOptions implements Parcelable {

    /** 未指定时的默认栏颜色（深灰色）。 */
    public static final int DEFAULT_CHROME_COLOR = -14606047;

    public final String title;
    public final boolean titleBarVisible;
    public final boolean titleBarBackButtonVisible;
    public final boolean bottomBarVisible;
    public final boolean statusBarVisible;
    public final boolean navigationBarVisible;
    /** 顶/底栏及系统栏背景色，ARGB，含透明度。 */
    @ColorInt
    public final int chromeColor;

    private WebPageOptions(Builder builder) {
        this.title = builder.title;
        this.titleBarVisible = builder.titleBarVisible;
        this.titleBarBackButtonVisible = builder.titleBarBackButtonVisible;
        this.bottomBarVisible = builder.bottomBarVisible;
        this.statusBarVisible = builder.statusBarVisible;
        this.navigationBarVisible = builder.navigationBarVisible;
        this.chromeColor = builder.chromeColor;
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Returns a new instance on each call, holding all Builder defaults.
     */
    public static WebPageOptions defaults() {
        return builder().build();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        // Each boolean is packed into one byte and read back as != 0.
        dest.writeByte((byte) (titleBarVisible ? 1 : 0));
        dest.writeByte((byte) (titleBarBackButtonVisible ? 1 : 0));
        dest.writeByte((byte) (bottomBarVisible ? 1 : 0));
        dest.writeByte((byte) (statusBarVisible ? 1 : 0));
        dest.writeByte((byte) (navigationBarVisible ? 1 : 0));
        dest.writeInt(chromeColor);
    }

    public static final Creator<WebPageOptions> CREATOR = new Creator<WebPageOptions>() {
        @Override
        public WebPageOptions createFromParcel(Parcel in) {
            return new WebPageOptions(in);
        }

        @Override
        public WebPageOptions[] newArray(int size) {
            return new WebPageOptions[size];
        }
    };

    /**
     * Reads in exactly the order writeToParcel wrote, so adding a field means changing both in
     * step.
     */
    private WebPageOptions(Parcel in) {
        title = in.readString();
        titleBarVisible = in.readByte() != 0;
        titleBarBackButtonVisible = in.readByte() != 0;
        bottomBarVisible = in.readByte() != 0;
        statusBarVisible = in.readByte() != 0;
        navigationBarVisible = in.readByte() != 0;
        chromeColor = in.readInt();
    }

    public static final class Builder {
        /**
         * An empty title makes applyPage fall back to the default title and follow page titles.
         */
        private String title = "";
        private boolean titleBarVisible = true;
        private boolean titleBarBackButtonVisible = false;
        private boolean bottomBarVisible = true;
        private boolean statusBarVisible = true;
        private boolean navigationBarVisible = true;
        private int chromeColor = DEFAULT_CHROME_COLOR;

        public Builder title(String value) {
            // null becomes empty and surrounding whitespace is dropped; e.g. "  Help " becomes
            // "Help".
            title = value != null ? value.trim() : "";
            return this;
        }

        public Builder titleBarVisible(boolean value) {
            titleBarVisible = value;
            return this;
        }

        public Builder titleBarBackButtonVisible(boolean value) {
            titleBarBackButtonVisible = value;
            return this;
        }

        public Builder bottomBarVisible(boolean value) {
            bottomBarVisible = value;
            return this;
        }

        public Builder statusBarVisible(boolean value) {
            statusBarVisible = value;
            return this;
        }

        public Builder navigationBarVisible(boolean value) {
            navigationBarVisible = value;
            return this;
        }

        /** 顶/底栏及系统栏背景色，ARGB，含透明度。 */
        public Builder chromeColor(@ColorInt int value) {
            // Stored through ColorHelper.normalize, which applyChromeColor also applies when the
            // color is used.
            chromeColor = ColorHelper.normalize(value);
            return this;
        }

        public Builder chromeColor(String argbHex) {
            // DEFAULT_CHROME_COLOR is passed to ColorHelper.parse as the fallback argument.
            chromeColor = ColorHelper.parse(argbHex, DEFAULT_CHROME_COLOR);
            return this;
        }

        /**
         * Copies the builder's current values, so later builder changes do not affect instances
         * already built.
         */
        public WebPageOptions build() {
            return new WebPageOptions(this);
        }
    }
}
