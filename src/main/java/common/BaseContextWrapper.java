package common;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;

import java.util.Locale;

import support.LanguageHelper;

/** Base context of the GameOps pages: resources follow the language set through LanguageHelper. */
public final class BaseContextWrapper extends ContextWrapper {

    private BaseContextWrapper(Context base) {
        super(base);
    }

    /** The base itself when no language is set, else a context whose resources use that locale. */
    public static Context wrap(Context base) {
        Locale locale = LanguageHelper.overrideLocale();
        if (base == null || locale == null) {
            return base;
        }
        Configuration config = new Configuration(base.getResources().getConfiguration());
        config.setLocale(locale);
        return new BaseContextWrapper(base.createConfigurationContext(config));
    }
}
