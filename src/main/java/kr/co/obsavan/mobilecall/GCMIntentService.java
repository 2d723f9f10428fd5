/*
 * Receives push messages through the GCM client library and turns each one into a status-bar
 * notification, a launch of IntroActivity, or both. A message is handled only when a stored login
 * id and password are both non-empty, and only when the JSON payload's platform and appType fields
 * match fixed codes. While the app is in the foreground the intro screen is started with the push
 * id and receive sequence, and a notification is posted as well if the screen is off. Otherwise
 * only the notification is posted, and tapping it opens IntroActivity with the same values.
 */
package kr.co.obsavan.mobilecall;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.google.android.gcm.GCMBaseIntentService;

import kr.co.obsavan.mobilecall.prefs.LoginPreferences;
import kr.co.obsavan.mobilecall.ui.main.activity.IntroActivity;
import kr.co.obsavan.mobilecall.util.Global;
import kr.co.obsavan.mobilecall.util.Logging;
import kr.co.obsavan.mobilecall.util.Util;

import org.json.JSONException;
import org.json.JSONObject;

public class GCMIntentService extends GCMBaseIntentService {

	/**
	 * Each known push id is mapped to its own title and body string resources. An unknown id
	 * leaves both empty, but a notification is still posted.
	 */
	private static void generateNotification(Context context, String pushId, String rcvSeq) {
		String title = "";
		String body = "";
		// All push kinds share this id, so each new notification replaces the last one shown. For
		// example, a taxi-arrived push replaces an allocation push. Only the land push uses its
		// own id, so it stays alongside the others.
		int notiId = Global.NOTIFICATION_ID_NORMAL;

		if (Global.PushId.ALLOCATION.equals(pushId)) {
			title = context.getString(R.string.allocation_notification);
			body = context.getString(R.string.allocation_notification_msg);
		} else if (Global.PushId.TAXI_ARRIVED.equals(pushId)) {
			title = context.getString(R.string.taxi_arrival_notification);
			body = context.getString(R.string.taxi_arrival_notification_msg);
		} else if (Global.PushId.RIDE.equals(pushId)) {
			title = context.getString(R.string.getting_on_notification);
			body = context.getString(R.string.getting_on_notification_msg);
		} else if (Global.PushId.LAND.equals(pushId)) {
			title = context.getString(R.string.getting_off_notification);
			body = context.getString(R.string.getting_off_notification_msg);
			notiId = Global.NOTIFICATION_ID_LAND;
		} else if (Global.PushId.CANCEL_ALLOCATION.equals(pushId)) {
			title = context.getString(R.string.cancel_allocation_notification);
			body = context.getString(R.string.cancel_allocation_notification_msg);
		} else if (Global.PushId.DELAY_ALLOCATION.equals(pushId)) {
			title = context.getString(R.string.delay_allocation_notification);
			body = context.getString(R.string.delay_allocation_notification_msg);
		} else if (Global.PushId.RESERVATION_ALARM.equals(pushId)) {
			title = context.getString(R.string.reservation_notification);
			body = context.getString(R.string.reservation_notification_msg);
		} else if (Global.PushId.FAIL_RESERVATION.equals(pushId)) {
			title = context.getString(R.string.cancel_reservation_notification);
			body = context.getString(R.string.cancel_reservation_notification_msg);
		} else if (Global.PushId.CHANGE_AMOUNT.equals(pushId)) {
			title = context.getString(R.string.change_amount_notification);
			body = context.getString(R.string.change_amount_notification_msg);
		} else if (Global.PushId.RIDE_FAILED.equals(pushId)) {
			title = context.getString(R.string.reallocation_notification);
			body = context.getString(R.string.reallocation_notification_msg);
		} else if (Global.PushId.CALL_RESERVATION.equals(pushId)) {
			title = context.getString(R.string.reservation_call_notification);
			body = context.getString(R.string.reservation_call_notification_msg);
		}

		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Intent intent = new Intent(context, IntroActivity.class);
		// The flag set on this path is named differently from the one set when IntroActivity is
		// started directly from onMessage.
		intent.putExtra("isFormNoti", true);
		intent.putExtra("pushId", pushId);
		intent.putExtra("rcvSeq", rcvSeq);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// Request code 0 makes every notification share one PendingIntent, because extras do not
		// count when intents are matched. FLAG_UPDATE_CURRENT swaps in the newest extras, so
		// tapping an older notification opens with the latest push id and rcvSeq.
		PendingIntent mPendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

		Notification mNoti = new NotificationCompat.Builder(context).setContentTitle(title).setContentText(body)
				.setSmallIcon(R.drawable.ic_launcher).setTicker(title).setAutoCancel(true)
				.setContentIntent(mPendingIntent).build();
		// Sound and vibration are added to the built notification's defaults on top of the
		// builder's settings.
		mNoti.defaults |= Notification.DEFAULT_SOUND;
		mNoti.defaults |= Notification.DEFAULT_VIBRATE;
		notificationManager.notify(notiId, mNoti);
	}

