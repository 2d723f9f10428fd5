/*
 * Settings screen that routes taps on its rows to profile, favorites, the safe-return number
 * screen, the preferred-base screen and withdrawal. The preferred-base row checks the saved base
 * name: with one, a dialog offers to change it (opening PreferenceBaseActivity) or delete it
 * (deleteBase). Without one, it opens the selection screen directly. The withdraw row calls
 * logout, whose callback, on success, empties the login, safe-number and notice preferences and
 * closes the screen. Server replies reach logoutApiCallback and setBaseApiCallback through AQuery
 * by method name.
 */
package kr.co.obsavan.mobilecall.ui.myinfo.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;

import java.util.HashMap;
import java.util.Map;

import kr.co.obsavan.mobilecall.CActivity;
import kr.co.obsavan.mobilecall.R;
import kr.co.obsavan.mobilecall.prefs.LoginPreferences;
import kr.co.obsavan.mobilecall.prefs.NoticePreferences;
import kr.co.obsavan.mobilecall.prefs.SaftyNumPreferences;
import kr.co.obsavan.mobilecall.util.ApiUrl;
import kr.co.obsavan.mobilecall.util.Global;
import kr.co.obsavan.mobilecall.util.ImToast;
import kr.co.obsavan.mobilecall.util.Logging;

import org.json.JSONObject;

public class SettingsActivity extends CActivity implements View.OnClickListener{
	
	private AQuery mAQuery;
	
