/*
 * Bridges a Unity game to the Xiaomi game-center and ad SDKs from an activity that extends
 * MainActivity. On creation it checks the permissions in Permissions, may show a dialog first, and
 * starts both SDKs either at once or when the permission request answers. Unity calls Initialize,
 * Payment and Exit. Login, payment and exit results come back through SDK listeners and are
 * forwarded with UnitySendMessage. Purchases and their results both pass through payHandler, and
 * toasts go through uiHandler on the main looper. The isActive flag marks a pending SDK flow, and
 * errorState makes Exit skip the SDK dialog.
 */
package com.melrerix.miadapter;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.melrerix.snake.MainActivity;
import com.melrerix.snake.data.CheckAndGrantPermissionCmdData;
import com.melrerix.snake.permission.PermissionProvider;
import com.melrerix.snake.util.ResourceUtil;
import com.unity3d.player.UnityPlayer;
import com.xiaomi.ad.mediation.internal.config.IMediationConfigInitListener;
import com.xiaomi.ad.mediation.mimonew.MIMOAdSdkConfig;
import com.xiaomi.ad.mediation.mimonew.MiMoNewSdk;
import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.OnExitListner;
import com.xiaomi.gamecenter.sdk.OnLoginProcessListener;
import com.xiaomi.gamecenter.sdk.OnPayProcessListener;
import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo;

public class MiAdapter extends MainActivity implements OnLoginProcessListener, OnPayProcessListener {
	public static final int PERMISSION_REQUEST_CODE = 45;
	/**
	 * Only element 0 is read, by CheckAndGrantPermissionAtStart, as the text of the dialog shown
	 * before the request.
	 */
	protected static final String[] startPermissionDescs = {
			"我们需要获取设备信息和SD卡读写权限，初始化小米SDK。"
	};
	/**
	 * Receiver name for every UnitySendMessage in this class, so the Unity scene needs a game
	 * object with exactly this name.
	 */
	public static final String Unity_Gameobject_Name = "AndroidSDKAdapter";
	//Adv成功
	public static boolean isAdInited = false;
	/**
	 * Written by the static SwitchPayType and sent back to Unity as its string value.
	 */
	public static int PayType;

	//调试模式标识
	public static boolean idDebug;
	/**
	 * Null until onCreate builds it, and showToastTips posts to it.
	 */
	private Handler uiHandler = null;

	//logtag的名字
	public static final String LOG_TAG = "XiaoMi";
// #region vars

	private static Activity m_Activity = null;
	/**
	 * True while a login, payment or exit flow started here is pending; Exit opens the SDK exit
	 * dialog only while it is false.
	 */
	private boolean isActive = false;
	/**
	 * Set after a -18006 result from login or payment and never cleared here; from then on Exit
	 * sends OnExit to Unity at once.
	 */
	private boolean errorState = false;
	/**
	 * Message code that starts a purchase, distinct from every result code the payHandler switch
	 * lists.
	 */
	private static final int ID_PAYMENT = 10000;

	public static String APP_ID;
	public static String APP_KEY;
	/**
	 * Overwritten on every login callback, whatever the result code.
	 */
	private static MiAccountInfo accountInfo = null;

// #endregion vars
	/**
	 * Handler
	 */
	private Handler payHandler = new Handler() {
		// One handler takes two kinds of message: ID_PAYMENT carries a MiBuyInfo and starts
		// miUniPay, and any other what value is a pay result posted by finishPayProcess. Result 0
		// sends "0" to OnPayment, while -12, -18004, -18003 and unknown codes send "1". A -18006
		// result only sets errorState and shows a toast, sends nothing to Unity and leaves
		// isActive unchanged.
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
				case -18006:
					errorState = true;
					showToastTips("操作繁忙,请退出游戏重试。");
					Log.v(LOG_TAG, "操作繁忙,请退出游戏重试" + msg.what);
					break;
				case -12:
				case -18004:
					Log.v(LOG_TAG, "购买取消" + msg.what);
					isActive = false;
					UnityPlayer.UnitySendMessage(Unity_Gameobject_Name, "OnPayment", "1");
					break;
				case 0:
					Log.v(LOG_TAG, "购买成功" + msg.what);
					isActive = false;
					UnityPlayer.UnitySendMessage(Unity_Gameobject_Name, "OnPayment", "0");
					break;
				case ID_PAYMENT:
					// Marks the payment as pending until a result code arrives.
					isActive = true;
					MiBuyInfo miBuyInfo = (MiBuyInfo) msg.obj;
					// If miUniPay throws, the exception is only logged, so Unity gets no OnPayment
					// for this purchase and isActive stays true.
					try {
						Log.v(LOG_TAG, "调用miUniPay miBuyInfo = " + miBuyInfo.toString());
						MiCommplatform.getInstance().miUniPay(m_Activity, miBuyInfo, MiAdapter.this);
					} catch (Exception e) {
						Log.v(LOG_TAG, "miUniPay error");
						e.printStackTrace();
					}
					break;
				case -18003:
					Log.v(LOG_TAG, "购买失败" + msg.what);
					isActive = false;
					showToastTips("购买失败");
					UnityPlayer.UnitySendMessage(Unity_Gameobject_Name, "OnPayment", "1");
					break;
				default:
					isActive = false;
					Log.v(LOG_TAG, "购买失败" + msg.what);
					showToastTips("购买失败 : " + msg.what);
					UnityPlayer.UnitySendMessage(Unity_Gameobject_Name, "OnPayment", "1");
					break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Stored statically so the payment handler and Exit can pass this activity to the SDK.
		m_Activity = this;
		Log.v(LOG_TAG, "onCreate");

		// Bound to the main looper so SDK callbacks on any thread can request toasts; a message
		// without a non-empty "tip" string is ignored.
		uiHandler = new Handler(getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				if (msg.getData() == null) {
					return;
				}
				String msgstr = msg.getData().getString("tip");
				if (!TextUtils.isEmpty(msgstr)) {
					Toast.makeText(MiAdapter.this, msgstr, Toast.LENGTH_SHORT).show();
				}
			}
		};

