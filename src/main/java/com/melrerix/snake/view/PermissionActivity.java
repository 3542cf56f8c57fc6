/*
 * Consent gate shown before the app's main screen. onCreate reads the "isReaded" flag from the
 * "share" preferences: when it is set, next() runs at once; otherwise the consent layout is shown
 * and next() runs only after the start button is pressed with the checkbox ticked. next()
 * initialises the SDK through the Application, launches targetClass, marks consent as read and
 * starts a background check of the privacy policy's Last-Modified time, which clears the flag when
 * the policy has changed so consent is asked again on a later launch. Tapping a linked title in
 * the consent text opens PrivatePolicyActivity on the matching URL.
 */
package com.melrerix.snake.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.melrerix.snake.interfaces.ISdkInitInterface;
import com.melrerix.snake.util.ResourceUtil;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class PermissionActivity extends Activity implements View.OnClickListener {

    TextView serviceBtn, privateBtn;
    Button startBtn, rejectBtn;
    CheckBox checkBox;

    final String LOG_TAG = "PermissionActivity";
    //隐私政策
    public static final String protocol = "https://docs.example/hide/protocol_sszb.html";
    //使用许可及服务协议
    public static final String agreement = "https://docs.example/hide/snake_agreement.html";
    //儿童隐私协议
    public static final String childrenProtocol = "https://docs.example/hide/children_privacy.html";
    /**
     * Activity started by next(); it must be assigned before next() runs, since getTargetClass()
     * returns it as is.
     */
    public static Class targetClass = null;
    public static int startOrientation = 0;
    /**
     * Overwritten in onCreate from the stored "isReaded" value and set to true in next(), so the
     * initial true only holds until onCreate runs.
     */
    public static boolean hasShowPrivacy = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The "share" file and its "isReaded" and "RecordModifyTime" keys are also used by
        // setPolicyRecordShow, setPolicyRecordModifyTime and checkPolicyTime.
        SharedPreferences sp = getSharedPreferences("share", Context.MODE_PRIVATE);
        hasShowPrivacy = sp.getBoolean("isReaded", false);

        // next() finishes this activity, so no layout is set on this branch.
        if (hasShowPrivacy) {
            next();
        } else {
            setContentView(ResourceUtil.getLayoutId(this, "permission_activity_layout"));

            serviceBtn = findViewById(ResourceUtil.getId(this, "serviceBtn"));
            startBtn = findViewById(ResourceUtil.getId(this, "startBtn"));
            rejectBtn = findViewById(ResourceUtil.getId(this, "rejectBtn"));
            checkBox = findViewById(ResourceUtil.getId(this, "checkBox"));
            checkBox.setChecked(false);

            startBtn.setOnClickListener(this);
            rejectBtn.setOnClickListener(this);

            String text = "我已详细阅读并同意" + "《使用许可及服务协议》" + "和" + "《隐私政策》" + "以及" + "《儿童隐私协议》" + " ";

            SpannableString spanTxt = new SpannableString(text);
            // Span offsets come from the piece lengths: the prefix is 9 chars, so the first title
            // spans 9 to 20 (11 chars), the second 21 to 27 after the one char of "和", and the
            // third 29 to 37 after the two chars of "以及"; the whole text is 38 chars with the
            // trailing space. Changing any piece of the text means changing its length term here
            // too.
            int start = "我已详细阅读并同意".length();
            int end = start + "《使用许可及服务协议》".length();
            spanTxt.setSpan(clickableSpan1, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            start = end + "和".length();
            end = start + "《隐私政策》".length();
            spanTxt.setSpan(clickableSpan2, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            start = end + "以及".length();
            end = start + "《儿童隐私协议》".length();
            spanTxt.setSpan(clickableSpan3, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);


            // Without LinkMovementMethod the TextView does not pass touches to the ClickableSpans,
            // so the titles would not open.
            serviceBtn.setMovementMethod(LinkMovementMethod.getInstance());
            serviceBtn.setText(spanTxt);
        }
        // Logged on both branches, including after next() has called finish().
        Log.d(LOG_TAG, "onCreate");
    }

    /**
     * The Application must implement ISdkInitInterface or the cast throws ClassCastException, and
     * the SDK is initialised before targetClass starts. isReaded is written true before
     * checkPolicyTime starts, so the check, finishing later on its own thread, can set it back to
     * false.
     */
    void next() {
        hasShowPrivacy = true;
        ((ISdkInitInterface) getApplication()).initApplicationSdk();
        Intent intent = new Intent(this, getTargetClass());
        startActivity(intent);
        setPolicyRecordShow(true);
        checkPolicyTime();
        finish();
    }

    void setPolicyRecordShow(boolean show) {
        SharedPreferences sp = getSharedPreferences("share", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("isReaded", show);
        editor.apply();
    }

    void setPolicyRecordModifyTime(long t) {
        SharedPreferences sp = getSharedPreferences("share", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putLong("RecordModifyTime", t);
        editor.apply();
    }

    /**
     * Fetches the privacy policy on a new thread and compares the server's Last-Modified time with
     * RecordModifyTime. Example: stored 1000, server answers 200 with 2000, so isReaded becomes
     * false and 2000 is stored, and on the next launch the consent screen shows again. A stored 0
     * means no record yet, so the server time is just stored. Any IOException is printed and
     * leaves both keys unchanged.
     */
    void checkPolicyTime() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final URL url = new URL(protocol);
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    //超时设置
                    conn.setConnectTimeout(5000);
                    //获取记录更新时间
                    SharedPreferences sp = getSharedPreferences("share", Context.MODE_PRIVATE);
                    long recordTime = sp.getLong("RecordModifyTime", 0L);
                    if (recordTime > 0) {
                        SimpleDateFormat fmt = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss z", Locale.CHINA);
                        String recordStr = fmt.format(new Date(recordTime));
                        // Request headers must be set before the connection opens; getLastModified
                        // below opens it, and setting a header afterwards throws
                        // IllegalStateException.
                        conn.setRequestProperty("If-Modified-Since", recordStr);
                    }
                    //获取服务器更新时间
                    long lastModifyTime = conn.getLastModified();
                    // getLastModified above has already sent the request and returns 0 when the
                    // response has no Last-Modified header.
                    int statusCode = conn.getResponseCode();
                    Log.d(LOG_TAG, "lastModifyTime:" + lastModifyTime + " recordTime:" + recordTime + " status:" + statusCode);
                    // Any status other than 200, such as 304 for a page not modified since the
                    // stored time, leaves both keys as they are.
                    if (statusCode != HttpURLConnection.HTTP_OK)
                        return;
                    if (recordTime == 0)
                        setPolicyRecordModifyTime(lastModifyTime);
                    else if (recordTime != lastModifyTime) {
                        // A server time of 0 means the header was absent, so a differing record
                        // alone does not count as a policy change.
                        if (lastModifyTime > 0) {
                            setPolicyRecordShow(false);
                            setPolicyRecordModifyTime(lastModifyTime);
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * The three spans call jumpLink with 1, 2 and 3, matching the order of the titles in the
     * consent text.
     */
    ClickableSpan clickableSpan1 = new ClickableSpan() {
        @Override
        public void onClick(View view) {
            jumpLink(1);
        }

        @Override
        public void updateDrawState(@NonNull TextPaint ds) {
            super.updateDrawState(ds);
            // super sets the link colour and underline; the colour is then replaced by the
            // "color_d72932" resource.
            ds.setColor(getResources().getColor(ResourceUtil.getColorId(PermissionActivity.this, "color_d72932")));
        }
    };

    ClickableSpan clickableSpan2 = new ClickableSpan() {
        @Override
        public void onClick(View view) {
            jumpLink(2);
        }

        @Override
        public void updateDrawState(@NonNull TextPaint ds) {
            super.updateDrawState(ds);
            ds.setColor(getResources().getColor(ResourceUtil.getColorId(PermissionActivity.this, "color_d72932")));
        }
    };
    ClickableSpan clickableSpan3 = new ClickableSpan() {
        @Override
        public void onClick(View view) {
            jumpLink(3);
        }

        @Override
        public void updateDrawState(@NonNull TextPaint ds) {
            super.updateDrawState(ds);
            ds.setColor(getResources().getColor(ResourceUtil.getColorId(PermissionActivity.this, "color_d72932")));
        }
    };

    @Override
    public void onClick(View v) {
        // Ids are resolved by name, the same way onCreate finds the views.
        if (ResourceUtil.getId(this, "startBtn") == v.getId()) {
            if (checkBox.isChecked()) {
                next();
            } else {
                // The consent screen stays open and nothing is recorded.
                Toast.makeText(this, "请先勾选同意相关协议，即可进入游戏", Toast.LENGTH_SHORT).show();
            }
        }
        if (ResourceUtil.getId(this, "rejectBtn") == v.getId()) {
            showDialog();
        }
    }

    void showDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setPositiveButton("退出应用", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Ends the whole process at once, not just this activity, and no consent is
                // recorded.
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        });
        builder.setNegativeButton("我再想想", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setMessage("蛇蛇争霸非常重视对您个人信息的保护，将严格按照《隐私政策》向您提供服务，请您仔细阅读以便了解我们对您个人信息处理规则及权限申请目的。如果您不同意本隐私政策，很遗憾我们将无法为您提供服务，您可以点击“退出应用”放弃使用本应用。");
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * 1 opens agreement, 2 protocol and 3 childrenProtocol; any other idx leaves url empty and
     * opens nothing. Every document opens with the same title.
     */
    void jumpLink(int idx) {
        String url = "";
        if (idx == 1)
            url = agreement;
        else if (idx == 2)
            url = protocol;
        else if (idx == 3)
            url = childrenProtocol;
        if (!TextUtils.isEmpty(url)) {
            Intent intent = new Intent(this, PrivatePolicyActivity.class);
            intent.putExtra("title", "隐私协议");
            intent.putExtra("url", url);
            startActivity(intent);
        }
    }

    /**
     * A subclass may override this to choose the activity that next() starts.
     */
    protected Class getTargetClass() {
        return targetClass;
    }
}
