/*
 * Robolectric tests that drive MainActivity as a Unity script would, and check it only through the
 * stubs' log lines. Each SDK stub logs under its own tag, so logs(tag) shows what that SDK was
 * handed and unity(method) what the game object MyMsgObj received. Before each test the static
 * user fields are cleared, memory is set high and the activity is launched. The stub DkPlatform
 * keeps a sign-in callback until a test answers it, so sign-in runs as login(), which idles the
 * looper, followed by answerActivity.
 */
package com.evvivex.yyshdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Looper;

import com.duoku.platform.DkPlatform;
import com.duoku.platform.DkPlatformSettings;
import com.duoku.platform.ui.DKContainerActivity;
import com.duoku.platform.ui.DKPaycenterActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	/**
	 * Unity method names under which login results and purchase results arrive.
	 */
	static final String LOGIN = "anroid_91_U3dNdLogin";
	static final String BUY = "kNdCPBuyResultNotification";
	/**
	 * A sign-in reply with state 1021; loginOpensTheContainerAndSendsTheUser shows it yields true
	 * with uid 10086 and session sess42.
	 */
	static final String SIGNED_IN = "{\"state_code\":1021,\"user_name\":\"nick\","
			+ "\"user_id\":\"10086\",\"user_sessionid\":\"sess42\"}";

	ActivityController<MainActivity> controller;
	MainActivity activity;

	@Before
	public void launch() {
		// the user fields are static and would outlive a test
		MainActivity.Uid = "";
		MainActivity.SessionId = "";
		MainActivity.UserName = "";
		// Set before launching because start-up checks available memory; 2048 MB is well above the
		// 100 MB the warning names, so no toast appears.
		setAvailableMemoryMB(2048);
		controller = launchMainActivity();
		activity = controller.get();
	}

	/** Starts MainActivity as Android's launcher does. */
	static ActivityController<MainActivity> launchMainActivity() {
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		// setup() takes the activity through create, start and resume, as a real launch would.
		return Robolectric.buildActivity(MainActivity.class, launcher).setup();
	}

	static void setAvailableMemoryMB(long mb) {
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		// Shifting by 20 turns MB into bytes: 50 << 20 = 52428800.
		mi.availMem = mb << 20;
		ActivityManager am = (ActivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.ACTIVITY_SERVICE);
		shadowOf(am).setMemoryInfo(mi);
	}

	/**
	 * Returns messages in the order they were logged; tests clear ShadowLog first when start-up
	 * lines would get in the way.
	 */
	static List<String> logs(String tag) {
		List<String> out = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			out.add(item.msg);
		}
		return out;
	}

	/** What Unity's MyMsgObj received through the method. */
	static List<String> unity(String method) {
		List<String> out = new ArrayList<String>();
		// UnitySendMessage's stub logs "gameObject method message", so stripping "MyMsgObj
		// anroid_91_U3dNdLogin " leaves e.g. "false|Login Out".
		String prefix = "MyMsgObj " + method + " ";
		for (String msg : logs("UnityPlayer")) {
			if (msg.startsWith(prefix)) {
				out.add(msg.substring(prefix.length()));
			}
		}
		return out;
	}

	static void idle() {
		// Runs the tasks the activity posted to the main looper; the login, logout and pay calls
		// take effect only after this.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Returns the sign-in screen's intent, or null if none was started.
	 */
	Intent login() {
		activity.U3dNdLogin(0);
		idle();
		return shadowOf(activity).getNextStartedActivity();
	}

	void signIn() {
		login();
		DkPlatform.answerActivity(SIGNED_IN);
	}

	@Test
	public void startUpInitsThePlatformsAndWarnsOfLowMemory() {
		// A second activity is launched with 50 MB free, and its start-up lines are the only ones
		// read after the clear.
		setAvailableMemoryMB(50);
		ShadowLog.clear();
		launchMainActivity();

		assertTrue(logs("DkPlatform").contains("init appid=YOUR_DUOKU_APP_ID appkey=YOUR_DUOKU_APP_KEY orient="
				+ DkPlatformSettings.SCREEN_ORIENTATION_LANDSCAPE + " category=ONLINE_Game"));
		assertEquals(Arrays.asList("BPSDKInit channelId=10139 languageId=1"), logs("BPMini"));
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("您当前可用内存50MB低于游戏最低要求100.0M"));
		// the suspend-window callback is the new activity's
		DkPlatform.answerSuspendWindow("{\"state_code\":2005}");
		assertEquals(Arrays.asList("false|Login Out"), unity(LOGIN));
	}

	@Test
	public void startUpPostsAUidThatSurvivedAnEarlierActivity() {
		// Uid is static, so the user signed in by the first activity is posted again, right after
		// init, by the next one.
		signIn();
		ShadowLog.clear();
		launchMainActivity();
		assertEquals(Arrays.asList("BPSDKInit channelId=10139 languageId=1",
				"BPPostThirdPartyLoginUID 10086"), logs("BPMini"));
	}

	@Test
	public void memoryWarningIsShownAtTheLimitAndNotAboveIt() {
		ReadMemory readMemory = new ReadMemory();
		setAvailableMemoryMB(101);
		// Boundary: 101 MB against a limit of 100 shows nothing, while exactly 100 does show the
		// warning.
		readMemory.CheckMemoryState(activity, 100);
		assertNull(ShadowToast.getLatestToast());

		setAvailableMemoryMB(100);
		readMemory.CheckMemoryState(activity, 100);
		assertEquals("您当前可用内存100MB低于游戏最低要求100.0M，可能引起闪退花屏等现象，建议您清理内存后再继续游戏！",
				ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void floatingWindowLogoutIsSentOnlyFor2005() {
		// Both a state other than 2005 and an unparsable reply are ignored.
		DkPlatform.answerSuspendWindow("{\"state_code\":2001}");
		DkPlatform.answerSuspendWindow("not json");
		assertTrue(unity(LOGIN).isEmpty());
		DkPlatform.answerSuspendWindow("{\"state_code\":2005}");
		assertEquals(Arrays.asList("false|Login Out"), unity(LOGIN));
	}

	@Test
	public void sessionIsReportedAndThePlatformDestroyed() {
		assertEquals(Arrays.asList("onResume com.evvivex.yyshdk.MainActivity"), logs("TCAgent"));
		// Only pause logs to TCAgent; destroy reaches DkPlatform.destroy.
		controller.pause().stop().destroy();
		assertEquals(Arrays.asList("onResume com.evvivex.yyshdk.MainActivity",
				"onPause com.evvivex.yyshdk.MainActivity"), logs("TCAgent"));
		assertTrue(logs("DkPlatform").contains("destroy"));
	}

	@Test
	public void initSdkAnswersDone() {
		activity.U3dNdInitSDK();
		assertEquals(Arrays.asList("Done"), unity("anroid_91_U3dNdInitSDK"));
	}

	@Test
	public void loginOpensTheContainerAndSendsTheUser() {
		Intent intent = login();
		assertEquals(DKContainerActivity.class.getName(), intent.getComponent().getClassName());
		// Function code 1001 marks sign-in; nothing reaches Unity until the platform replies.
		assertEquals(1001, intent.getIntExtra("function_code", 0));
		assertTrue(unity(LOGIN).isEmpty());

		DkPlatform.answerActivity(SIGNED_IN);
		// Success message format: true|app id|uid|session.
		assertEquals(Arrays.asList("true|YOUR_DUOKU_APP_ID|10086|sess42"), unity(LOGIN));
	}

	@Test
	public void loginRepliesOtherThanSuccessSendFalse() {
		login();
		// These map in order: 1004 to Login Out, 1106 to Login Cancle, and both 1005 and non-JSON
		// to Error.
		DkPlatform.answerActivity("{\"state_code\":1004}");
		DkPlatform.answerActivity("{\"state_code\":1106}");
		DkPlatform.answerActivity("{\"state_code\":1005}");
		DkPlatform.answerActivity("not json");
		assertEquals(Arrays.asList("false|Login Out", "false|Login Cancle", "false|Error", "false|Error"),
				unity(LOGIN));
		assertFalse(activity.U3dNdIsLogined());
	}

	@Test
	public void signedInUserIsKept() {
		assertFalse(activity.U3dNdIsLogined());
		signIn();
		assertTrue(activity.U3dNdIsLogined());
		assertEquals("10086", activity.U3dNdGetUin());
		assertEquals("nick", activity.U3dNdGetNickname());
		assertEquals("sess42", activity.U3dNdGetSession());
	}

	@Test
	public void logoutClearsTheUser() {
		signIn();
		// Logout is posted to the main looper, so idling runs it before the user fields are
		// checked.
		activity.U3dNdLogout(0);
		idle();
		assertTrue(logs("DkPlatform").contains("doDKUserLogout"));
		assertFalse(activity.U3dNdIsLogined());
		assertEquals("", activity.U3dNdGetNickname());
		assertEquals("", activity.U3dNdGetSession());
	}

	@Test
	public void payOpensThePayCentreAndAnUnpaidReplyFails() {
		// The numeric arguments reach the pay centre as strings: 10 as the exchange ratio and 6 as
		// the amount.
		activity.U3dNdUniPayAsyn("order-7", 10, 6, "60 元宝");
		idle();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(DKPaycenterActivity.class.getName(), intent.getComponent().getClassName());
		Bundle extras = intent.getExtras();
		assertEquals(2001, extras.getInt("function_code"));
		assertEquals("6", extras.getString("cp_amount"));
		assertEquals("10", extras.getString("cp_exchange_ratio"));
		assertEquals("order-7", extras.getString("cp_order_id"));
		assertEquals("60 元宝", extras.getString("cp_pay_desc"));
		assertEquals("元宝", extras.getString("cp_gamebi_name"));
		// The stub answers a 2001 intent at once with state -1, which becomes "1|Failed".
		assertEquals(Arrays.asList("1|Failed"), unity(BUY));
	}

	@Test
	public void payRepliesSendFailedOnlyForStateZeroWithAMessage() {
		activity.U3dNdUniPayAsyn("order-7", 10, 6, "desc");
		idle();
		DkPlatform.answerActivity("{\"state_code\":0,\"message\":\"ok\",\"cp_order_id\":\"order-7\"}");
		DkPlatform.answerActivity("{\"state_code\":1,\"message\":\"other\"}");
		DkPlatform.answerActivity("{\"state_code\":0}");
		// the unpaid answer at once, then state 0; state 1 and the reply without message send nothing
		assertEquals(Arrays.asList("1|Failed", "1|Failed"), unity(BUY));
	}

	@Test
	public void networkIsPresentOnlyWithAConnectedActiveNetwork() {
		assertTrue(activity.U3dconnectedToNetwork());
		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A network that is only CONNECTING counts as no network, and so does no active network.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTING,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTING));
		assertFalse(activity.U3dconnectedToNetwork());
		shadowOf(cm).setActiveNetworkInfo(null);
		assertFalse(activity.U3dconnectedToNetwork());
	}

	@Test
	public void versionNameComesFromTheManifest() {
		assertEquals("1.0_CN.AN.DK", activity.U3dGetVersionName());
	}

	@Test
	public void platformNameAndMainUrl() {
		assertEquals("duoku", activity.U3dGetPfName());
		assertEquals("apk", activity.U3dGetMainUrl());
	}

	@Test
	public void macAddressIsTheWifiOne() {
		// The MAC address is read from the Wi-Fi connection info.
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setMacAddress("0a:1b:2c:3d:4e:5f");
		shadowOf((WifiManager) activity.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
		assertEquals("0a:1b:2c:3d:4e:5f", activity.getMacAddress());
	}

	@Test
	public void roleInfoIsPostedUnlessCreating() {
		ShadowLog.clear();
		// The sixth argument decides: "false" and null post the role, while "true" skips it. The
		// server id is taken after the colon ("s1:12" gives 12), and a name without one gives
		// 9999.
		activity.PostRoleInfo("r1", "hero", "s1:12", "500", "30", "false");
		activity.PostRoleInfo("r2", "mage", "s2", "0", "1", null);
		activity.PostRoleInfo("r3", "new", "s3:3", "0", "1", "true");
		assertEquals(Arrays.asList(
				"BPPostGameRoleInfo roleId=r1 roleName=hero roleLevel=30 serverId=12 serverName=s1:12",
				"BPPostGameRoleInfo roleId=r2 roleName=mage roleLevel=1 serverId=9999 serverName=s2"),
				logs("BPMini"));
	}

	@Test
	public void userIdIsPosted() {
		ShadowLog.clear();
		activity.PostUserId("10086");
		assertEquals(Arrays.asList("BPPostThirdPartyLoginUID 10086"), logs("BPMini"));
	}

	@Test
	public void collectingMemoryReleasesIt() {
		ShadowLog.clear();
		// Both memory calls end in the same BPReleaseMemory.
		activity.AWY_Collect_Memory();
		activity.CollectMemory();
		assertEquals(Arrays.asList("BPReleaseMemory", "BPReleaseMemory"), logs("BPMini"));
	}
}
