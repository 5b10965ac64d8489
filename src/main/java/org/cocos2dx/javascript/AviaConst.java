/*
 * Request codes that tag camera, crop, album and install results so activity-result handlers can
 * tell them apart; the ten values are pairwise distinct.
 */
package org.cocos2dx.javascript;

public class AviaConst {

    public static final int CAMERA_REQUEST_CODE_KYC = 819;
    public static final int CAMERA_CUT_REQUEST_CODE_KYC = 273;
    public static final int ALBUM_RESULT_CODE_KYC = 1092;
    public static final int ALBUM_CUT_RESULT_CODE_KYC = 546;

    public static final int INSTALL_APK_CODE = 274;

    public static final int CAMERA_REQUEST_CODE_Avatar = 1911;
    public static final int CAMERA_CUT_REQUEST_CODE_Avatar = 1365;
    public static final int ALBUM_RESULT_CODE_Avatar = 2184;
    public static final int ALBUM_CUT_RESULT_CODE_Avatar = 1638;

    public static final int ALBUM_RESULT_CODE_ZDK = 2457;
}
