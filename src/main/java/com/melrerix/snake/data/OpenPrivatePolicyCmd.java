/*
 * Command payload with a title and a URL, built from the "data" object of a JSON message.
 */
package com.melrerix.snake.data;

import org.json.JSONException;
import org.json.JSONObject;

public class OpenPrivatePolicyCmd extends BaseCmdData {

    public String title;
    public String url;

    /**
     * Errors are printed, not thrown, and a non-null object is always returned; if "title" parses
     * but "url" is missing, the result keeps the title with a null url.
     */
    public static OpenPrivatePolicyCmd fromJson(String jsonStr) {
        OpenPrivatePolicyCmd val = new OpenPrivatePolicyCmd();
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            jsonObject = jsonObject.getJSONObject("data");
            val = new OpenPrivatePolicyCmd();
            val.title = jsonObject.getString("title");
            val.url = jsonObject.getString("url");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return val;
    }
}
