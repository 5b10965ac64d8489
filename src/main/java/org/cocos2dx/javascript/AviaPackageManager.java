/*
 * Returns fixed help-desk configuration values, a support section tag string and an FAQ list id,
 * from a lazily created singleton that holds no state.
 */
package org.cocos2dx.javascript;

//Zendesk FAQ Config

public class AviaPackageManager {
    private static AviaPackageManager mInstace = null;
    public static String TAG = "AviaPackageManager";

    public static AviaPackageManager Get(){
        if(mInstace == null){
            mInstace = new AviaPackageManager();
        }
        return mInstace;
    }

    public String Avia_getZendeskVIPSupportSection(){
        return "bingoclashandroidsamsungapptags";
    }

    public String Avia_getZendeskFAQListID(){
        return "360002291239";
    }
}
