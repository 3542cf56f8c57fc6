// Plain stand-in for the carrier request of the MobSDK/ShareSDK sign-in SDK (not served). No
// sign-in service is rebuilt: c(type) answers at once with the JSON or the error a caller set here
// beforehand, and notes the type asked.
package cn.sharesdk.cmcc.core;

import java.util.ArrayList;
import java.util.List;

import cn.sharesdk.cmcc.utils.CmccCallback;

public class a_2 {
    /** The carrier's answer: complete(json) unless error is set. */
    public static String json;
    /** When set, every request answers error(error). */
    public static Throwable error;
    /** The type of every request made, oldest first. */
    public static final List<String> requests = new ArrayList<String>();

    private CmccCallback<String> callback;

    /** Ignored: no sign-in service is asked. */
    public void a(String appId, String appKey) {
    }

    public void a(CmccCallback<String> callback) {
        this.callback = callback;
    }

    /** Sends a request of that type; with neither json nor error set, no answer comes. */
    public void c(String type) {
        requests.add(type);
        if (callback == null) {
            return;
        }
        if (error != null) {
            callback.error(error);
        } else if (json != null) {
            callback.complete(json);
        }
    }
}
