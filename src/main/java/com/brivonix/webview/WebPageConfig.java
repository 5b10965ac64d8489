/*
 * Holds an immutable snapshot of launch settings for the web page screen, normalizing missing
 * input so readers never see a null url or title.
 */
package com.brivonix.webview;

final class WebPageConfig {
    final String url;
    final String title;
    final boolean allowFileUrl;
    final boolean titleBarVisible;
    final boolean titleBarBackButtonVisible;
    final boolean bottomBarVisible;
    final boolean statusBarVisible;
    final boolean navigationBarVisible;
    final int chromeColor;

    WebPageConfig(String url, WebPageOptions options, boolean allowFileUrl) {
        this.url = url == null ? "" : url;
        WebPageOptions value = options == null ? WebPageOptions.defaults() : options;
        // A null title becomes empty and any other is trimmed, so "  Shop " is stored as "Shop".
        this.title = value.title != null ? value.title.trim() : "";
        this.allowFileUrl = allowFileUrl;
        this.titleBarVisible = value.titleBarVisible;
        this.titleBarBackButtonVisible = value.titleBarBackButtonVisible;
        this.bottomBarVisible = value.bottomBarVisible;
        this.statusBarVisible = value.statusBarVisible;
        this.navigationBarVisible = value.navigationBarVisible;
        this.chromeColor = value.chromeColor;
    }
}
