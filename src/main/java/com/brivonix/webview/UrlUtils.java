package com.brivonix.webview;

import android.webkit.WebViewClient;

/** URL 검증 정책을 담당한다. */
public final class UrlUtils {

    /**
     * 현재 WebView가 직접 로드할 수 있는 URL인지.
     *
     * <p>{@code https://}는 항상 허용한다.
     *
     * @param rawUrl 검사할 URL
     * @param allowFileUrl file:// 허용 여부
     */
    public static boolean isAllowedUrl(String rawUrl, boolean allowFileUrl) {
        // The prefixes here are case-sensitive, unlike the startsWithIgnoreCase checks elsewhere.
        if (rawUrl == null || rawUrl.isEmpty()) return false;
        if (rawUrl.startsWith("https://")) return true;
        return allowFileUrl && rawUrl.startsWith("file://");
    }

    /** 내부 WebView가 직접 로드할 수 있는 navigable URL인지. isAllowedUrl + about/blob. */
    public static boolean isNavigableUrl(String rawUrl, boolean allowFileUrl) {
        if (isBlankPage(rawUrl) || isBlobUrl(rawUrl)) return true;
        return isAllowedUrl(rawUrl, allowFileUrl);
    }

    /**
     * Main-frame navigation 가드 판정. 내부 로드(false)는 써도 되는 URL뿐이며,
     * 그 외(true)는 외부 handoff 또는 차단 대상이다.
     *
     * @param rawUrl 이동을 시도하는 URL
     * @param allowFileUrl file:// 허용 여부
     */
    public static boolean isBlockedUrl(String rawUrl, boolean allowFileUrl) {
        // A null URL counts as not blocked.
        return rawUrl != null && !isNavigableUrl(rawUrl, allowFileUrl);
    }

    /** URL이 외부 앱 handoff 대상인지 판정한다. */
    public static boolean isExternalUrl(String rawUrl) {
        if (rawUrl == null || rawUrl.isEmpty()) return false;
        if (isNonWebScheme(rawUrl)) return false;
        if (isBlankPage(rawUrl) || isBlobUrl(rawUrl)) return false;
        return !startsWithIgnoreCase(rawUrl, "https://")
            && !startsWithIgnoreCase(rawUrl, "http://")
            && !startsWithIgnoreCase(rawUrl, "file://");
    }

    /** HTTP URL을 HTTPS로 승격한다. 대상이 아니면 null. */
    public static String upgradeToHttps(String rawUrl) {
        if (!startsWithIgnoreCase(rawUrl, "http://")) return null;
        return "https://" + rawUrl.substring("http://".length());
    }

    /** 외부 앱으로 넘기지 않는 scheme. */
    static boolean isNonWebScheme(String rawUrl) {
        return startsWithIgnoreCase(rawUrl, "javascript:")
            || startsWithIgnoreCase(rawUrl, "data:")
            || startsWithIgnoreCase(rawUrl, "content:");
    }

    /** 취소된 navigation 계열 오류인지 판정한다. */
    static boolean isAbortedError(String description) {
        if (description == null || description.isEmpty()) return false;
        return description.contains("ERR_ABORTED") || description.contains("ERR_STOPPED");
    }

    /**
     * 무시하는 load 실패 여부.
     *
     * <p>취소/중단 계열, {@link WebViewClient#ERROR_UNSUPPORTED_SCHEME}, 설명에
     * ERR_ 코드가 없는 -1 오류를 무시한다.
     */
    public static boolean isIgnorableLoadError(int errorCode, String description) {
        if (isAbortedError(description)) return true;
        if (errorCode == WebViewClient.ERROR_UNSUPPORTED_SCHEME) return true;

        // Example: -1 with "net::ERR_FAILED" is reported. -1 with "timeout" or an empty
        // description is ignored.
        if (errorCode == -1) {
            return description == null || description.isEmpty() || !description.contains("ERR_");
        }
        return false;
    }

    /** 두 URL이 모두 있고 서로 다른 경우에만 true. */
    static boolean isDifferentUrl(String expectedUrl, String actualUrl) {
        if (expectedUrl == null || expectedUrl.isEmpty()) return false;
        if (actualUrl == null || actualUrl.isEmpty()) return false;
        return !expectedUrl.equals(actualUrl);
    }

    /** 대소문자를 무시한 문자열 시작 여부. */
    static boolean startsWithIgnoreCase(String value, String prefix) {
        return value != null && value.regionMatches(true, 0, prefix, 0, prefix.length());
    }

    static boolean isBlankPage(String url) {
        // Anything starting with about:blank matches, such as about:blank#x. about:srcdoc must
        // match exactly.
        return url != null && !url.isEmpty()
            && (url.startsWith("about:blank") || "about:srcdoc".equals(url));
    }

    static boolean isBlobUrl(String value) {
        return startsWithIgnoreCase(value, "blob:");
    }

    /** 로그용으로 길이를 256자 이하로 자른다. */
    public static String truncateForLog(String url) {
        if (url == null) return "";
        if (url.length() <= 256) return url;
        // Example: a 300-character URL becomes its first 256 characters plus an ellipsis, 257
        // characters in all.
        return url.substring(0, 256) + "\u2026";
    }
}