	public GCMIntentService() {
		// Sender id handed to the GCM base class, which uses it for registration.
		super("YOUR_GCM_SENDER_ID");
	}

	/**
	 * Recebe o id do dispositivo - registration id.
	 */
	@Override
	protected void onRegistered(Context context, String reg_id) {
		// The registration id is only logged here; nothing stores it.
		Logging.i("GCM INTENTSERVICE onRegistered : " + reg_id);
	}

	/**
	 * GCM desregistrado.
	 * 
	 * */
	@Override
	protected void onUnregistered(Context context, String regId) {
		Logging.e("GCM INTENTSERVICE onUnregistered");
	}

	/**
	 * Mensagem.
	 * */
	@Override
	protected void onMessage(Context context, Intent intent) {
		// The whole payload arrives as one JSON string in the pushData extra.
		String msg = intent.getStringExtra("pushData");
		Logging.i(msg);

		LoginPreferences mLoginPrefs = new LoginPreferences(context);
		// 아직 로그인 전이면 push 안옴
		if (!TextUtils.isEmpty(mLoginPrefs.getId()) && !TextUtils.isEmpty(mLoginPrefs.getPassword())) {
			try {

				JSONObject json = new JSONObject(msg);
				if (json == null) {
					return;
				}
				// A message for any other platform or app type is dropped without a notification.
				if (json.getInt("platform") != 100017) {
					return;
				}
				if (json.getInt("appType") != 100020) {
					return;
				}

				Logging.i("isScreenOn : " + Util.isScreenOn(context));
				Logging.i("isScreenLockMode : " + Util.isScreenLockMode(context));

				// Foreground state decides whether the intro screen is opened directly or only a
				// notification is posted.
				if (Util.isAppForeground(context)) {
					if (!Util.isScreenOn(context)) {
						generateNotification(this, json.getString("pushId"), json.getString("rcvSeq"));

					}

					Intent introIntent = new Intent(context, IntroActivity.class);
					introIntent.putExtra("isFormPush", true);
					introIntent.putExtra("pushId", json.getString("pushId"));
					introIntent.putExtra("rcvSeq", json.getString("rcvSeq"));
					introIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
							| Intent.FLAG_ACTIVITY_SINGLE_TOP);
					// The start comes from a service context rather than an activity, which is why
					// the intent carries FLAG_ACTIVITY_NEW_TASK.
					context.startActivity(introIntent);
				} else {
					// app이 디바이스에서 보여지고 있지 않으면 상태표시줄에
					// notification
					generateNotification(this, json.getString("pushId"), json.getString("rcvSeq"));
				}

			} catch (JSONException e) {
				// A malformed payload, or one missing platform, appType, pushId or rcvSeq, ends
				// here, and nothing more is shown for it.
				e.printStackTrace();
			}
		}
	}

	/**
	 * GCM errors are ignored.
	 */
	@Override
	protected void onError(Context context, String errorId) {
	}
}
