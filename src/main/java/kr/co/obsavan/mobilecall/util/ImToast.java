/*
 * Shows toasts from any thread: each public overload picks a message, from a string or a string
 * resource, and a short or long duration, then passes them to a private method that posts the
 * toast to the main thread. The network variant substitutes a fixed resource message when the
 * given text counts as empty.
 */
package kr.co.obsavan.mobilecall.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.Toast;

import kr.co.obsavan.mobilecall.R;

public class ImToast {
	/**
	 * Bound to the main looper at class load, so posted runnables run on the UI thread whatever
	 * thread calls.
	 */
	private static Handler sHandler = new Handler(Looper.getMainLooper());
	public static void showDebugToast(Context con, String msg){
	}
	
	private static void showToast(final Context context, final String message, final int duration){
		if (sHandler != null) {
			sHandler.post(new Runnable() {
				@Override
				public void run() {
					Toast toast = Toast.makeText(context, message, duration);
					((LinearLayout)toast.getView()).setHorizontalGravity(Gravity.CENTER_HORIZONTAL);
					toast.show();
				}
			});
			
		}
	}
	/**
	 * toast짧게.
	 */
	public static void showToast(Context con, String msg){
		showToast(con, msg, Toast.LENGTH_SHORT);
	}
	/**
	 * toast짧게.
	 */
	public static void showToast(Context con, int resId){
		// Resource text is resolved on the caller's thread, before the toast is posted.
		showToast(con, con.getString(resId), Toast.LENGTH_SHORT);
	}
	/**
	 *toast 길게.
	 */
	public static void showToastLong(Context con, String msg){
		showToast(con, msg, Toast.LENGTH_LONG);
	}
	/**
	 *toast 길게.
	 */
	public static void showToastLong(Context con, int resId){
		showToast(con, con.getString(resId), Toast.LENGTH_LONG);
	}
	
	/**
	 * 네트워크 에러메시지 보이는 토스트. 메세지가 없는 경우 기본메시지로 출력.
	 * @param msg 에러 메시지.
	 */
	public static void showToastForNetwork(Context con, String msg){
		if (Util.checkedEmptyString(msg)) {
			showToast(con, con.getString(R.string.network_error_msg));
		}
		else{
			showToast(con, msg);
		}
	}
	
}
