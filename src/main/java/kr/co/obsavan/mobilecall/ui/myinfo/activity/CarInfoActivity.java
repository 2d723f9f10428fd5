/*
 * Shows the taxi and driver tied to a call. onCreate reads a TaxiInfo, a DriverInfo and a licence
 * number from the intent extras, fills the text views, and loads the driver's profile photo
 * through Universal Image Loader. If loading fails, the photo falls back to a placeholder
 * drawable. The image view is sized to the placeholder bitmap, so the photo and the fallback fill
 * the same box. A click on the call-base button dials the base's number, formatted with the
 * country table that onCreate loads, or shows a toast when the number is incomplete.
 */
package kr.co.obsavan.mobilecall.ui.myinfo.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.HashMap;

import kr.co.obsavan.mobilecall.CActivity;
import kr.co.obsavan.mobilecall.R;
import kr.co.obsavan.mobilecall.dto.Country;
import kr.co.obsavan.mobilecall.dto.DriverInfo;
import kr.co.obsavan.mobilecall.dto.TaxiInfo;
import kr.co.obsavan.mobilecall.util.ImToast;
import kr.co.obsavan.mobilecall.util.Logging;
import kr.co.obsavan.mobilecall.util.Util;

public class CarInfoActivity extends CActivity implements View.OnClickListener {
	
	private TextView tvDriverName;
	private TextView tvCarNumber;
	private TextView tvCarType;
	private TextView tvCarColor;
	private ImageView ivDriver;
	
	private TextView tvBaseName;
	private TextView tvLlicenseNum;
	
	private TaxiInfo mTaxiInfo;
	private DriverInfo mDriverInfo;
	private String mLlicenseNum;
	/**
	 * Static, and reloaded on every onCreate; startCall passes it to the phone-number formatter.
	 */
	private static HashMap<String, Country> mCountries;

