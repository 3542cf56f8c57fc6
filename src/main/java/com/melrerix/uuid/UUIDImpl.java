/*
 * Builds an identifier string for the device behind the current Unity activity. It tries the
 * telephony device ID first, then ANDROID_ID, then a MAC address read from sysfs files, and
 * finally a fresh random UUID. Each source is used only when every earlier one gave an empty or
 * null result. Failures are logged or swallowed rather than thrown.
 */
package com.melrerix.uuid;

import android.app.Activity;
import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.melrerix.snake.MainActivity;
import com.unity3d.player.UnityPlayer;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.UUID;

public class UUIDImpl
{
    final static String LOG_TAG = "UUIDImpl";

    /**
     * Returns an empty string when there is no current activity. Nothing stores the random
     * fallback, so it changes on every call that reaches it.
     */
    public String GetUUID()
    {
        MainActivity activity = (MainActivity) UnityPlayer.currentActivity;
        if (activity == null)
        {
            Log.d(LOG_TAG, "GetUUID activity null");
            return "";
        }

        String ret = getDeviceId(activity);
        // TextUtils.isEmpty treats null and "" alike, so a null ID also falls through to the next
        // source.
        if (TextUtils.isEmpty(ret))
        {
            ret = getMac();
        }

        if (TextUtils.isEmpty(ret))
        {
            ret = UUID.randomUUID().toString();
        }

        Log.d(LOG_TAG, "GetUUID ret:" + ret);
        return ret;
    }

    /**
     * Returns the telephony ID when it is non-empty, otherwise ANDROID_ID. A SecurityException
     * from the telephony call is swallowed and leaves deviceId as "".
     */
    static String getDeviceId(Activity activity)
    {
        String deviceId = "";
        TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        try
        {
            deviceId = tm.getDeviceId();
            try
            {
                Log.d(LOG_TAG, "GetUUID getDeviceId ret:" + deviceId);
            }
            catch (SecurityException e)
            {

            }
        }
        catch (SecurityException e)
        {
            // no permission for the device id; fall back to ANDROID_ID
        }

        try
        {
            // This early return keeps the telephony ID ahead of ANDROID_ID.
            if (!TextUtils.isEmpty(deviceId))
            {
                return deviceId;
            }
            deviceId = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        catch (Exception e){
            // If looking up ANDROID_ID throws, the caller gets the empty telephony value and moves
            // on to the MAC.
            return deviceId;
        }

        try
        {
            Log.d(LOG_TAG, "GetUUID Settings ANDROID_ID:" + deviceId);
        }
        catch (Exception e)
        {

        }
        return deviceId;
    }

    /**
     * These fields are shared by all readFile calls and are reassigned on each one.
     */
    private static FileReader fileReader;
    private static BufferedReader bufferedReader;
    /**
     * Tries the three paths in order and keeps the first line that reads as non-null. Returns ""
     * when every path fails.
     */
    static String getMac()
    {
        String macSerial = "";
        String[] paths = new String[]{
                "/sys/class/net/wlan0/address",
                "/sys/class/net/eth0/address",
                "/sys/devices/virtual/net/wlan0/address"
        };

        try
        {
            for (int i=0; i < paths.length; i++)
            {
                try {
                    String temp = readFile(paths[i]);
                    // A null result means the file was missing, unreadable or empty, so the loop
                    // goes on to the next path.
                    if (temp != null)
                    {
                        try
                        {
                            macSerial = temp;
                            Log.d(LOG_TAG, "GetUUID mac:" + temp + " wifi path:" + paths[i]);
                            break;
                        }
                        catch (Throwable throwable)
                        {
                        }
                    }
                } catch (Throwable throwable) {
                }
            }
        }catch (Throwable e) {

        }

        // For example, "aa:bb:cc:dd:ee:ff" becomes "aabbccddeeff".
        macSerial = macSerial.replace(":","");
        Log.d(LOG_TAG, "GetUUID mac:" + macSerial);
        return macSerial;
    }

    /**
     * Returns the file's first line, or null on any Throwable. The finally block closes both
     * readers before the value is returned.
     */
    private static String readFile(String filePath)
    {
        try
        {
            fileReader = new FileReader(filePath);
            bufferedReader = null;
            if (fileReader != null)
            {
                try
                {
                    bufferedReader = new BufferedReader(fileReader, 1024);
                    return bufferedReader.readLine();
                }
                finally
                {
                    if (fileReader != null)
                    {
                        try
                        {
                            fileReader.close();
                        }
                        catch (Throwable throwable)
                        {
                        }
                    }
                    if (bufferedReader != null)
                    {
                        try
                        {
                            bufferedReader.close();
                        }
                        catch (Throwable throwable)
                        {
                        }
                    }
                }
            }
        }
        catch (Throwable throwable1){
        }

        return null;
    }
}
