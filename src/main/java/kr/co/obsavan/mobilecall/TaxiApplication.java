/*
 * Keeps the running Application in a static field during onCreate and sets up the shared image
 * loader with its default configuration, so screens can load images once the app has started.
 */
package kr.co.obsavan.mobilecall;

import android.app.Application;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * 앱 클래스. 이미지 로더를 초기화한다.
 */
public class TaxiApplication extends Application {

	/**
	 * Null until onCreate runs, so getApplication returns null if called before the app is
	 * created.
	 */
	private static TaxiApplication sApplication;

	public static TaxiApplication getApplication() {
		return sApplication;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		sApplication = this;
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
	}
}
