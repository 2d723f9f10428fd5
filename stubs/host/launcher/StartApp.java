package launcher;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import stubserver.StubServer;

/**
 * The start (README), not a test: runs the app in Robolectric, its host here, as a launcher does. It starts the
 * stand-in server on localhost, which points the app's settings at it, launches the activity the manifest names
 * for the launcher, and follows the screens each one opens to the first that waits for the user, printing each
 * screen's name and saving a picture of it (with any dialog it shows) under target/screens/. It does the host's
 * part and no more.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	/** How long a screen may stay without opening another before it counts as waiting for the user. */
	private static final long QUIET_MS = 6000;

	@Test
	public void start() throws Exception {
		System.out.println("stand-in server: " + StubServer.start());
		Context app = RuntimeEnvironment.getApplication();
		File dir = new File("target/screens");
		dir.mkdirs();
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		for (int n = 1; intent != null; n++) {
			ResolveInfo found = app.getPackageManager().resolveActivity(intent, 0);
			if (found == null) {
				System.out.println(n + ". " + intent + ": no screen of the app takes it");
				return;
			}
			String name = found.activityInfo.name;
			Class<? extends Activity> screen;
			try {
				screen = Class.forName(name).asSubclass(Activity.class);
			} catch (ClassNotFoundException e) {
				System.out.println(n + ". " + name + ": not in the build");
				return;
			}
			Activity activity = Robolectric.buildActivity(screen, intent.setClassName(app, name)).setup().get();
			Intent next = null;
			for (long end = System.currentTimeMillis() + QUIET_MS; next == null && System.currentTimeMillis() < end
					&& !activity.isFinishing(); Thread.sleep(25)) {
				shadowOf(Looper.getMainLooper()).idle();
				next = shadowOf(activity).getNextStartedActivity();
			}
			if (next == null) { // a screen may start the next and close from another thread after the last look
				next = shadowOf(activity).getNextStartedActivity();
			}
			File picture = new File(dir, n + "-" + screen.getSimpleName() + ".png");
			save(activity, picture);
			System.out.println(n + ". " + name + (next != null ? "" : activity.isFinishing() ? ": closed" : ": waits for the user")
					+ " (" + picture + ")");
			intent = next;
		}
	}

	/** The screen's window with the dialogs it shows drawn over it, centred. */
	private static void save(Activity activity, File file) throws Exception {
		View window = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		window.draw(canvas);
		if (activity instanceof FragmentActivity) {
			for (Fragment fragment : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
				Dialog dialog = fragment instanceof DialogFragment ? ((DialogFragment) fragment).getDialog() : null;
				if (dialog != null && dialog.isShowing()) {
					View view = dialog.getWindow().getDecorView();
					canvas.save();
					canvas.translate((bitmap.getWidth() - view.getWidth()) / 2f, (bitmap.getHeight() - view.getHeight()) / 2f);
					view.draw(canvas);
					canvas.restore();
				}
			}
		}
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
