/*
 * Queues messages for the React Native script with the time each was added, and resends recent
 * ones through the latest AccountModule once the script reports its launch; the holder class
 * builds the singleton lazily on first use.
 */
package com.ralrano.rn.account;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class AccountModuleWrap {

    List<Message> messageList = new ArrayList<>();

    public void handleRnLaunch() {
        if (!messageList.isEmpty()) {
            Log.d("AccountModule", "消息重发");
            for (Message message : messageList) {
                // Only messages under 2000 ms old are resent: one queued 1500 ms ago goes, one
                // queued 2500 ms ago is dropped; the list is then cleared.
                if (System.currentTimeMillis() - message.time < 2000) {
                    sendDataToRN(message.data);
                }
            }
            messageList.clear();
        }
    }

    public void sendDataToRN(JSONObject message) {
        // With no module created yet the message is logged and lost.
        AccountModule appInfo = AccountModule.get();
        if(appInfo==null){
            Log.d("AccountModule", "sendDataToRN 失败");
            return;
        }
        appInfo.sendDataToRN(message);
    }

    private AccountModuleWrap() {

    }

    public static AccountModuleWrap getInstance() {
        return AccountModuleWrap.Holder.getInstance2();
    }

    private static class Holder {

        private static final AccountModuleWrap INSTANCE = new AccountModuleWrap();

        static AccountModuleWrap getInstance2() {
            return INSTANCE;
        }
    }


    static class Message {
        long time;
        JSONObject data;

        public Message(long time, JSONObject data) {
            this.time = time;
            this.data = data;
        }
    }

}
