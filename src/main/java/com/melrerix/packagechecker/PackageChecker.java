/*
 * Checks the running app against values passed to Initialize: package name, an MD5 fingerprint of
 * the first signing certificate, a minimum targetSdkVersion and the current activity's launch
 * mode. Initialize stores them in static fields and starts checkPackage, which reads PackageInfo
 * on a worker thread and hands it to checkPacakage. A failure code lands in the shared result,
 * which showNotice turns into a toast before the process is killed.
 */
package com.melrerix.packagechecker;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import java.security.MessageDigest;

public class PackageChecker {

	final static String LOG_TAG = "MyChecker";
	static final String Unity_Gameobject_Name = "AndroidSDKAdapter";
	static PackageManager m_PackageManager; // 程序的包管理
	private static Activity m_Activity; // unity主activity

	static final int Check_Succ = 0;
	static final int Check_PackageNameErr = 1;
	static final int Check_MD5Err = 2;
	static final int Check_SDKVersionErr = 3;
	static final int Check_LaunchModeErr = 4;

	/**
	 * Shared between the worker thread and showNotice.
	 */
	static int result = 0;

	static String PACKAGE_NAME = "";
	static String SIGN_MD5 = "";
	static int TARGET_SDK_VERSION = 0;
	static int LAUNCH_MODE = 2;

	static final String Notice_Title = "校验不通过";
	static final String Notice_Continue = "继续";
	static final String Notice_Exit = "退出";
	static final String Notice_MD5ErrMsg = "签名错误";
	static final String Notice_PackageNameErrMsg = "包名错误";
	static final String Notice_SDKVersionErrMsg = "targetSdkVersion低于当前版本";
	static final String Notice_LaunchModeErrMsg = "启动模式设置错误";

	public void Initialize(Activity mainActivity, String packageName, String signMD5, String sdkVersion, String launchMode) {
		m_Activity = mainActivity;
		m_PackageManager = m_Activity.getPackageManager();

		PACKAGE_NAME = packageName;
		SIGN_MD5 = signMD5;
		// Integer.valueOf throws NumberFormatException on null or non-numeric text, aborting
		// before checkPackage starts.
		TARGET_SDK_VERSION = Integer.valueOf(sdkVersion);
		LAUNCH_MODE = Integer.valueOf(launchMode);
		Log.v(LOG_TAG, "PACKAGE_NAME : " + PACKAGE_NAME);
		Log.v(LOG_TAG, "SIGN_MD5 : " + SIGN_MD5);
		Log.v(LOG_TAG, "TARGET_SDK_VERSION : " + TARGET_SDK_VERSION);
		Log.v(LOG_TAG, "LAUNCH_MODE : " + LAUNCH_MODE);
		checkPackage();
	}