	private LoginPreferences mLoginPrefs;
	private SaftyNumPreferences mSaftyNumPrefs;
	private NoticePreferences mNoticePrefs;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.settings_activity);
		
		((TextView)findViewById(R.id.tv_title)).setText(R.string.settings);
		((ImageButton)findViewById(R.id.btn_left)).setOnClickListener(this);
		
		// The three preference objects are created once here, read when rows are tapped, and
		// written by the two callbacks.
		mAQuery = new AQuery(this);
		mLoginPrefs = new LoginPreferences(this);
		mSaftyNumPrefs = new SaftyNumPreferences(this);
		mNoticePrefs = new NoticePreferences(this);
	}
	
	@Override
	protected void onDestroy() {
		Logging.i();
		super.onDestroy();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_left:
			onBackPressed();
			break;
		case R.id.tv_settings_change_profile:
			startActivity(new Intent(Global.Action.ACTION_CHANGE_PROFILE));
			break;
		case R.id.tv_settings_favorite:
			startActivity(new Intent(Global.Action.ACTION_FAVORITE));
			break;
		case R.id.tv_settings_safe_return:
			startActivity(new Intent(getApplicationContext(), SafeNumberActivity.class));
			break;
		case R.id.tv_settings_favorite_base:
			String baseName = mLoginPrefs.getBaseName();
			
			// An empty name means no preferred base; the delete and logout callbacks both store
			// "", so after either one this branch skips the dialog.
			if(baseName.length() > 0){
				Bundle dialogData = new Bundle();
				dialogData.putString("TITLE", getString(R.string.change_preference_base));
				dialogData.putString("MESSAGE", getString(R.string.change_preference_base_msg, baseName));
				dialogData.putString("POSITIVE_BUTTON", getString(R.string.change));
				// The negative button, labeled delete, clears the base through deleteBase rather
				// than just dismissing.
				dialogData.putString("NEGATIVE_BUTTON", getString(R.string.delete));
				showAlertDialog(dialogData, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case DialogInterface.BUTTON_POSITIVE:
							startActivity(new Intent(getApplicationContext(), PreferenceBaseActivity.class));
							break;
						case DialogInterface.BUTTON_NEGATIVE:
							deleteBase();
							break;
						}
					}
				});
				
			}else{
				startActivity(new Intent(getApplicationContext(), PreferenceBaseActivity.class));
			}
			break;
		case R.id.tv_settings_withdraw:
			logout();
			break;
		}
	}
	
	private void logout() {
		// Closed again in logoutApiCallback, which AQuery calls by the name passed below.
		showProgressDialog();
		
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("memberNo", mLoginPrefs.getMemberNo());
        params.put("accessToken", mLoginPrefs.getAccessToken());
        
        Logging.i(ApiUrl.API_LOGOUT);
        mAQuery.ajax(ApiUrl.API_LOGOUT, params, JSONObject.class, this, "logoutApiCallback");
	}
	
	public void logoutApiCallback(String url, JSONObject json, AjaxStatus status){
		closeProgressDialog();
		
		try {
			// A null body and a non-200 status both take the else branch, which asks the user to
			// retry and closes the screen.
			if (json != null && 200 == status.getCode()){
				
				Logging.i(">>>status url:" + url);
				Logging.i(json.toString());
        			
				JSONObject resObj = json.getJSONObject("responseObject");
				JSONObject jHeader = resObj.getJSONObject("header");
					
				String resCode = jHeader.getString("code");
				if(Global.ApiStatus.STATUS_SUCCESS.equals(resCode)){
					// Empties the stored id, password, token and member number so no login data is
					// left after a successful reply.
					mLoginPrefs.setId("");
					mLoginPrefs.setPassword("");
					mLoginPrefs.setAccessToken("");
					mLoginPrefs.setMemnerNo("");
					
					mLoginPrefs.setBaseCode("");
					mLoginPrefs.setBaseName("");
					
					/**
					 * 회원 탈퇴 시 푸시키 등록 정보 삭제
					 */
					mLoginPrefs.setIsRegiPushKey(false);
					
					/**
					 * 회원 탈퇴 시 안심귀환정보 삭제
					 */
					mSaftyNumPrefs.setSaftyNumInfo("", "");
					
					/**
					 * 회원 탈퇴 시 수신정보 삭제
					 */
					mNoticePrefs.setNoticeInfo(0, 0L, false);
					
					/**
					 * 회원탈퇴 완료 메시지 출력
					 */
					ImToast.showToast(getApplicationContext(), R.string.logout_successful);
					
					// The screen closes only on success or a transport failure; a server error
					// code keeps it open with the server's message.
					finish();
				}else{
					ImToast.showToast(getApplicationContext(), jHeader.getString("message"));
				}
			} else {
				Logging.i(status.getCode());
				ImToast.showToast(getApplicationContext(), R.string.plz_retry);
				finish();
			}
		}catch(Exception e){
			// A missing key is only logged; the dialog is already closed and the screen stays
			// open.
			Logging.e(e.toString());
		}
	}
	
	/**
	 * 즐겨찾기 기초지자체 삭제
	 */
	private void deleteBase(){
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("accessToken", mLoginPrefs.getAccessToken());
        params.put("memberNo", mLoginPrefs.getMemberNo());
        // Sends base code "0" to the same endpoint PreferenceBaseActivity uses to choose a base.
        params.put("baseCd", "0");
		
		Logging.i(ApiUrl.API_SET_BASE);
        
        // The reply goes to this activity's setBaseApiCallback, which clears the local base
        // instead of saving one.
        mAQuery.ajax(ApiUrl.API_SET_BASE, params, JSONObject.class, this, "setBaseApiCallback");
	}
	
	public void setBaseApiCallback(String url, JSONObject json, AjaxStatus status){
		closeProgressDialog();
		
		if (json != null){
        	try {
        		if(200 == status.getCode()){
        			Logging.i(">>>status url:" + url);
        			Logging.i(json.toString());
        			
        			JSONObject resObj = json.getJSONObject("responseObject");
        			JSONObject jHeader = resObj.getJSONObject("header");
        			String resCode = jHeader.getString("code");
        			
        			if(Global.ApiStatus.STATUS_SUCCESS.equals(resCode)){
        				// Clearing the code and name makes the next tap on the preferred-base row
        				// open the selection screen without the change/delete dialog.
        				mLoginPrefs.setBaseCode("");
        				mLoginPrefs.setBaseName("");
        				
        				ImToast.showToast(getApplicationContext(), R.string.delete_completed);
        				
        			}else{
        				ImToast.showToastForNetwork(getApplicationContext(), jHeader.getString("message"));
        			}
        		}
        	}catch(Exception e){
        		Logging.e(e.toString());
        	}
        }
	}
}