	/**
	 * Pixel size of the placeholder bitmap, later used as the exact width and height of the
	 * profile image view.
	 */
	private int mImageWidth;
	private int mImageHeight;
	
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.car_info_activity);
		
		((TextView)findViewById(R.id.tv_title)).setText(R.string.car_info);
		((ImageButton)findViewById(R.id.btn_left)).setOnClickListener(this);
		
		mCountries = Util.getCountryCode(getApplicationContext());
		
		ivDriver = (ImageView)findViewById(R.id.iv_car_info);
		imageLoader = ImageLoader.getInstance();
		// Caches downloads on disk, scales them exactly to the target view, and decodes with
		// RGB_565 at 2 bytes per pixel instead of 4. Each image fades in over 300 ms.
		options = new DisplayImageOptions.Builder()
		.cacheOnDisc(true)
		.imageScaleType(ImageScaleType.EXACTLY)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.displayer(new FadeInBitmapDisplayer(300))
		.build();
		
		// The placeholder's bitmap supplies the image box size; the cast requires this resource to
		// be a bitmap drawable.
		BitmapDrawable bd = (BitmapDrawable) getResources().getDrawable(R.drawable.bg_proiinfo_d);
		mImageHeight = 	bd.getBitmap().getHeight();
		mImageWidth = bd.getBitmap().getWidth();
		
		// Order matters: initIntent fills the data fields, initLayout looks up the views, and
		// drawData needs both.
		initIntent();
		initLayout();
		drawData();
	}
	
	private void initIntent() {
		Bundle bundle = getIntent().getExtras();
		// With no extras the fields stay null, and drawData then leaves the screen at its layout
		// defaults.
		if(bundle != null) {
			mTaxiInfo = bundle.getParcelable("taxiInfo");
			mDriverInfo = bundle.getParcelable("driverInfo");
			mLlicenseNum = bundle.getString("licenseNo");
		}		
	}
	
	private void initLayout() {
		tvDriverName = (TextView)findViewById(R.id.tv_car_info_driver_name);
		tvCarNumber = (TextView)findViewById(R.id.tv_car_number);
		tvCarType = (TextView)findViewById(R.id.tv_vehicle_type);
		tvCarColor = (TextView)findViewById(R.id.tv_color);
		
		tvBaseName = (TextView)findViewById(R.id.tv_center_name);
		tvLlicenseNum = (TextView)findViewById(R.id.tv_license_number);
	}
	
	private void drawData() {
		// Both objects are required; if either is missing, no field is filled and no image is
		// requested.
		if(mTaxiInfo != null && mDriverInfo != null) {
			tvDriverName.setText(mDriverInfo.getDriverLastName() + " " + mDriverInfo.getDriverFirstName());
			tvCarNumber.setText(mTaxiInfo.getTaxiPlateNo());
			tvCarType.setText(mTaxiInfo.getTaxiModelName());
			tvCarColor.setText(mTaxiInfo.getTaxiColor());
			
			tvBaseName.setText(mTaxiInfo.getBaseName());
			tvLlicenseNum.setText(mLlicenseNum);
			
			// The view is resized and a load started only when a URL exists; otherwise the image
			// view keeps what the layout gives it.
			if(!TextUtils.isEmpty(mDriverInfo.getDriverProfileImgUrl())) {
				FrameLayout.LayoutParams layout = new  FrameLayout.LayoutParams(mImageWidth, mImageHeight);
				layout.gravity = Gravity.CENTER_HORIZONTAL |Gravity.CENTER_VERTICAL;
				ivDriver.setLayoutParams(layout);
				
				imageLoader.displayImage(mDriverInfo.getDriverProfileImgUrl(), ivDriver, options, simpleImageLoadingListener);
			}
	
		}
	}
	
	/**
	 * Puts the placeholder back when a load fails or finishes without a bitmap, so the view never
	 * stays blank.
	 */
	private SimpleImageLoadingListener simpleImageLoadingListener =  new SimpleImageLoadingListener(){

		@Override
		public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
			String message = null;
			
			// Turns the failure type into a readable message for the log line below.
			switch (failReason.getType()) {
			case IO_ERROR:
				message = "Input/Output error";
				break;
			case DECODING_ERROR:
				message = "Image can't be decoded";
				break;
			case NETWORK_DENIED:
				message = "Downloads are denied";
				break;
			case OUT_OF_MEMORY:
				message = "Out Of Memory error";
				break;
			case UNKNOWN:
				message = "Unknown error";
				break;
			}
			
			Logging.i(message + "\n imageUri : " + imageUri);
			
			if(view instanceof ImageView) {	        	
				
				((ImageView) view).setImageResource(R.drawable.bg_proiinfo_d);
	        }
		}

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			// A completed load with no bitmap is handled the same way as a failure.
			if(loadedImage == null && view instanceof ImageView) {
				
				((ImageView) view).setImageResource(R.drawable.bg_proiinfo_d);
	      }
			
		}
		
	};


	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_car_info_call_base:
			if(mTaxiInfo != null) {
				// The base number is stored as a region code plus a local number, and startCall
				// needs both.
				startCall(mTaxiInfo.getBasePhoneNoRegion(), mTaxiInfo.getBasePhoneNo());
			}
			break;
		case R.id.btn_left:
			onBackPressed();
			break;
		default:
			break;
		}

	}
	
	/**
	 * Both parts must be non-empty before dialling. The formatted number goes into a tel: URI with
	 * ACTION_CALL, which places the call directly rather than opening the dialer; when a part is
	 * missing, a toast is shown instead.
	 */
	private void startCall(String countryCode, String number) {
		if(!TextUtils.isEmpty(countryCode) && !TextUtils.isEmpty(number)) {
			String callPhone = Util.getDisplayPhoneNumber(getApplicationContext(), mCountries, countryCode, number, false);
			Intent dialIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + callPhone));
			startActivity(dialIntent);
		} else {
			ImToast.showToast(getApplicationContext(), R.string.dont_have_phone_number);
		}
	}

}