		// Before Android 6.0 permissions are granted at install time, so the SDKs start at once.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			initSDK();
		} else {
			CheckAndGrantPermissionCmdData checkReq = new CheckAndGrantPermissionCmdData();
			checkReq.permissions = Permissions;
			checkReq.permissionDesc = startPermissionDescs;
			boolean needReq = false;
			// Stops at the first permission not yet granted, because one missing permission is
			// enough to start the request flow.
			for (String per : checkReq.permissions) {
				Log.i(LOG_TAG, "checkSelfPermission " + per + " " + checkSelfPermission(per));
				if (checkSelfPermission(per) != PackageManager.PERMISSION_GRANTED) {
					needReq = true;
					break;
				}
			}
			if (needReq) {
				// Returns 1 only when nothing needs requesting; on 0 the SDKs are started later,
				// from the permission result callback in RequestPermissions.
				int checkState = CheckAndGrantPermissionAtStart(checkReq, PERMISSION_REQUEST_CODE);
				if (checkState == 1) {
					initSDK();
				}
			} else {
				initSDK();
			}
		}
	}

	/**
	 * Returns 1 when all permissions are granted or the OS is older than 6.0. Otherwise it starts
	 * the request and returns 0, requesting directly when there is no description, or only after
	 * the user dismisses a dialog that shows the first description. Since the request hangs on
	 * dismissal, any way of closing the dialog, the back key included, still leads to
	 * RequestPermissions.
	 */
	public int CheckAndGrantPermissionAtStart(CheckAndGrantPermissionCmdData cmdData, final int reqCode) {
		int checkState;
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || hasAllPermissionsGranted(cmdData.permissions)) {
			checkState = 1;
		} else {
			checkState = 0;
			String permissionDesc = "";
			// A null or empty description array leaves an empty string, which leads to a request
			// without a dialog.
			if (cmdData.permissionDesc != null && cmdData.permissionDesc.length > 0) {
				permissionDesc = cmdData.permissionDesc[0];
			}
			if (TextUtils.isEmpty(permissionDesc)) {
				RequestPermissions(cmdData.permissions, reqCode);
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
						RequestPermissions(cmdData.permissions, reqCode);
					}
				});
				builder.setMessage(permissionDesc);
				builder.create().show();
			}
		}
		return checkState;
	}

	/**
	 * Delegates to PermissionProvider. For PERMISSION_REQUEST_CODE results it starts the SDKs
	 * whatever the user chose, then builds a long toast that lists the still-missing permissions
	 * by their DesMap descriptions. Results with any other request code are ignored.
	 */
	@TargetApi(Build.VERSION_CODES.M)
	private void RequestPermissions(String[] permissions, int reqkeyCode) {
		PermissionProvider.verifyPermissions(Unity_Gameobject_Name, reqkeyCode, permissions, new PermissionProvider.IRequestPermissionsResult() {
			@Override
			public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
				if (requestCode == PERMISSION_REQUEST_CODE) {
					initSDK();
					StringBuilder toastMsg = new StringBuilder();
					toastMsg.append("未能申请权限:\n");
					int denyCount = 0;
					int len = permissions.length;
					for (int i = 0; i < len; i++) {
						if (checkSelfPermission(permissions[i]) != PackageManager.PERMISSION_GRANTED) {
							// The contains check stops permissions that share one description from
							// being listed twice.
							if (!toastMsg.toString().contains("" + PermissionProvider.DesMap.get(permissions[i])))
								toastMsg.append(PermissionProvider.DesMap.get(permissions[i])).append("\n");
						}
						// The toast is shown only if at least one was denied.
						if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
							denyCount++;
						}
					}

					toastMsg.append("请到 设置-> 应用管理 ->蛇蛇争霸，打开所需要的权限。");
					if (denyCount > 0) {
						Toast.makeText(m_Activity, toastMsg.toString(), Toast.LENGTH_LONG).show();
					}
				}
			}
		});
	}
	/**
	 * Tells the game-center SDK the user has agreed, then starts the ad SDK; it runs from onCreate
	 * or from the permission callback.
	 */
	void initSDK() {
		MiCommplatform.getInstance().onUserAgreed(this);
		initAdSdk();

	}

	void initAdSdk(){
		String appId = idDebug ? "YOUR_DEBUG_APP_ID" : "YOUR_APP_ID";
		// The app_name string is looked up by name through ResourceUtil at run time.
		String appName = getString(ResourceUtil.getStringId(this, "app_name"));
		MIMOAdSdkConfig config = new MIMOAdSdkConfig.Builder()
				.setDebug(idDebug)
				.setStaging(idDebug)
				.build();
		// isAdInited changes only on success; a failure code is logged, the flag stays false and
		// nothing retries here.
		MiMoNewSdk.init(this, appId, appName, config, new IMediationConfigInitListener() {
			@Override
			public void onSuccess() {
				Log.d(LOG_TAG,"mediation config init success");
				isAdInited = true;
			}

			@Override
			public void onFailed(int code) {
				Log.d(LOG_TAG,"mediation config init failed");
			}
		});
	}

