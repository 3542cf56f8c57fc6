/*
 * Serializable envelope pairing an integer eventCode with a typed payload; JSON_RTN_FIELD holds
 * the JSON key name for that code.
 */
package com.melrerix.snake.data;

import java.io.Serializable;

public class UnityCmdData<T extends BaseCmdData> implements Serializable {

    public int eventCode;
    public T data;

    public static final String JSON_RTN_FIELD = "eventCode";

    public String toString() {
        return "UnityCmdData{" + "code=" + eventCode + ", data=" + data + '}';
    }
}
