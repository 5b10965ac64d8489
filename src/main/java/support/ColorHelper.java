package support;

import android.graphics.Color;

import androidx.annotation.ColorInt;

/** Chrome colour rules: parsing, normalizing and the content colour that reads on a background. */
public final class ColorHelper {

    private static final int DARK_CONTENT = 0xDE000000;
    private static final int LIGHT_CONTENT = 0xFFFFFFFF;

    private ColorHelper() {}

    /** A colour given without an alpha byte (0xRRGGBB) is taken as opaque. */
    @ColorInt
    public static int normalize(@ColorInt int color) {
        return (color >>> 24) == 0 ? color | 0xFF000000 : color;
    }

    /** Parses "#RRGGBB" or "#AARRGGBB"; null or unreadable text gives the fallback. */
    @ColorInt
    public static int parse(String argbHex, @ColorInt int fallback) {
        if (argbHex == null || argbHex.trim().isEmpty()) return fallback;
        String hex = argbHex.trim();
        try {
            return Color.parseColor(hex.startsWith("#") ? hex : "#" + hex);
        } catch (IllegalArgumentException e) {
            return fallback;
        }
    }

    /** True when the background is light, so icons and text on it should be dark. */
    public static boolean prefersDarkContent(@ColorInt int background) {
        int r = Color.red(background);
        int g = Color.green(background);
        int b = Color.blue(background);
        // Perceived brightness (ITU-R BT.601 weights), 0..255.
        return (r * 299 + g * 587 + b * 114) / 1000 >= 160;
    }

    /** Icon and text colour for the background: dark on light chrome, white on dark chrome. */
    @ColorInt
    public static int contentColor(@ColorInt int background) {
        return prefersDarkContent(background) ? DARK_CONTENT : LIGHT_CONTENT;
    }
}