// #region MainActivity

	@Override
	protected void onResume() {
		super.onResume();
		Log.v(LOG_TAG, "onResume");
	}

	@Override
	protected void onPause() {
		super.onPause();
		Log.v(LOG_TAG, "onPause : " + isActive);
	}

	@Override
	protected void onStart() {
		super.onStart();
		Log.v(LOG_TAG, "onStart");
	}

	@Override
	protected void onStop() {
		Log.v(LOG_TAG, "onStop : " + isActive);
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		Log.v(LOG_TAG, "onDestroy");
		super.onDestroy();
	}

// #endregion MainActivity

	public void Initialize(Activity mainActivity, String id, String key) {
		// m_Activity is set to this instance, not to the passed activity. APP_ID and APP_KEY are
		// stored statically, then login starts at once.
		Log.v(LOG_TAG, "Initialize");
		m_Activity = this;
		APP_ID = id;
		APP_KEY = key;

		/* login*/
		Login();

	}

	@Override
	public void Login() {
		Log.v(LOG_TAG, "Login");
		// isActive stays true until finishLoginProcess reports a code, so Exit does nothing until
		// then.
		isActive = true;
		MiCommplatform.getInstance().miLogin(this, this);
	}

	@Override
	public void RealNameRegister() {

	}


	/**
	 * Unity entry point; the seven values go unchanged to getMiBuyInfo, which maps them onto SDK
	 * fields.
	 */
	public void Payment(String appId, String account, int cents, String order,
	                    String app_user_id, String category, String result) {
		Log.v(LOG_TAG, "Payment:" + appId + "&" + account + "&" + cents + "&" + order + "&" + app_user_id + "&" + category + "&" + result);
		doMiPay(appId, account, cents, order, app_user_id, category, result);
	}

	@Override
	public void finishLoginProcess(int i, MiAccountInfo miAccountInfo) {
		// Stored before the code is checked; only the success case reads the uid and session id.
		accountInfo = miAccountInfo;

		Log.d(LOG_TAG, "Login : " + i);
		switch (i) {
			case 0:
				Log.v(LOG_TAG, "登陆成功" + i);
				isActive = false;
				showToastTips("登陆成功");
				// Unity receives the code, uid and session id joined by '&', for example
				// "0&12345&abc". The failure cases send nothing to Unity and only show a toast.
				UnityPlayer.UnitySendMessage(Unity_Gameobject_Name,
						"OnLogin", i + "&" + accountInfo.getUid() + "&" + accountInfo.getSessionId());
				break;
			case -18006:
				Log.v(LOG_TAG, "操作繁忙,请退出游戏重试。" + i);
				errorState = true;
				isActive = false;
				showToastTips("操作繁忙,请退出游戏重试。");
				break;
			case -102:
				Log.v(LOG_TAG, "登陆失败" + i);
				isActive = false;
				showToastTips("登陆失败");
				break;
			case -12:
				Log.v(LOG_TAG, "取消登录" + i);
				isActive = false;
				showToastTips("取消登录");
				break;
			default:
				Log.v(LOG_TAG, "登陆失败" + i);
				isActive = false;
				showToastTips("登陆失败 : " + i);
				break;
		}
	}

	@Override
	public void SwitchPayType() {
		Log.d(LOG_TAG, "SwitchPayType");
		OpenSnakeActivity();
	}

	@Override
	public void Exit() {
		Log.v(LOG_TAG, "Exit");
		// After a busy error the SDK exit dialog is skipped and Unity is told to exit right away.
		if (errorState) {
			UnityPlayer.UnitySendMessage(Unity_Gameobject_Name, "OnExit", "");
		} else {
			Log.v(LOG_TAG, "Exit : " + isActive);
			// An Exit call while a flow is pending is ignored, so the exit dialog cannot open
			// twice.
			if (!isActive) {
				isActive = true;
				MiCommplatform.getInstance().miAppExit(MiAdapter.m_Activity, new OnExitListner() {
					@Override
					public void onExit(int code) {
						isActive = false;
						Log.v(LOG_TAG, "miAppExit code: " + Integer.toString(code));
						// Only code 10001 forwards OnExit; any other code just clears isActive and
						// the game keeps running.
						if (code == 10001) {
							UnityPlayer.UnitySendMessage(Unity_Gameobject_Name, "OnExit", "");
						}
					}
				});
			}
		}
	}

	public void XgStart() {
		Log.d("XGPush", "XgStart");
		// 信鸽推送

	}

	public void BindWithIdentifier(String identifier) {
		Log.d("XGPush", "BindWithIdentifier：" + identifier);

	}


