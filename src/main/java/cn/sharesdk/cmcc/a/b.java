/*
 * Runs a phone-number verification screen. onCreate shows the verifyLayout view and, when
 * simHelper.n() is not 0, checks READ_PHONE_STATE under request code 1, after which
 * startAuthentication builds authRequest from the stored credentials and registers authCallback. A
 * token in the response completes callback and closes the page. Without a token, the page shows
 * securityPhone and waits for a tap on the retry layout or the confirm button. An error naming
 * 103111 switches to the SEND_SMS path under request code 2. setCredentials and setCallback must
 * run before onCreate, and each path here that calls callback then sets it to null.
 */
package cn.sharesdk.cmcc.a;

import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.cmcc.b.e;
import cn.sharesdk.cmcc.core.a_2;
import cn.sharesdk.cmcc.utils.CmccCallback;
import cn.sharesdk.framework.utils.SSDKLog;

import com.mob.MobSDK;
import com.mob.tools.FakeActivity;
import com.mob.tools.utils.DeviceHelper;
import com.mob.tools.utils.ResHelper;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class b extends FakeActivity implements View.OnClickListener {
	private e verifyLayout;
	private cn.sharesdk.cmcc.utils.b simHelper;
	private a_2 authRequest;
	private CmccCallback<String> authCallback;
	/**
	 * Caller's callback. It is null once an outcome has been delivered, and the null checks below
	 * rely on that.
	 */
	private CmccCallback<String> callback;
	private String appId;
	private String appKey;
	/**
	 * securityPhone and token are set only by parseAuthResponse. securityPhone stays null when the
	 * response lacks that key, and the phone text is then empty.
	 */
	private String securityPhone;
	private String token;

	// 自定义的layout
	private RelativeLayout phoneAuthLayout;
	/**
	 * These views are taken from verifyLayout in handleAuthResult and stay null until a response
	 * without a token arrives. onClick compares against them by reference.
	 */
	private LinearLayout phoneAuthPanel;
	private TextView phoneText;
	private Button confirmButton;

	public void setCredentials(String appId, String appKey) {
		this.appId = appId;
		this.appKey = appKey;
	}

	public void setCallback(CmccCallback<String> callback) {
		this.callback = callback;
	}

	public void onCreate() {
		requestPortraitOrientation();
		activity.getWindow().setBackgroundDrawable(new ColorDrawable(0xff000000));

		simHelper = cn.sharesdk.cmcc.utils.b.a();
		verifyLayout = new e(activity);
		verifyLayout.a(callback);
		activity.setContentView(verifyLayout.a());

		verifyLayout.a(true);

		verifyLayout.c(true);
		
		//检查是否有SIM卡
		if(simHelper.n() == 0){
			// A simHelper.n() of 0 ends the flow here: the error is delivered and callback dropped
			// before finish, so no permission is requested.
			callback.error(new Throwable("SIM card is not installed on the phone"));
			callback = null;
			activity.finish();
			return;
		}

		// Code 1 is READ_PHONE_STATE; onRequestPermissionsResult starts authentication for code 1
		// whatever the grant result.
		checkAndRequestPermission(1);
	}

	/** 请求权限的回调 */
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if (requestCode == 1) {
			startAuthentication();
		} else if (requestCode == 2) {
			// For code 2 (SEND_SMS), an empty or granted result calls authRequest.c("4") through
			// reportPermissionDenied. A denial opens the dialog with true and closes this page.
			if (grantResults == null || grantResults.length <= 0) {
				reportPermissionDenied();
				return;
			}

			if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
				// 权限拒绝了
				showFallbackDialog(true);
				activity.finish();
			} else {
				reportPermissionDenied();
			}
		}
	}

	/** 请求用户授予权限 */
	private void checkAndRequestPermission(int requestCode) {
		// Runtime checks run only above API 22. On older releases, code 1 starts authentication
		// and code 2 calls authRequest.c("4") directly.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
			try {
				// 检查是否获得了电话相关状态设备权限
				DeviceHelper devHelper = DeviceHelper.getInstance(getContext());
				if (requestCode == 1) {
					if (!devHelper.checkPermission("android.permission.READ_PHONE_STATE")) {
						requestPermissions(new String[] { "android.permission.READ_PHONE_STATE" }, requestCode);
					} else {
						startAuthentication();
					}
				} else if (requestCode == 2) {
					if (!devHelper.checkPermission("android.permission.SEND_SMS")) {
						if (cn.sharesdk.cmcc.utils.b.b("android.permission.SEND_SMS")) {
							// 显示权限说明
							verifyLayout.a(ResHelper.getStringRes(getContext(), "ssdk_cmcc_send_sms_bar"));
						}
						requestPermissions(new String[] { "android.permission.SEND_SMS" }, requestCode);
					} else {
						reportPermissionDenied();
					}
				}
			} catch (Throwable t) {
				// A failure here is only logged; the page stays open and callback is not called.
				SSDKLog.b().d(t);
			}
		} else {
			if (requestCode == 1) {
				startAuthentication();
			} else if (requestCode == 2) {
				reportPermissionDenied();
			}
		}
	}

	/** 开始本机验证 */
	private void startAuthentication() {
		// A new authRequest is built on each call, and reportPermissionDenied and onClick use it,
		// so they rely on this having run first.
		authRequest = new a_2();
		authRequest.a(appId, appKey);
		authCallback = new CmccCallback<String>() {
			@Override
			public void complete(String secToken) {
				handleAuthResult(secToken);
			}

			public void error(Throwable t) {
				SSDKLog.b().i(t);

				String msg = t.getMessage();
				// An error whose message contains 103111 retries through the code 2 permission
				// path. Any other error, or an empty message, opens the dialog and finishes.
				if (!TextUtils.isEmpty(msg) && msg.contains("103111")) {
					// 检查权限
					checkAndRequestPermission(2);
				} else {
					showFallbackDialog(true);
					activity.finish();
				}
			}

			public void cancel() {
				if (callback != null) {
					activity.finish();
					callback.cancel();
					callback = null;
				}
			}
		};
		authRequest.a(authCallback);

		// When simHelper.m() is 2 and simHelper.n() is 1, the SEND_SMS path is taken first;
		// otherwise authRequest.c("3") is sent.
		if (simHelper.m() == 2 && simHelper.n() == 1) {
			checkAndRequestPermission(2);
		} else {
			authRequest.c("3");
		}
	}

	private void reportPermissionDenied() {
		authRequest.c("4");
	}

	/** 处理验证结果 */
	private void handleAuthResult(String secToken) {
		// 解析服务器返回的token等信息
		if (parseAuthResponse(secToken)) {
			// 提取到了令牌，直接关闭界面
			activity.finish();
			// callback receives the whole response string, not just the token.
			if (callback != null) {
				callback.complete(secToken);
				callback = null;
			}
			return;
		}

		verifyLayout.a(false);

		verifyLayout.c(false);

		// 添加视图回调
		phoneAuthLayout = verifyLayout.g_4;
		phoneAuthPanel = verifyLayout.h;
		phoneAuthLayout.setOnClickListener(this);
		confirmButton = verifyLayout.f;
		confirmButton.setOnClickListener(this);

		// 设置手机号
		phoneText = verifyLayout.e;
		phoneText.setText(securityPhone);
	}

	//解析返回数据
	private boolean parseAuthResponse(String res) {
		try {
			// Example: {"securityPhone":"x","token":""} sets securityPhone to x and returns false,
			// while {"token":"t"} returns true. Text that is not JSON returns false and keeps
			// earlier values.
			JSONObject resJo = new JSONObject(res);
			//服务器返回的手机号
			if(resJo.has("securityPhone")){
				securityPhone = (String) resJo.get("securityPhone");
			}
			//获取token的值
			if (resJo.has("token")) {
				token = (String) resJo.get("token");
				if (!TextUtils.isEmpty(token)) {
					//提取到了令牌
					return true;
				}
			}
			//默认为没有提取到令牌，那么需要进一步手动操作
			return false;
		} catch (JSONException e) {
			return false;
		}
	}
	
	@Override
	public void onClick(View v) {
		if (v == phoneAuthLayout) {
			phoneAuthPanel.setVisibility(View.VISIBLE);
			// authCallback is registered again before c("5"), so this retry's result reaches
			// handleAuthResult or the error branch above.
			authRequest.a(authCallback);
			authRequest.c("5");
		} else if (v == confirmButton) {
			showFallbackDialog(false);
		}
	}

	/** 接收返回结果 */
	public void onResult(HashMap<String, Object> data) {
		if (activity.isFinishing()) {
			if (callback != null) {
				callback.cancel();
				callback = null;
			}
		} else {
			if (data != null && data.containsKey("isFinish")) {
				boolean isFinish = false;
				try {
					// Boolean.valueOf is true only for the text true in any letter case; anything
					// else leaves isFinish false and the page open.
					isFinish = Boolean.valueOf(data.get("isFinish").toString());
				} catch (Throwable t) {
				}

				if (isFinish) {
					activity.finish();
					if (callback != null) {
						// callback is dropped here without being called.
						callback = null;
					}
				}
			}
		}
	}

	public boolean onKeyEvent(int keyCode, KeyEvent event) {
		// The key-up of the same press is not handled. Returning true consumes the event.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			if (callback != null) {
				callback.cancel();
				callback = null;
			}
			finish();
			return true;
		}
		return false;
	}

	/** 显示提示页面，并等待其返回结果 */
	private void showFallbackDialog(boolean isFallback) {
		// The dialog gets the current callback, authRequest, and this page as the result receiver;
		// callers passing true then finish this page.
		c dialog = new c();
		dialog.a(isFallback);
		dialog.a(callback);// 设置回调
		dialog.a(authRequest);
		dialog.showForResult(MobSDK.getContext(), null, this);
	}
}
