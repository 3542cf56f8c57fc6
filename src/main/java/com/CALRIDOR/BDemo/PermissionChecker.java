/*
 * Answers permission questions from Unity. CheckAudioPermission probes the microphone by actually
 * starting an AudioRecord, and sends "1" or "0" to PermissionListener.OnRequestPermissionResult.
 * CheckDangerousPermissions checks each permission the package requests except RECORD_AUDIO, and
 * TargetVersion reads the app's targetSdkVersion. The recording settings are public statics shared
 * by all instances, and each probe overwrites bufferSizeInBytes.
 */
package com.CALRIDOR.BDemo;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.widget.Toast;

import com.unity3d.player.UnityPlayer;

public class PermissionChecker {
    /**
     * Stereo 16-bit PCM at 44100 Hz from the mic. isHasAudioPermission sizes its buffer from these
     * with AudioRecord.getMinBufferSize.
     */
    static public int bufferSizeInBytes = 0;
    static public int audioSource = MediaRecorder.AudioSource.MIC;
    static public int sampleRateInHz = 44100;

    static public int channelConfig = AudioFormat.CHANNEL_IN_STEREO;

    static public int audioFormat = AudioFormat.ENCODING_PCM_16BIT;

    private  Activity activity = null;

    public boolean isHasAudioPermission(Context context) {
        bufferSizeInBytes = 0;
        bufferSizeInBytes = AudioRecord.getMinBufferSize(
                sampleRateInHz, channelConfig, audioFormat);
        byte[] audioData = new byte[bufferSizeInBytes];
        AudioRecord audioRecord = null;
        try {
            audioRecord = new AudioRecord(audioSource, sampleRateInHz,
                    channelConfig, audioFormat, bufferSizeInBytes);

            // A failed start is only printed; the recording-state check below decides the result.
            try {
                audioRecord.startRecording();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }

            // Not recording after startRecording counts as no microphone access.
            if (audioRecord.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
                audioRecord.release();
                return false;
            }
            boolean isAccessible = true;
            // On the MIUIUtils.isMIUI() branch, recording state alone is not enough: one buffer is
            // read, and access counts only if some byte is positive. Example: an all-zero buffer,
            // or a read returning 0 or a negative code, gives false.
            if (MIUIUtils.isMIUI()) {
                int readSize = audioRecord.read(audioData, 0, audioData.length);
                if (readSize > 0) {
                    isAccessible = false;
                    for (int i = 0, len = Math.min(readSize, audioData.length); i < len; i++) {
                        if (audioData[i] > 0) {
                            isAccessible = true;
                            break;
                        }
                    }
                } else {
                    isAccessible = false;
                }
            }
            audioRecord.stop();
            audioRecord.release();
            return isAccessible;
        } catch (Exception e) {
            if (audioRecord != null) {
                audioRecord.release();
            }
            return false;
        }
    }

    public void CheckAudioPermission(Activity act) {
        boolean microphoneAccess = isHasAudioPermission(act);
        UnityPlayer.UnitySendMessage("PermissionListener", "OnRequestPermissionResult",microphoneAccess?"1":"0");
    }

    public int TargetVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).applicationInfo.targetSdkVersion;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // 0 when the package name cannot be found.
        return 0;
    }

    public boolean CheckDangerousPermissions(Activity activity) {
        // Kept so the Runnable below can use it as the Toast context.
        this.activity = activity;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                PackageManager pm = activity.getPackageManager();
                // A missing PackageManager or PackageInfo counts as all granted.
                if (pm == null) return true;
                PackageInfo pi = pm.getPackageInfo(activity.getPackageName(), PackageManager.GET_PERMISSIONS);
                if (pi == null) return true;
                for (int i = 0, len = pi.requestedPermissions.length; i < len; i++) {
                    // The first requested permission other than RECORD_AUDIO that is not granted
                    // posts a Toast on the UI thread and returns false.
                    if (!pi.requestedPermissions[i].equals(Manifest.permission.RECORD_AUDIO)) {
                        if (ActivityCompat.checkSelfPermission(activity, pi.requestedPermissions[i]) != PackageManager.PERMISSION_GRANTED) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(PermissionChecker.this.activity, "应用缺少运行必须的权限，请在应用设置中给予所需的权限", Toast.LENGTH_LONG).show();
                                }
                            });
                            return false;
                        }
                    }
                }
                return true;
            } catch (Exception e) {
                return false;
            }
        } else {
            // Below API 23 there are no runtime grants, so the answer is true.
            return true;
        }
    }
}
