/*
 * Command payload listing permissions to check and request, with optional descriptions and a
 * combineDesc switch, built from a JSON message by fromJson.
 */
package com.melrerix.snake.data;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CheckAndGrantPermissionCmdData extends BaseCmdData {

    public String[] permissions;

    public String[] permissionDesc;

    public boolean combineDesc = true;

    /**
     * Reads the fields under the "data" object, e.g.
     * {"data":{"permissions":["a"],"combineDesc":false}}. Malformed JSON, a missing "data" or a
     * missing "permissions" is printed and yields an instance with null arrays and combineDesc
     * true, never null.
     */
    public static CheckAndGrantPermissionCmdData fromJson(String jsonStr) {
        CheckAndGrantPermissionCmdData vData = new CheckAndGrantPermissionCmdData();

        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            jsonObject = jsonObject.getJSONObject("data");
            vData = new CheckAndGrantPermissionCmdData();

            JSONArray permissionArr = jsonObject.getJSONArray("permissions");
            // permissionDesc is optional; optJSONArray gives null when it is absent or not an
            // array.
            JSONArray permissionDescArr = jsonObject.optJSONArray("permissionDesc");
            // A missing combineDesc keeps its default of true.
            vData.combineDesc = jsonObject.optBoolean("combineDesc", vData.combineDesc);

            // Empty arrays leave the field null rather than a zero-length array.
            if (permissionArr != null && permissionArr.length() > 0) {
                vData.permissions = new String[permissionArr.length()];
                int len = permissionArr.length();
                for (int i = 0; i < len; i++) {
                    vData.permissions[i] = permissionArr.getString(i);
                }
            }

            if (permissionDescArr != null && permissionDescArr.length() > 0) {
                vData.permissionDesc = new String[permissionDescArr.length()];
                int len = permissionDescArr.length();
                for (int i = 0; i < len; i++) {
                    vData.permissionDesc[i] = permissionDescArr.getString(i);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return vData;
    }
}
