package kr.co.obsavan.mobilecall.launch;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import kr.co.obsavan.mobilecall.TestSupport;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** Helpers of the launch and account tests: the screens' views, their dialogs, and the stand-in server. */
class LaunchSupport {

	static String string(int resId) {
		return RuntimeEnvironment.getApplication().getString(resId);
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void click(DialogFragment dialog, int id) {
		dialog.getDialog().findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The dialog shown under this tag, once it shows. */
	static DialogFragment shown(FragmentActivity activity, String tag) {
		TestSupport.waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag(tag) instanceof DialogFragment
				&& ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag)).getDialog() != null);
		return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
	}

	/** Waits for the server's reply: the screen's progress dialog has gone. */
	static void settle(FragmentActivity activity) {
		TestSupport.waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("progress_dialog") == null);
	}

	static void toastSays(String text) {
		TestSupport.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** The next screen the activity starts, once it does. */
	static Intent next(Activity activity) {
		TestSupport.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		return shadowOf(activity).getNextStartedActivity();
	}

	/** Posts a form to the stand-in backend as the app does and returns the reply's body. */
	static JSONObject post(String path, String... form) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(StubServer.start() + path).openConnection();
		connection.setDoOutput(true);
		StringBuilder body = new StringBuilder();
		for (int i = 0; i < form.length; i += 2) {
			body.append(i == 0 ? "" : "&").append(form[i]).append('=').append(URLEncoder.encode(form[i + 1], "UTF-8"));
		}
		connection.getOutputStream().write(body.toString().getBytes("UTF-8"));
		try (InputStream in = connection.getInputStream()) {
			return new JSONObject(new String(in.readAllBytes(), "UTF-8")).getJSONObject("responseObject").getJSONObject("body");
		}
	}
}
