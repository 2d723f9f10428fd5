/*
 * Sends GCM pushes through the receiver and then runs the service it starts, checking which
 * notifications are posted and which screens are started. setUp stores a login whose password is
 * not empty, and the second test blanks only that password to stand for a logged-out user. push()
 * builds the pushData JSON, checks that the receiver started GCMIntentService, and then runs that
 * service on the test thread. appInFront() fills the ActivityManager task list with IntroActivity
 * on top, which changes the expected result from a notification to a started screen. Notifications
 * are read back by their Global IDs.
 */
package kr.co.obsavan.mobilecall.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import com.google.android.gcm.GCMBroadcastReceiver;

import java.util.Collections;

import kr.co.obsavan.mobilecall.GCMIntentService;
import kr.co.obsavan.mobilecall.prefs.LoginPreferences;
import kr.co.obsavan.mobilecall.ui.main.activity.IntroActivity;
import kr.co.obsavan.mobilecall.util.Global;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

/** Job 1: a GCM push received while logged in, with the app in the background or in front. */
@RunWith(RobolectricTestRunner.class)
public class PushReceiveTest {

	private Application app;
	private ShadowNotificationManager notifications;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// The shadow keeps every posted notification by ID, so later asserts can read titles and
		// count what is still showing.
		notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
		new LoginPreferences(app).setLoginInfo("rider", "secret", "1", "token", "Rider", "us", "2125550100", "", "");
	}

	/** Hands a push to the GCM receiver as the push service would, then runs the service it starts. */
	private void push(int platform, int appType, String pushId, String rcvSeq) {
		// This is the action GCMBroadcastReceiver handles; the payload goes in the pushData extra.
		Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE");
		// The JSON is built by hand: platform and appType as numbers, pushId and rcvSeq as quoted
		// strings, so none of the values may contain a quote.
		message.putExtra("pushData", "{\"platform\":" + platform + ",\"appType\":" + appType + ",\"pushId\":\""
				+ pushId + "\",\"rcvSeq\":\"" + rcvSeq + "\"}");
		new GCMBroadcastReceiver().onReceive(app, message);
		// getNextStartedService takes the recorded start off the queue, so each push() consumes
		// exactly one start.
		Intent service = shadowOf(app).getNextStartedService();
		assertEquals(GCMIntentService.class.getName(), service.getComponent().getClassName());
		// handleIntent runs the service's work synchronously, so its notifications and activity
		// starts are visible as soon as push() returns.
		Robolectric.buildIntentService(GCMIntentService.class, service).create().handleIntent();
	}

	private void appInFront() {
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(app, IntroActivity.class);
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
	}

	@Test
	public void inTheBackgroundAPushIsANotificationThatOpensIntroAndInFrontItStartsIntro() {
		// 100017 and 100020 are the platform and appType the pushes are meant to pass; the second
		// test changes each one alone and expects nothing to happen.
		push(100017, 100020, "PUSH001", "501");
		Notification noti = notifications.getNotification(Global.NOTIFICATION_ID_NORMAL);
		assertEquals("Taxi allocated", shadowOf(noti).getContentTitle());
		assertEquals("A taxi has been allocated to your call.", shadowOf(noti).getContentText());
		// The notification's intent carries isFormNoti, a different extra from the isFormPush that
		// a push sets when the app is in front.
		Intent open = shadowOf(noti.contentIntent).getSavedIntent();
		assertEquals(IntroActivity.class.getName(), open.getComponent().getClassName());
		assertTrue(open.getBooleanExtra("isFormNoti", false));
		assertEquals("PUSH001", open.getStringExtra("pushId"));
		assertEquals("501", open.getStringExtra("rcvSeq"));
		// In the background a push only notifies and starts no screen.
		assertNull(shadowOf(app).getNextStartedActivity());

		// the landing push has its own notification, which the get-off screen dismisses
		push(100017, 100020, "PUSH004", "501");
		// PUSH004 is posted under its own LAND ID, so it stands beside the normal one and the
		// count is 2.
		assertEquals("Arrived", shadowOf(notifications.getNotification(Global.NOTIFICATION_ID_LAND)).getContentTitle());
		assertEquals(2, notifications.size());

		appInFront();
		push(100017, 100020, "PUSH003", "502");
		// In front, the push starts IntroActivity directly, and the two earlier notifications stay
		// as they were.
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(IntroActivity.class.getName(), started.getComponent().getClassName());
		assertTrue(started.getBooleanExtra("isFormPush", false));
		assertEquals("PUSH003", started.getStringExtra("pushId"));
		assertEquals("502", started.getStringExtra("rcvSeq"));
		assertEquals("Arrived", shadowOf(notifications.getNotification(Global.NOTIFICATION_ID_LAND)).getContentTitle());
		assertEquals("Taxi allocated", shadowOf(notifications.getNotification(Global.NOTIFICATION_ID_NORMAL)).getContentTitle());

		// in front with the screen off, the push is both started and left in the status bar
		shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIsScreenOn(false);
		push(100017, 100020, "PUSH002", "502");
		assertEquals("PUSH002", shadowOf(app).getNextStartedActivity().getStringExtra("pushId"));
		// PUSH002 reuses NOTIFICATION_ID_NORMAL, so it replaces "Taxi allocated" with its own
		// title.
		assertEquals("Taxi arrived", shadowOf(notifications.getNotification(Global.NOTIFICATION_ID_NORMAL)).getContentTitle());
	}

	@Test
	public void aPushForAnotherPlatformOrAppTypeOrBeforeLoginDoesNothing() {
		appInFront();
		// The first two pushes each change one of platform or appType.
		push(100018, 100020, "PUSH001", "501");
		push(100017, 100021, "PUSH001", "501");
		// Only the password is cleared, and that alone must be enough for the third push to be
		// ignored.
		new LoginPreferences(app).setPassword("");
		push(100017, 100020, "PUSH001", "501");
		// This test posts nothing and starts nothing, even with the app in front.
		assertEquals(0, notifications.size());
		assertNull(shadowOf(app).getNextStartedActivity());
	}
}
