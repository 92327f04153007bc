/*
 * Connects a Unity game to the Duoku login and payment platform, the BP mini SDK and TalkingData
 * tracking. onCreate sets up Duoku, registers a floating-window callback, checks free memory and
 * starts the BP SDK. The game-facing methods post platform work to the main thread and report
 * results through UnityPlayer.UnitySendMessage to the object named by UnityMsgObjName, as strings
 * split by "|". The static Uid, SessionId and UserName are filled by the login callback, read by
 * the getters and BPSDKInit, and cleared by logout.
 */
package com.evvivex.yyshdk;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.bp.sdkmini.BPMiniAppInformation;
import com.bp.sdkmini.BPMiniPlatformEntry;
import com.bp.sdkmini.BPMiniRoleInfo;
import com.duoku.platform.DkPlatform;
import com.duoku.platform.DkPlatformSettings;
import com.duoku.platform.IDKSDKCallBack;
import com.duoku.platform.ui.DKContainerActivity;
import com.duoku.platform.ui.DKPaycenterActivity;
import com.example.urltest.WebPageActivity;
import com.tendcloud.tenddata.TCAgent;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends UnityPlayerActivity {
	/**
	 * Threshold in megabytes for ReadMemory.CheckMemoryState, which shows a toast when free memory
	 * is at or below it.
	 */
	public static float MinMemNeed = 100;

	public static String PfName = "duoku";
	public static String GameMainUrl = "apk";
	/**
	 * An empty Uid means no logged-in user, which is the test used by U3dNdIsLogined.
	 */
	public static String Uid = "";
	public static String SessionId = "";
	public static String UserName = "";
	/**
	 * Carries the download URL from U3dNdCheckUpdate into its posted runnable.
	 */
	HashMap<String, String> unity_data;
	String UnityMsgObjName = "MyMsgObj";

	Context ctx = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ctx = this;
		unity_data = new HashMap<String, String>();
		// Duoku is set up before its floating-window callback is registered and before any login
		// can be invoked.
		initApp();
		setDkSuspendWindowCallBack();

		// check memory when on create
		ReadMemory read_mem = new ReadMemory();
		// With MinMemNeed at 100, a device reporting 80 MB free gets the low-memory toast and one
		// reporting 150 MB does not.
		read_mem.CheckMemoryState(this, MinMemNeed);

		// init BP mini SDK with channel id and language id
		BPSDKInit("10139", 1);
	}

	/**
	 * Builds the Duoku settings for a landscape online game, taking the app id from the string
	 * resources.
	 */
	private void initApp() {
		DkPlatformSettings appInfo = new DkPlatformSettings();
		appInfo.setGameCategory(DkPlatformSettings.GameCategory.ONLINE_Game);
		appInfo.setAppid(getString(R.string.app_id));
		appInfo.setAppkey("YOUR_DUOKU_APP_KEY");
		appInfo.setOrient(DkPlatformSettings.SCREEN_ORIENTATION_LANDSCAPE);
		DkPlatform.init(this, appInfo);
	}

	private void setDkSuspendWindowCallBack() {
		DkPlatform.setDKSuspendWindowCallBack(new IDKSDKCallBack() {
			public void onResponse(String response) {

				// Stays 0 when the response cannot be parsed, so a bad response sends nothing to
				// Unity.
				int _stateCode = 0;
				try {
					_stateCode = new JSONObject(response)
							.getInt("state_code");
				} catch (Exception e) {
					e.printStackTrace();
				}

				// State 2005 is reported to Unity with the same "false|Login Out" text as login
				// state 1004.
				if (_stateCode == 2005) {
					UnityPlayer
							.UnitySendMessage(UnityMsgObjName,
									"anroid_91_U3dNdLogin", "false|Login Out");
				}
			}
		});
	}

	protected void onResume() {
		super.onResume();
		// TCAgent resume and pause calls are paired with the activity lifecycle.
		TCAgent.onResume(this);
	}

	protected void onPause() {
		super.onPause();
		TCAgent.onPause(this);
	}

	protected void onDestroy() {
		super.onDestroy();

		// 销毁Platform
		DkPlatform.destroy(this);
	}

	// Invoke BP Minis anroid SDK
	public void BPSDKInit(String channelId, int languageId) {
		// Final so the UI-thread runnable can read it.
		final BPMiniAppInformation info = new BPMiniAppInformation();
		info.setChannelId(channelId);
		info.setLanguageId(languageId);

		runOnUiThread(new Runnable() {
			public void run() {
				BPMiniPlatformEntry.getInstance().BPSDKInit(MainActivity.this,
						info);
				// Because Uid is static, a user logged in earlier in the same process is posted to
				// BP again here; on a fresh start Uid is empty and nothing is posted.
				if (U3dNdIsLogined())
					PostUserId(U3dNdGetUin());
			}
		});
	}

	void U3dNdInitSDK() {
		UnityPlayer.UnitySendMessage(UnityMsgObjName, "anroid_91_U3dNdInitSDK",
				"Done");
	}

	boolean U3dNdIsLogined() {
		if (!"".equals(Uid))
			return true;
		else
			return false;
	}

	// start login
	void U3dNdLogin(int nFlag) {
		// Posted to the main looper so the Duoku activity is launched from the UI thread whatever
		// thread calls this.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {

				DkPlatform.invokeActivity(MainActivity.this, getLoginIntent(),
						new IDKSDKCallBack() {
							@Override
							public void onResponse(String response) {
								// Fields are read in order, so if user_name is missing the state
								// code is already set but Uid and SessionId keep their old values.
								int _loginState = 0;
								try {
									JSONObject jsonObj = new JSONObject(
											response);
									_loginState = jsonObj.getInt("state_code");
									UserName = jsonObj.getString("user_name");
									Uid = jsonObj.getString("user_id");
									SessionId = jsonObj
											.getString("user_sessionid");
								} catch (JSONException e) {
									e.printStackTrace();
								}

								// Only state 1021 yields a "true|AppID|Uin|SessionId" message;
								// 1004 and 1106 give named failures and any other code gives
								// "false|Error".
								switch (_loginState) {
								case 1021:
									// send login message to Unity
									// need use this kind of format:
									// true|AppID|Uin|SessionId
									UnityPlayer.UnitySendMessage(UnityMsgObjName,
											"anroid_91_U3dNdLogin",
											"true|" + getString(R.string.app_id)+"|"
													+ U3dNdGetUin() + "|"
													+ SessionId);
									break;
									
								case 1004:
									UnityPlayer.UnitySendMessage(UnityMsgObjName,
											"anroid_91_U3dNdLogin",
											"false|Login Out");
									break;
								
								case 1106:
									UnityPlayer.UnitySendMessage(UnityMsgObjName,
											"anroid_91_U3dNdLogin",
											"false|Login Cancle");
									break;
									
								default:
									UnityPlayer.UnitySendMessage(UnityMsgObjName,
											"anroid_91_U3dNdLogin",
											"false|Error");
									
									break;
								}
							}
						});

			}
		});
	}

	/**
	 * Login intent for DKContainerActivity, used by U3dNdLogin.
	 */
	public Intent getLoginIntent() {
		Bundle bundle = new Bundle();
		bundle.putInt("function_code", 1001); // 功能码参数必填
		Intent intent = new Intent(this, DKContainerActivity.class);
		intent.putExtras(bundle);
		return intent;
	}

	void U3dNdLogout(int nFlag) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				DkPlatform.doDKUserLogout();
				// Clearing these makes U3dNdIsLogined return false and the getters return empty
				// strings.
				Uid = "";
				SessionId = "";
				UserName = "";
			}
		});
	}

	void U3dNdSetDebugMode(int nFlag) {
	}

	String U3dNdGetUin() {
		return Uid;
	}

	String U3dNdGetNickname() {

		return UserName;
	}

	String U3dNdGetSession() {
		return SessionId;
	}

	void U3dNdEnterPlatform(int nFlag) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
			}
		});
	}

	void U3dNdCheckUpdate(String download_url) {

		// A second call before the first runnable runs overwrites this key, so both runnables read
		// the newer URL.
		unity_data.put("download_url", download_url);

		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				// A new UpdateManager is created for each check.
				UpdateManager mUpdateManager = new UpdateManager(
						MainActivity.this);
				mUpdateManager.SetApkUrl(unity_data.get("download_url"));
				mUpdateManager.checkUpdateInfo();
			}
		});

	}

	// 支付接口
	void U3dNdUniPayAsyn(final String cooOrderSerial, final int exchange_ratio,
			final int productPrice, final String payDescription) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				// The price becomes the amount and the currency name is fixed to "元宝".
				DkPlatform.invokeActivity(
						MainActivity.this,
						getRechargeIntent(productPrice, exchange_ratio, "元宝",
								cooOrderSerial, payDescription),
						new IDKSDKCallBack() {
							@Override
							public void onResponse(String response) {
								int mStateCode;
								try {
									JSONObject jsonObject = new JSONObject(
											response);
									// If state_code is missing, getInt throws and the catch below
									// skips every message to Unity.
									mStateCode = jsonObject.getInt("state_code");
									// These values are read and discarded, but a missing "message"
									// key still throws and skips the notifications.
									jsonObject.getString("message");
									if (!jsonObject.isNull("cp_order_id")) {
										jsonObject.getString("cp_order_id");
									}
									// Only states 0 and -1 send a message, both "1|Failed"; any
									// other state sends nothing.
									if (mStateCode == 0) {
										UnityPlayer.UnitySendMessage(
												UnityMsgObjName,
												"kNdCPBuyResultNotification",
												"1|" + "Failed");
									} else if (mStateCode == -1) { // -1,支付失败
										UnityPlayer.UnitySendMessage(
												UnityMsgObjName,
												"kNdCPBuyResultNotification",
												"1|" + "Failed");
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						});
			}
		});
	}

	/**
	 * 构建充值Intent
	 */
	private Intent getRechargeIntent(int amount, int exchangeRatio,
			String strGamebiName, String strOrderId, String strPayDesc) {
		Bundle bundle = new Bundle();
		bundle.putInt("function_code", 2001); // 功能码参数必填
		// Numbers are passed as strings: amount 6 and ratio 10 become "6" and "10".
		bundle.putString("cp_amount", amount + "");
		bundle.putString("cp_exchange_ratio", exchangeRatio + "");
		bundle.putString("cp_order_id", strOrderId);
		bundle.putString("cp_pay_desc", strPayDesc);
		bundle.putString("cp_gamebi_name", strGamebiName);
		Intent intent = new Intent(this, DKPaycenterActivity.class);
		intent.putExtras(bundle);
		return intent;
	}

	boolean U3dconnectedToNetwork() {
		// ctx is this activity, set in onCreate, so this must not be called before onCreate.
		ConnectivityManager cm = (ConnectivityManager) ctx
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		// 如果仅仅是用来判断网络连接
		NetworkInfo network = cm.getActiveNetworkInfo();
		// An active network counts only once it is connected.
		if (network != null && network.isConnected()) {
			return true;
		} else {
			return false;
		}
	}

	String U3dGetVersionName() {
		String _result = "";
		try {
			_result = ctx.getPackageManager().getPackageInfo(
					ctx.getPackageName(), 0).versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The suffix is added even on failure: version "1.2" gives "1.2_CN.AN.DK", and a failed
		// lookup gives "_CN.AN.DK".
		return (_result + "_CN.AN.DK");
	}

	String U3dGetPfName() {
		return PfName;
	}

	String getMacAddress() {
		WifiManager wifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifi.getConnectionInfo();
		// Returns the MAC address that WifiInfo reports for the current Wi-Fi connection.
		return info.getMacAddress();

	}

	/**
	 * Open given url in a webview.
	 */
	public void openUrl(String _url) {

		// The URL travels through a static field, so it is set before the activity starts, and a
		// second call before WebPageActivity reads it replaces the first URL.
		WebPageActivity.WebUrl = _url;
		Intent intent = new Intent();
		intent.setComponent(new ComponentName(this, WebPageActivity.class));
		startActivity(intent);
	}

	/**
	 * Get main URL.
	 */
	public String U3dGetMainUrl() {
		return GameMainUrl;
	}

	/**
	 * Post Role Info.
	 */
	public void PostRoleInfo(String roleId, String roleName, String serverId,
			String roleMoney, String roleLevel, String isCreatingRole) {

		// Role info is posted only when isCreatingRole is not exactly "true"; null counts as not
		// creating.
		if (!"true".equals(isCreatingRole)) {

			// The numeric server id is the text after the first colon: "s:12" gives 12.
			String[] ss = serverId.split(":");

			// Falls back to 9999 when there is no colon (ss[1] is out of range) or the text is not
			// a number; the full serverId string is still used as the server name.
			int _serverId_new = 9999;
			try {
				_serverId_new = Integer.parseInt(ss[1]);
			} catch (Exception e) {
			}

			final BPMiniRoleInfo roleInfo = new BPMiniRoleInfo();
			roleInfo.setRoleId(roleId);
			roleInfo.setRoleName(roleName);
			// roleLevel is parsed without a catch, so non-numeric text throws to the caller and
			// nothing is posted.
			roleInfo.setRoleLevel(Integer.parseInt(roleLevel));
			roleInfo.setServerId(_serverId_new);
			roleInfo.setServerName(serverId);

			// must use run on UI thread ( you need Activity reference)
			runOnUiThread(new Runnable() {
				public void run() {
					BPMiniPlatformEntry.getInstance().BPPostGameRoleInfo(
							MainActivity.this, roleInfo);
				}
			});
		}

	}

	/**
	 * Post user id.
	 */
	public void PostUserId(String u_id) {
		// Runs on the caller's thread; BPSDKInit calls it from its UI-thread runnable.
		BPMiniPlatformEntry.getInstance().BPPostThirdPartyLoginUID(this, u_id);
	}

	// release memory
	public void AWY_Collect_Memory() {

		BPMiniPlatformEntry.getInstance().BPReleaseMemory(this);
	}

	public void CollectMemory() {

		// Delegates to AWY_Collect_Memory, which asks the BP SDK to release memory.
		AWY_Collect_Memory();
	}

	void EnterMainScence() {
	}

	void ExitMainScence() {
	}
}
