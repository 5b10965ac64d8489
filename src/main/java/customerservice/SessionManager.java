package customerservice;

import android.app.Activity;
import android.app.Application;

import com.ralrano.rn.customer.rn.CustomerModule;
import com.ralrano.rn.customer.rn.CustomerRnActivity;

import org.json.JSONObject;

/**
 * Customer-service session: the game's app info from init, the token the game passes when it
 * opens the page, and the message relay between the game and the RN page.
 */
public class SessionManager {

    private static final SessionManager INSTANCE = new SessionManager();

    private JSONObject appInfo;
    private JSONObject token;

    public static SessionManager getInstance() {
        return INSTANCE;
    }

    private SessionManager() {
    }

    public void init(Application application, JSONObject params) {
        this.appInfo = params;
    }

    public JSONObject getAppInfo() {
        return appInfo;
    }

    public JSONObject getToken() {
        return token;
    }

    /** RN messages go to the game through this callback. */
    public void setMessageCallback(CustomerModule.ReceiveMessageCallback callback) {
        CustomerModule.rn2GameCallBack = callback;
    }

    /** Keeps params as the page's token, shows the page and tells RN to open it. */
    public void openPage(Activity activity, JSONObject params) {
        token = params;
        CustomerRnActivity.startActivity(activity);
        CustomerModule module = CustomerModule.get();
        if (module != null) {
            module.sendOpenPage();
        }
    }

    /** Game messages reach RN wrapped under "data"; they are dropped while no module exists. */
    public void sendMessage(JSONObject params) {
        try {
            JSONObject message = new JSONObject();
            message.put("data", params);
            CustomerModule module = CustomerModule.get();
            if (module != null) {
                module.sendDataToRN(message);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
