/*
 * PermissionActivity casts the Application to this type and calls initApplicationSdk.
 */
package com.melrerix.snake.interfaces;

/**
 * Application对象中继承的接口。
 * 用于"同意"之后，回调做真正的SDK 初始化操作。
 */
public interface ISdkInitInterface {
    void initApplicationSdk();
}
