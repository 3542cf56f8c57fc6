/*
 * Each call makes a new RequestFragment holding the callback and adds it to the current Unity
 * activity under a tag built from the game object name and the request code. The permission
 * request is then made from that fragment. The fragment removes itself when the answer arrives and
 * passes the answer to the callback once. DesMap is only a lookup table and takes no part in the
 * request.
 */
package com.melrerix.snake.permission;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;

import com.unity3d.player.UnityPlayer;

import java.util.HashMap;
import java.util.Map;

/**
 * Requests run-time permissions for the current Unity activity through a headless fragment, so the
 * platform's answer reaches the given callback and not the activity's own
 * onRequestPermissionsResult.
 */
public class PermissionProvider {

    /**
     * Permission name -> the description that the "missing permission" toasts list. Storage read
     * and write share one description, so it is listed once.
     */
    public static final Map<String, String> DesMap = new HashMap<>();

    static {
        DesMap.put(Manifest.permission.READ_PHONE_STATE, "获取设备信息");
        DesMap.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, "SD卡读写");
        DesMap.put(Manifest.permission.READ_EXTERNAL_STORAGE, "SD卡读写");
    }

    public interface IRequestPermissionsResult {
        void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
    }

    /**
     * May be called from any thread (Unity calls from its own): the fragment work and the request
     * run on the UI thread of the current Unity activity.
     */
    public static void verifyPermissions(final String unityGameObject, final int requestCode, final String[] permissions, IRequestPermissionsResult callback) {
        final RequestFragment fragment = new RequestFragment();
        // The callback is stored before the fragment is added, so it is in place before any answer
        // can arrive. A fragment the platform rebuilds through its no-argument constructor would
        // have it null, which the null check below tolerates.
        fragment.callback = callback;
        // The activity is read once, on the calling thread, so a later change of
        // UnityPlayer.currentActivity does not affect this request.
        final Activity activity = UnityPlayer.currentActivity;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                FragmentManager fm = activity.getFragmentManager();
                fm.beginTransaction().add(fragment, unityGameObject + requestCode).commit();
                // Runs the add at once, so the fragment is attached before requestPermissions;
                // Fragment.requestPermissions throws IllegalStateException on a fragment that is
                // not attached.
                fm.executePendingTransactions();
                fragment.requestPermissions(permissions, requestCode);
            }
        });
    }

    /**
     * Hands the platform's answer to its callback, then removes itself.
     */
    public static class RequestFragment extends Fragment {
        IRequestPermissionsResult callback;

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            // Removal is committed before the callback runs; allowing state loss lets it go
            // through even after the activity has saved its state.
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            if (callback != null) {
                callback.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }
}
