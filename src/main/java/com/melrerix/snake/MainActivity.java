/*
 * Hosts the Unity player inside a layout with a fading loading overlay, and serves as the Android
 * side of the Unity bridge. Unity passes JSON commands to UnitySendCmd. That method decodes them
 * by eventCode into UnityCmdData and posts them to a main-looper Handler. onHandleMessage then
 * opens the privacy page, runs the permission flow or toggles FLAG_SECURE. Results go back to
 * Unity through UnitySendMessage on the AndroidSDKAdapter object, as with the permission callback
 * and the memory report. At startup a background thread runs static root checks and shows a
 * warning toast if any of them succeeds.
 */
package com.melrerix.snake;

import android.Manifest;
import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.melrerix.snake.data.BaseCmdData;
import com.melrerix.snake.data.CheckAndGrantPermissionCmdData;
import com.melrerix.snake.data.OpenPrivatePolicyCmd;
import com.melrerix.snake.data.SetWindowSecureFlagCmdData;
import com.melrerix.snake.data.UnityCmdData;
import com.melrerix.snake.permission.PermissionProvider;
import com.melrerix.snake.view.PermissionActivity;
import com.melrerix.snake.view.PrivatePolicyActivity;
import com.melrerix.snake.util.ResourceUtil;
import com.melrerix.uuid.UUIDHelper;
import com.melrerix.uuid.UUIDImpl;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.unity3d.player.UnityPlayer;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;

import org.json.JSONObject;

public class MainActivity extends UnityPlayerActivity implements IAndroidUnityBridge
{
    private static final String TAG = "MainActivity";
    /**
     * Request code shared by DoCheckAndGrantPermission and onRequestPermissionsResult; results
     * carrying any other code are ignored there.
     */
    public static final int PERMISSION_REQUEST_CODE_START = 44;

    /**
     * Manifest meta-data key that getChannelName reads.
     */
    protected static final String CHANNEL_NAME_KEY = "CHANNEL_NAME";
    /**
     * Name of the Unity GameObject that receives every UnitySendMessage callback from this class;
     * it is also handed to PermissionProvider.
     */
    public final static String Unity_Gameobject = "AndroidSDKAdapter";
    /**
     * Phone-state and external storage read/write permission names; the permission flows below
     * take their lists from their callers rather than from this array.
     */
    public static final String[] Permissions = new String[]{
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
    };
    protected static final String[] startPermissionDesc = new String[]{
            "我们需要获取设备信息和SD卡读写权限，来实现生成与保存账号、更新等功能。"};
    /**
     * Main-looper handler created in initHandler; sendMessage drops commands while it is still
     * null.
     */
    protected Handler mBaseHandler;
    private RelativeLayout contentView;
    /**
     * Cache for getChannelName; an empty value means the meta-data has not been read yet or had no
     * value, so it is looked up again on the next call.
     */
    protected String mChannelName = "";

    /**
     * Loading overlay that onCreate fades in and hideLoading fades out and hides.
     */
    private View mLayer;

    /**
     * Available memory in whole MB, sampled once in onCreate and reported next to the current
     * value by gemReportMemInfo.
     */
    protected int initialMem = 0;

    /**
     * Used to decode the secure-flag command, whose generic payload type needs a TypeToken.
     */
    protected Gson mGson;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The layout and view ids are looked up by name through ResourceUtil rather than R
        // constants; the layout root must be a RelativeLayout or this cast throws.
        contentView = (RelativeLayout) View.inflate(this, ResourceUtil.getLayoutId(getApplicationContext(), "main_layout"), null);
        setContentView(contentView);
        mGson = new Gson();
        // Installs the UUID implementation from the overridable getUUID factory into the
        // UUIDHelper singleton.
        UUIDHelper.getInstance().setImpl(getUUID());

        // Taken before the player is created, so later reports can compare against it.
        initialMem = getAndroidRemainMemory();