// #region payment

	private void doMiPay(String appId, String account, int cents, String order, String app_user_id, String category, String result) {
		Log.v(LOG_TAG, "doMiPay");

		MiBuyInfo miBuyInfo = getMiBuyInfo(appId, account, cents, order, app_user_id, category, result);
		if (miBuyInfo == null) {
			return;
		}
		// Posting to payHandler, not calling miUniPay here, runs the purchase on the thread that
		// created the activity.
		payHandler.sendMessage(payHandler.obtainMessage(ID_PAYMENT, miBuyInfo));
	}

	private MiBuyInfo getMiBuyInfo(String appId, String account, int cents, String order, String app_user_id, String category, String result) {
		// Integer division by 10: 600 gives 60, and 9 gives 0, which is rejected with a toast and
		// no purchase. Negative inputs fall below 1 and are rejected the same way.
		int m_payPrice = cents / 10;
		if (m_payPrice < 1) {
			showToastTips("非法购买金额:" + m_payPrice);
			return null;
		}

		MiBuyInfo miBuyInfo = new MiBuyInfo();
		// appId fills the order id and account fills the user info. The other four strings go into
		// the extra bundle as balance, roleName, roleId and serverName, in that order.
		miBuyInfo.setCpOrderId(appId);
		miBuyInfo.setCpUserInfo(account);
		miBuyInfo.setAmount(m_payPrice);

		Bundle mBundle = new Bundle();
		mBundle.putString("balance", order);
		mBundle.putString("roleName", app_user_id);
		mBundle.putString("roleId", category);
		mBundle.putString("serverName", result);

		miBuyInfo.setExtraInfo(mBundle);
		return miBuyInfo;
	}

	// #endregion payment
	void OpenSnakeActivity() {
		// Opens MiActivity on top of this activity; called from the instance SwitchPayType.
		Intent intent = new Intent(this, MiActivity.class);
		startActivity(intent);
	}
	/**
	 * Static and separate from the instance SwitchPayType: it stores the pay type and reports it
	 * to Unity through OnSwitchPayType.
	 */
	public static void SwitchPayType(int payType) {
		PayType = payType;
		UnityPlayer.UnitySendMessage(Unity_Gameobject_Name, "OnSwitchPayType", String.valueOf(PayType));
	}

	private void showToastTips(String tip) {
		// Goes through uiHandler so the toast is made on the main looper, whichever thread calls
		// this.
		Message msg = new Message();
		Bundle bundle = new Bundle();
		bundle.putString("tip", tip);
		msg.setData(bundle);
		uiHandler.sendMessage(msg);
	}

	@Override
	public void finishPayProcess(int i) {
		// The result code becomes the message's what value, which the payHandler switch matches
		// directly.
		payHandler.sendEmptyMessage(i);
	}
}
