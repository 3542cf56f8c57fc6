// Plain stand-in for CmccCallback of the MobSDK/ShareSDK sign-in SDK (not served): how the
// carrier verification reports its outcome.
package cn.sharesdk.cmcc.utils;

public interface CmccCallback<T> {
    void complete(T result);

    void error(Throwable t);

    void cancel();
}