	@SuppressLint("WrongConstant")
	void checkPackage() {
		// Exceptions are only logged, so a failed lookup neither sets result nor ends the process.
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					// 获取签名指纹
					PackageInfo packageInfo = null;
					// This API-level split must match the one in getCertificate, which reads
					// signingInfo or signatures accordingly.
					if (Build.VERSION.SDK_INT > 28) {
						packageInfo = m_Activity.getPackageManager().getPackageInfo(m_Activity.getPackageName(), PackageManager.GET_SIGNING_CERTIFICATES);
					} else {
						packageInfo = m_PackageManager.getPackageInfo(m_Activity.getPackageName(), PackageManager.GET_SIGNATURES);
					}
					result = checkPacakage(packageInfo);
					if (result != Check_Succ) {
						showNotice();
					}
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				} catch (Exception e) {
					Log.v(LOG_TAG, "PackageInfo err: " + e.getMessage());
				}
			}
		}).start();
	}

	/**
	 * The first mismatch wins, in the order name, signature, SDK, launch mode. The SDK test fails
	 * only when the expected value is higher: expected 28 with actual 26 fails, while 28 with 30
	 * passes.
	 */
	public int checkPacakage(PackageInfo packageInfo) {
		if (!PACKAGE_NAME.equals(packageInfo.packageName)) {
			return Check_PackageNameErr;
		}
		if (!SIGN_MD5.equals(getCertificate(packageInfo))) {
			return Check_MD5Err;
		}
		if (TARGET_SDK_VERSION > getTargetSdkVersion(packageInfo)) {
			return Check_SDKVersionErr;
		}
		if (LAUNCH_MODE != getLaunchMode()) {
			return Check_LaunchModeErr;
		}
		return Check_Succ;
	}

	/**
	 * Only signatures[0] is hashed; on any exception its message, possibly null, is returned
	 * instead of a fingerprint.
	 */
	private String getCertificate(PackageInfo packageInfo) {
		String certificate = "";
		try {
			// 获取签名指纹
			Signature[] signatures = null;
			if (Build.VERSION.SDK_INT > 28) {
				signatures = packageInfo.signingInfo.getApkContentsSigners();
			} else {
				signatures = packageInfo.signatures;
			}
			Signature sig = signatures[0];
			String sigHex = doFingerprint(sig.toByteArray(), "MD5");
			certificate = sigHex;
		} catch (Exception e) {
			certificate = e.getMessage();
		}
		Log.v(LOG_TAG, "getCertificate : " + certificate);
		return certificate;
	}

	private int getTargetSdkVersion(PackageInfo packageInfo) {
		int targetSdkVersion = packageInfo.applicationInfo.targetSdkVersion;
		Log.v(LOG_TAG, "TargetSdkVersion : " + targetSdkVersion);
		return targetSdkVersion;
	}

	/**
	 * The 0xFF mask keeps negative bytes positive and the padding keeps two digits each: bytes
	 * 0x0A and 0xFF become 0A:FF, so a 16-byte MD5 digest gives 47 characters.
	 */
	private String doFingerprint(byte[] signature, String algorithm) throws Exception {
		// 将签名转为以冒号分隔的十六进制摘要
		MessageDigest md5 = MessageDigest.getInstance(algorithm);
		md5.update(signature);
		signature = md5.digest();

		StringBuilder sb = new StringBuilder("");
		for (int index = 0; index < signature.length; index++) {
			if (index != 0) {
				sb.append(":");
			}
			String hex = Integer.toHexString(0xFF & signature[index]);
			if (hex.length() == 1) {
				sb.append("0");
			}
			sb.append(hex.toUpperCase());
		}
		return sb.toString();
	}

	/**
	 * Returns -1 when the component is not found, which fails the launch-mode check unless
	 * LAUNCH_MODE is also -1.
	 */
	private int getLaunchMode() {
		try {
			ActivityInfo activityInfo = m_PackageManager.getActivityInfo(m_Activity.getComponentName(), 0);
			int launchMode = activityInfo.launchMode;
			Log.v(LOG_TAG, activityInfo.name + " launchMode : " + launchMode);
			return launchMode;
		} catch (PackageManager.NameNotFoundException e) {
			Log.v(LOG_TAG, e.getMessage());
		}
		return -1;
	}

	/**
	 * An unknown code leaves msg empty, so nothing is shown and the process keeps running.
	 */
	private void showNotice() {
		String msg = "";
		switch (result) {
		case Check_MD5Err:
			msg = Notice_MD5ErrMsg;
			break;
		case Check_PackageNameErr:
			msg = Notice_PackageNameErrMsg;
			break;
		case Check_SDKVersionErr:
			msg = Notice_SDKVersionErrMsg;
			break;
		case Check_LaunchModeErr:
			msg = Notice_LaunchModeErrMsg;
			break;
		default:
			break;
		}
		if (!TextUtils.isEmpty(msg)) {
			showToastTips(msg);
		}
	}

	/**
	 * A second thread sleeps 1000 ms, then kills the app's own process; an interrupt only cuts the
	 * wait short.
	 */
	public void showToastTips(final String tips) {
		m_Activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(m_Activity, tips, Toast.LENGTH_LONG).show();
			}
		});
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				exit();
			}
		}).start();
	}

	private void exit() {
		android.os.Process.killProcess(android.os.Process.myPid());
	}
}