        // The player is created only here, after super.onCreate, so the base class forwards
        // lifecycle calls to it from this point on; the "player" view must be a FrameLayout.
        mUnityPlayer = new UnityPlayer(this);
        mUnityPlayer.requestFocus();
        FrameLayout playerContainer = contentView.findViewById(ResourceUtil.getId(getApplicationContext(), "player"));

        mLayer = contentView.findViewById(ResourceUtil.getId(getApplicationContext(), "loading"));

        playerContainer.addView(mUnityPlayer);

        // Fades the loading overlay from transparent to opaque over 1000 ms; hideLoading reverses
        // this later.
        ObjectAnimator anima = ObjectAnimator.ofFloat(mLayer, "alpha", 0f, 1f);
        anima.setDuration(1000);
        anima.start();


        // Must run before any command arrives, since sendMessage silently discards messages while
        // mBaseHandler is null.
        initHandler();

        // The root checks do file I/O, including a write and a read under /data, so they run on a
        // worker thread; the toast is posted back with runOnUiThread because Toast needs a Looper
        // thread.
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                final boolean isRooted = isRooted();
                Log.d(TAG, "isRooted:" + isRooted);
                if (isRooted)
                {
                    runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            Toast.makeText(MainActivity.this, "提醒您：当前手机已经取得超级权限， 请注意保护账号安全", Toast.LENGTH_LONG).show();
                        }
                    });
                }
            }
        }).start();
    }

    protected void initHandler()
    {
        // Bound to the main looper so onHandleMessage runs on the UI thread whichever thread calls
        // sendMessage; the dialog, window-flag and startActivity work needs that thread.
        mBaseHandler = new Handler(Looper.getMainLooper()) {

            @Override
            public void handleMessage(Message message) {
                onHandleMessage(message);
            }
        };
    }

    /**
     * Each case casts message.obj to the payload class that decodeCmdJson produced for that event
     * code; unknown codes match no case and are ignored.
     */
    protected void onHandleMessage(Message message) {
        switch (message.what) {
            case BaseCmdData.MSG_OPEN_PRIVATE_POLICY: {
                OpenPrivatePolicyCmd cmdData = (OpenPrivatePolicyCmd) message.obj;
                // For one hard-coded package id the URL opens in the stock browser by explicit
                // class, and if that activity is absent the exception is logged and nothing is
                // shown. Every other package opens the in-app PrivatePolicyActivity with title and
                // url extras.
                if ("com.tencent.hall.melrerix.snake".equals(getPackageName())) {
                    try {
                        Uri uri = Uri.parse(cmdData.url);
                        Intent it = new Intent(Intent.ACTION_VIEW, uri);
                        it.setClassName("com.android.browser", "com.android.browser.BrowserActivity");
                        startActivity(it);
                    } catch (Exception e) {
                        Log.e(TAG, e.toString());
                    }
                } else {
                    Intent intent = new Intent(MainActivity.this, PrivatePolicyActivity.class);
                    intent.putExtra("title", cmdData.title);
                    intent.putExtra("url", cmdData.url);
                    startActivity(intent);
                }
                break;
            }
            case BaseCmdData.MSG_CHECK_GRANT_PERMISSION: {
                // Hands off to the dialog-and-request flow, which reports back to Unity through
                // onPermissionGrantResult.
                CheckAndGrantPermissionCmdData data=(CheckAndGrantPermissionCmdData)message.obj;
                CheckAndGrantPermissionFromMsg(data);
                break;
            }
            case BaseCmdData.MSG_SET_SECURE_WIN_FLAG:{
                SetWindowSecureFlagCmdData flagData = (SetWindowSecureFlagCmdData)message.obj;
                // FLAG_SECURE keeps the window out of screenshots and off non-secure displays;
                // false clears it again.
                if (flagData.flag)
                {
                    getWindow()
                            .addFlags(WindowManager.LayoutParams.FLAG_SECURE);
                }else{
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
                }
                break;
            }
        }
    }

    /**
     * Factory hook called once from onCreate; a subclass may override it to supply a different
     * UUIDImpl.
     */
    protected UUIDImpl getUUID() {
        return new UUIDImpl();
    }

    @Override
    public String getChannelName()
    {
        // Returns the cached value when it is non-empty; otherwise it reads the CHANNEL_NAME
        // meta-data entry. If the package lookup fails, the field keeps its previous value and
        // that value is returned.
        if (!TextUtils.isEmpty(mChannelName))
        {
            return mChannelName;
        }

        try
        {
            ApplicationInfo appInfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            mChannelName = appInfo.metaData.getString(CHANNEL_NAME_KEY);
        }
        catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }

        return mChannelName;
    }

    //由此接口接收json信息，然后将其分发成Android内的通用sdk事件
    @Override
    public void UnitySendCmd(String jsonData) {
        // Errors are only logged. A null result from decodeCmdJson (unknown eventCode or bad JSON)
        // drops the command; otherwise the payload is queued with its eventCode as the message id.
        try {
            Object o = decodeCmdJson(jsonData);
            if (null != o && o instanceof UnityCmdData) {
                UnityCmdData unityCmdData = (UnityCmdData) o;
                sendMessage(unityCmdData.eventCode, unityCmdData.data);
            }
        } catch (Exception e) {
            Log.e(TAG, "UnitySendCmd ex:" + e.toString());
        }
    }

    /**
     * Branches on the integer eventCode field to build a UnityCmdData with a typed payload. The
     * first two codes parse their payloads from the whole JSON string through the payload classes'
     * fromJson. The secure-flag code goes through Gson with a TypeToken so the generic data field
     * becomes SetWindowSecureFlagCmdData. Any other code, a missing eventCode or invalid JSON
     * leaves the result null.
     */
    public Object decodeCmdJson(String jsonData) {
        Object o = null;
        try {
            JSONObject jsonObject = new JSONObject(jsonData);
            int eventCode = jsonObject.getInt("eventCode");
            if (BaseCmdData.MSG_OPEN_PRIVATE_POLICY == eventCode)
            {
                UnityCmdData<OpenPrivatePolicyCmd> data = new UnityCmdData<>();
                data.eventCode = eventCode;
                data.data = OpenPrivatePolicyCmd.fromJson(jsonData);
                o = data;
            }
            else if (BaseCmdData.MSG_CHECK_GRANT_PERMISSION == eventCode)
            {
                UnityCmdData<CheckAndGrantPermissionCmdData> data = new UnityCmdData<>();
                data.eventCode = eventCode;
                data.data = CheckAndGrantPermissionCmdData.fromJson(jsonData);
                o = data;
            } else if (BaseCmdData.MSG_SET_SECURE_WIN_FLAG == eventCode)
            {
                Type t = new TypeToken<UnityCmdData<SetWindowSecureFlagCmdData>>(){}.getType();
                o = mGson.fromJson(jsonData, t);
            }
        } catch (Exception e) {
            Log.d(TAG, "json 解析异常:" + jsonData + " e:" + e);
            e.printStackTrace();
        }

        // o is only ever null or a UnityCmdData at this point, so this raw cast cannot fail; it is
        // used only for logging.
        UnityCmdData idata = (UnityCmdData)o;
        if (idata != null) {
            Log.d(TAG, "decodeCmdJson code:" + idata.eventCode + " data:" + idata.data);
        }
        return o;
    }

    /**
     * These bridge methods do nothing or report false in this class; they are public, so a
     * subclass can override them.
     */
    public void CheckLoginedAtStart() {
    }

    @Override
    public boolean hasLobbyCommunity() {
        return false;
    }

    @Override
    public void EnterCommunity() {
    }

    @Override
    public void Initialize() {
    }

    @Override
    public void Login() {
    }

    @Override
    public void Exit() {
    }

    @Override
    public void SwitchPayType() {

    }

    @Override
    public void Payment(String jsonData) {
    }


    @Override
    public boolean getPayNeedLogin(int price) {
        return false;
    }

    @Override
    public boolean getPlatformLogin() {
        return false;
    }

    @Override
    public void RealNameRegister() {

    }

    @Override
    public void SyncRealNameInfo() {

    }

    @Override
    public void UploadRoleInfo(String type, String id, String name, String serverId, String serverName) {
    }

    @Override
    public boolean getSupportSwitchPayType() {
        return false;
    }

    @Override
    public boolean getSupportSwitchSDKAccount() {
        return false;
    }

    /**
     * Posts to the UI thread because animators and views must be touched there. It fades the
     * overlay from opaque to transparent over 500 ms, then sets it GONE on end or cancel so it no
     * longer takes layout space or touches.
     */
    public void hideLoading(){
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                if (null != mLayer)
                {
                    ObjectAnimator anima = ObjectAnimator.ofFloat(mLayer, "alpha", 1f,  0f);
                    anima.setDuration(500);
                    anima.start();
                    anima.addListener(new Animator.AnimatorListener()
                    {
                        @Override
                        public void onAnimationStart(Animator animator)
                        {

                        }

                        @Override
                        public void onAnimationEnd(Animator animator)
                        {
                            mLayer.setVisibility(View.GONE);
                        }

                        @Override
                        public void onAnimationCancel(Animator animator)
                        {
                            mLayer.setVisibility(View.GONE);
                        }

                        @Override
                        public void onAnimationRepeat(Animator animator)
                        {

                        }
                    });
                }
            }
        });
    }

    // 是否已经同意老用户协议
    public int getPrivatePolicyViewed () {
        // Reads the static flag on PermissionActivity and hands it to Unity as 1 or 0.
        return PermissionActivity.hasShowPrivacy ? 1 : 0;
    }

    // 取消协议
    public int cancelPrivacyAgreement () {
        // Clears both the stored isReaded flag in the "share" preferences and the in-memory static
        // flag, so the persisted and the current state both read as not agreed. apply writes
        // asynchronously. Always returns 0.
        SharedPreferences sp = getSharedPreferences("share", MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("isReaded", false);
        editor.apply();
        PermissionActivity.hasShowPrivacy = false;
        return 0;
    }

    /**
     * Message format: channel "_" startup MB "_" current MB "_" SDK_INT "_" model "_" brand.
     */
    public void gemReportMemInfo()
    {
        // For example, channel "ch", 2048 at startup and 1500 now on SDK 29 yields
        // "ch_2048_1500_29_<model>_<brand>"; a null channel name prints as "null".
        UnityPlayer.UnitySendMessage(Unity_Gameobject, "OnAndroidReportMemInfoCallBack", getChannelName() + "_" + initialMem + "_" + getAndroidRemainMemory() + "_" + Build.VERSION.SDK_INT + "_" + Build.MODEL + "_" + Build.BRAND);
    }

    /**
     * availMem is in bytes, and dividing by 1024 twice truncates to whole MB: 3,221,225,472 bytes
     * gives 3072, and 1,572,863 bytes gives 1.
     */
    private int getAndroidRemainMemory() {
        ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);
        int size = (int) (memoryInfo.availMem / 1024 / 1024);
        Log.e("Snake", "memoryInfo.totalMem: " + memoryInfo.totalMem + "--memoryInfo.availMem: " + memoryInfo.availMem + "--memoryInfo.lowMemory: " + memoryInfo.lowMemory);
        return size;
    }

    /**
     * Splits a "|"-separated list; the pipe is escaped because split takes a regex. "a|b" gives
     * two names. An empty string gives one empty entry, which hasAllPermissionsGranted skips, so
     * on API 23+ that reports success (code 0).
     */
    public void CheckAndGrantPermission(String data) {
        Log.d("Unity", "CheckAndGrantPermission :" + data);
        String[] rst = data.split("\\|");
        for (String a : rst) {
            Log.d("Unity", "CheckAndGrantPermission --:" + a);
        }
        DoCheckAndGrantPermission(rst);
    }

    /**
     * The data argument is ignored; this opens the system app-details screen after 10 ms.
     */
    public void OpenPermissionSetting(String data) {
        OpenPermissionPanelDelay(10);
    }

    /**
     * Below API 23 success (0) is reported at once. Otherwise only the first permissionDesc entry
     * is used: if it is non-empty it is shown in a dialog, and the request starts in onDismiss, so
     * it runs however the dialog closes, by the button or by cancelling.
     */
    public void CheckAndGrantPermissionFromMsg(CheckAndGrantPermissionCmdData data) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean hasPermission = hasAllPermissionsGranted(data.permissions);
            if (!hasPermission) {
                String str = "";
                if (null != data.permissionDesc && data.permissionDesc.length > 0) {
                    str = data.permissionDesc[0];
                }
                if (TextUtils.isEmpty(str)) {
                    DoCheckAndGrantPermission(data.permissions);
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            DoCheckAndGrantPermission(data.permissions);
                        }
                    });
                    builder.setMessage(str);
                    AlertDialog ad = builder.create();

                    ad.show();
                }

            } else {
                onPermissionGrantResult(0);
            }
        } else {
            onPermissionGrantResult(0);
        }
    }

    /**
     * When any name is not granted, PermissionProvider asks for them with request code 44 and
     * routes its result into this activity's onRequestPermissionsResult. Otherwise, or below API
     * 23, Unity gets 0 directly.
     */
    public void DoCheckAndGrantPermission(String[] perStrs) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean hasPermission = hasAllPermissionsGranted(perStrs);
            if (!hasPermission) {
                PermissionProvider.verifyPermissions(Unity_Gameobject, PERMISSION_REQUEST_CODE_START, perStrs, new PermissionProvider.IRequestPermissionsResult() {
                    @Override
                    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
                        MainActivity.this.onRequestPermissionsResult(requestCode, permissions, grantResults);
                    }
                });
            } else {
                onPermissionGrantResult(0);
            }
        } else {
            onPermissionGrantResult(0);
        }
    }

    /**
     * Posted through the content view, so it runs on the UI thread after delayMILL ms; finish()
     * then closes this activity behind the settings screen.
     */
    public void OpenPermissionPanelDelay(int delayMILL) {
        contentView.postDelayed(new Runnable() {

            @Override
            public void run() {
                // 我们进入到系统应用信息界面
                Intent localIntent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
                localIntent.setData(Uri.parse("package:" + getPackageName()));
                Log.v(TAG, "activityStartFromSplash");
                startActivity(localIntent);
                finish();
            }
        }, delayMILL);
    }

    /**
     * Sends the code as a decimal string to OnAndroidGrantPermissionCallBack on the Unity object.
     */
    private void onPermissionGrantResult(int permission_code)//0成功  1 部分成功  2 失败
    {
        UnityPlayer.UnitySendMessage(Unity_Gameobject, "OnAndroidGrantPermissionCallBack", String.valueOf(permission_code));
    }

    /**
     * Null or empty arrays count as not granted, while empty names are skipped, so a list of only
     * empty strings counts as granted. Returns false at the first name that is not granted.
     */
    @TargetApi(Build.VERSION_CODES.M)
    protected boolean hasAllPermissionsGranted(String[] permissions) {
        if (permissions == null || permissions.length <= 0) {
            return false;
        }

        for (String p : permissions) {
            if (!TextUtils.isEmpty(p)) {

                Log.e("Unity", "hasAllPermissionsGranted " + p + " " + (checkSelfPermission(p) == PackageManager.PERMISSION_GRANTED));
                if (checkSelfPermission(p) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        Log.e("Unity", "hasAllPermissionsGranted " + "all");

        return true;
    }

    @TargetApi(Build.VERSION_CODES.M)
    public void CheckRequestPermission(String[] perArray, int reqCode) {
        // Results arrive in onRequestPermissionsResult, which acts only when reqCode is 44.
        requestPermissions(perArray, reqCode);
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int reqCode, String[] permissions, int[] grantStates) {
        Log.v(TAG, "onRequestPermissionsResult " + reqCode);
        // An empty grantStates array, as delivered for an interrupted request, takes the failure
        // path.
        if (reqCode == PERMISSION_REQUEST_CODE_START) {
            // Success needs a non-empty result and every name currently granted, rechecked through
            // checkSelfPermission rather than read from grantStates.
            if (grantStates.length > 0 && hasAllPermissionsGranted(permissions)) {
                onPermissionGrantResult(0);
            } else {
                StringBuilder stringBuilder = new StringBuilder("应用缺少运行所须的权限:" + "\n");
                // The result starts at 1 (partial) and becomes 2 if any grantStates entry is
                // denied; grantStates is indexed in step with permissions. Each missing
                // permission's DesMap description is added once, so permissions sharing a
                // description list it only one time.
                int rst = 1;
                for (int i = 0; i < permissions.length; i++) {
                    if (PackageManager.PERMISSION_GRANTED != checkSelfPermission(permissions[i])) {
                        if (!stringBuilder.toString().contains("" + PermissionProvider.DesMap.get(permissions[i]))) {
                            stringBuilder.append(PermissionProvider.DesMap.get(permissions[i]));
                            stringBuilder.append("\n");
                        }
                    }
                    if (grantStates[i] == PackageManager.PERMISSION_DENIED) {
                        rst = 2;
                    }
                }
                // The toast lists the missing permissions and points to the settings path; it is
                // shown for both partial and failed results.
                stringBuilder.append("请到 设置-> 应用管理 ->蛇蛇争霸，打开所需要的权限。");
                Toast.makeText(this, stringBuilder.toString(), Toast.LENGTH_LONG).show();

                onPermissionGrantResult(rst);
            }
        }
    }

    protected void sendEmptyMessage(int messageId)
    {
        sendMessage(messageId, null);
    }

    protected void sendMessage(int messageId, Object obj) {
        sendMessage(messageId, 0, obj);
    }

    protected void sendMessage(int messageId, int arg1, Object obj) {
        // Messages sent before initHandler has run are dropped without error.
        if (null == mBaseHandler) {
            return;
        }

        Message msg = mBaseHandler.obtainMessage();
        msg.what = messageId;
        msg.obj = obj;
        msg.arg1 = arg1;
        msg.arg2 = 0;
        mBaseHandler.sendMessage(msg);
    }

    /**
     * Runs four static checks in order and returns true at the first hit, so later checks,
     * including the /data write, are skipped once one succeeds.
     */
    public static boolean isRooted()
    {
        if (checkRootPathSu())
        {
            return true;
        }
        if(checkDeviceDebuggable())
        {
            return true;
        }
        if(checkSuperuserApk())
        {
            return true;
        }
        if(checkAccessRootData())
        {
            return true;
        }
        return false;
    }

    /**
     * 检查常用地目录下, 是否有su文件
     * /system/xbin, /system/bin, /system/sbin, /sbin, /vendor/bin, /su/bin
     * @return true: 已经ROOT false: 没有
     */
    public static boolean checkRootPathSu()
    {
        // Appends "su" to each directory, so "/system/xbin/" becomes "/system/xbin/su", and
        // returns true for the first path that exists.
        String[] pathArr = { "/system/xbin/", "/system/bin/", "/system/sbin/", "/sbin/", "/vendor/bin/", "/su/bin/" };
        try
        {
            for (int i = 0; i < pathArr.length; i++)
            {
                String filePath = pathArr[i] + "su";
                if (new File(filePath).exists())
                {
                    return true;
                }
            }

        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        return false;
    }

    // 2.检测ROM的tag.
    public static boolean checkDeviceDebuggable(){
        // Build.TAGS may be null, so it is checked before the substring test.
        String buildTags = android.os.Build.TAGS;
        if (buildTags != null && buildTags.contains("test-keys"))
        {
            Log.i(TAG, "buildTags=" + buildTags);
            return true;
        }
        return false;
    }

    // 3.检测是否安装Superuser.apk
    public static boolean checkSuperuserApk()
    {
        try
        {
            // Only this one fixed path is checked; any exception counts as not found.
            File file = new File("/system/app/Superuser.apk");
            if (file.exists())
            {
                Log.i(TAG, "/system/app/Superuser.apk exist");
                return true;
            }
        }
        catch (Exception e)
        {
        }
        return false;
    }

    // 4.检测任意目录是否可写 （往/data 写一个文件 su_test, 写保护, 普通权限无法创建）
    public static synchronized boolean checkAccessRootData()
    {
        // Writes a marker and reads it back. The read is tried even when the write failed, and
        // only an exact match counts, so a missing or unreadable file (readFile returns null)
        // gives false. Synchronized so that two callers do not interleave on the same file.
        String filePath = "/data/su_test";
        boolean booResult = false;
        try
        {
            Log.i(TAG, "to write /data");
            if (writeFile(filePath, "test_ok"))
            {
                Log.i(TAG, "write ok");
            }
            else
            {
                Log.i(TAG, "write failed");
            }
            Log.i(TAG, "to read /data");
            String strRead = readFile(filePath);
            Log.i(TAG, "strRead=" + strRead);
            if ("test_ok".equals(strRead))
            {
                booResult = true;
            }
        }
        catch (Exception e)
        {
            Log.i(TAG, "Unexpected error - Here is what I know: " + e.getMessage());
        }
        return booResult;
    }


    // shell 方式
    private static String exec(String[] cmd)
    {
        // Runs the command directly, without a shell, and joins stdout lines with no separator:
        // lines "a" and "b" return "ab". On failure it returns whatever was read so far, possibly
        // "".
        String strResult = "";
        ProcessBuilder processBuilder = new ProcessBuilder(cmd);
        try
        {
            Process process = processBuilder.start();
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line = "";
            while ((line = reader.readLine()) != null)
            {
                strResult += line;
            }
            process.getInputStream().close();
            process.destroy();
        }
        catch (Exception e)
        {
            Log.i(TAG, "exec:" + e.toString());
            e.printStackTrace();
        }
        return strResult;
    }

    /**
     * Writes the string's bytes in the platform default charset, replacing any existing file
     * content; returns false on any exception.
     */
    private static Boolean writeFile(String filePath, String content)
    {
        try
        {
            FileOutputStream fou = new FileOutputStream(filePath);
            fou.write(content.getBytes()); // 将String字符串以字节流的形式写入到输出流中
            fou.close();// 关闭输出流
        }
        catch (Exception e)
        {
            Log.i(TAG, "writeFile:" + e.toString());
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Reads the whole file into memory in 1024-byte chunks and decodes it with the platform
     * default charset; returns null on any exception, such as a missing file.
     */
    private static String readFile(String filePath)
    {
        File file = new File(filePath);
        String strResult = null;
        InputStream inStream = null;
        try
        {
            inStream = new FileInputStream(file);
            int length = -1;
            int maxLength = 1024;
            byte[] buffer = new byte[maxLength];
            ByteArrayOutputStream outStream = new ByteArrayOutputStream();
            while ((length = inStream.read(buffer)) > 0)
            {
                outStream.write(buffer, 0, length);
            }
            inStream.close();
            strResult = new String(outStream.toByteArray());
            Log.i(TAG, "readFile:" + strResult);
        }
        catch (Exception e)
        {
            Log.i(TAG, "readFile:" + e.toString());
            e.printStackTrace();
        }
        return strResult;
    }
}
