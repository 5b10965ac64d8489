package com.brivonix.gameops;

/**
 * Outer resource class: {@code R.color.x} and the like read the constants of the R$color ...
 * R$style classes through these fields (static members, so the null value is never used). The
 * resources keep those numeric ids through res/values/public.xml.
 */
@SuppressWarnings("unused")
public final class R {
    public static final R$color color = null;
    public static final R$drawable drawable = null;
    public static final R$id id = null;
    public static final R$layout layout = null;
    public static final R$string string = null;
    public static final R$style style = null;

    private R() {}
}
