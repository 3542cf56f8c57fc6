/*
 * Command payload type whose only field is the boolean flag.
 */
package com.melrerix.snake.data;

public class SetWindowSecureFlagCmdData extends BaseCmdData {

    public static SetWindowSecureFlagCmdData fromJson(String jsonStr) {
        return null;
    }

    public boolean flag;
}
