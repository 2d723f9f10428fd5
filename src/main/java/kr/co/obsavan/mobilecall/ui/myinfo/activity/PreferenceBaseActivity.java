/*
 * Lets the user search bases by name, load results a page at a time as the list scrolls, and
 * confirm one row to save it as the member's preferred base. A search from the keyboard or the
 * search button resets the page to 1 and calls getBases, which posts the name with page and count
 * to the server through AQuery. apiCallback appends the returned rows to the list the adapter
 * wraps and records the server's total. The scroll listener asks for the next page while more rows
 * exist, using the footer spinner's visibility as the "request pending" flag. Tapping a row stores
 * it, asks for confirmation, and setBase/setBaseApiCallback persist its code and name before the
 * activity closes.
 */
package kr.co.obsavan.mobilecall.ui.myinfo.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kr.co.obsavan.mobilecall.CActivity;
import kr.co.obsavan.mobilecall.R;
import kr.co.obsavan.mobilecall.prefs.LoginPreferences;
import kr.co.obsavan.mobilecall.util.ApiUrl;
import kr.co.obsavan.mobilecall.util.Global;
import kr.co.obsavan.mobilecall.util.ImToast;
import kr.co.obsavan.mobilecall.util.Logging;

import org.json.JSONArray;
import org.json.JSONObject;

public class PreferenceBaseActivity extends CActivity implements View.OnClickListener{
	private ListView lvBases;
	private ProgressBar pbMore;
	private EditText etSearch;
	
	private AQuery mAQuery;
	private ArrayAdapter<PreferenceBase> mAdapter;
	/**
	 * The adapter wraps this same list, so getBases clears it, apiCallback appends to it, and
	 * notifyDataSetChanged redraws from it.
	 */
	private List<PreferenceBase> mList = new ArrayList<PreferenceBase>();
	private LoginPreferences mLoginPrefs;
	/**
	 * Null until a row is tapped; setBase and setBaseApiCallback both read it, so they rely on the
	 * item click having set it first.
	 */
	private PreferenceBase mCurrentBase = null;

	
	/**
	 * Server-reported total from listInfo.totCnt; onScroll requests more only while this exceeds
	 * the adapter's row count, and a new search resets it to 0.
	 */
	private int mTotalCount = 0;
	/**
	 * One-based page sent as reqPage; onScroll raises it before a request and apiCallback lowers
	 * it again if that page fails.
	 */
	private int mCurrentPage = 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.preference_base_activity);
		
		((TextView)findViewById(R.id.tv_title)).setText(R.string.add_preference_base);
		((ImageButton)findViewById(R.id.btn_left)).setOnClickListener(this);
		
		etSearch = (EditText)findViewById(R.id.et_pre_base);
		etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only the IME search action starts a search; returning false for other actions
				// leaves their default handling in place.
				if(actionId == EditorInfo.IME_ACTION_SEARCH){
					hideSoftKeyboard(etSearch);
					mCurrentPage = 1;
					getBases();
					return true;
				}
				return false;
			}
		});
		
		pbMore = (ProgressBar)findViewById(R.id.pb_more_list);
		// A hidden spinner also means no next-page request is in flight, which onScroll checks
		// before paging.
		pbMore.setVisibility(View.GONE);
		mAdapter = new PreferenceBaseAdapter(this, mList);
		
		lvBases = (ListView)findViewById(R.id.lv_pre_base);
		lvBases.setAdapter(mAdapter);
		lvBases.setOnItemClickListener(onListitemClickListener);
		lvBases.setOnScrollListener(onListScrollListener);
		
		// AQuery delivers replies to this activity by calling the callback method named in each
		// ajax call.
		mAQuery = new AQuery(this);
		mLoginPrefs = new LoginPreferences(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.btn_pre_base_search:
			hideSoftKeyboard(etSearch);
			mCurrentPage = 1;
			getBases();
			break;
		case R.id.btn_left:
			onBackPressed();
			break;
		default:
			break;
		}
		
	}
	
	private void getBases() {
		
		// Shown for every page request, including scroll paging; apiCallback closes it on every
		// path.
		showProgressDialog();
		
		// A new search empties the list before the request goes out, so old rows disappear even if
		// the request then fails. Its total is unknown until the reply, so no next page is asked for
		// while this one is pending.
		if(mCurrentPage == 1) {
			mList.clear();
			mTotalCount = 0;
			mAdapter.notifyDataSetChanged();
		}
		
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("baseName", etSearch.getText().toString());
        params.put("reqPage", mCurrentPage);
        // With 30 rows per page and a totCnt of 75, page 2 leaves the adapter at 60 < 75 so one
        // more page is requested, and after page 3 it holds 75 and paging stops.
        params.put("reqCnt", 30);
        
        Logging.i(ApiUrl.API_SEARCH_BASE);
        
        // The reply goes to apiCallback looked up by name, so renaming that method or changing its
        // (url, json, status) parameters breaks the search.
        mAQuery.ajax(ApiUrl.API_SEARCH_BASE, params, JSONObject.class, this, "apiCallback");
	}

	/**
	 * A null body or a status other than 200 only dismisses the progress dialog. A missing key
	 * throws, is logged, and leaves any rows already parsed in the list. A next page that fails
	 * before its rows are in is stepped back, so the next scroll asks for it again.
	 */
	public void apiCallback(String url, JSONObject json, AjaxStatus status){
		// Closed first so the dialog goes away on every path, including null bodies and parse
		// exceptions.
		closeProgressDialog();
		// Set only after rows were parsed and the adapter refreshed; it decides whether a failed
		// next page is stepped back below.
		boolean loaded = false;
		
		if (json != null){
        	try {
        		if(200 == status.getCode()){
        			Logging.i(">>>status url:" + url);
        			Logging.i(json.toString());
        			
        			JSONObject resObj = json.getJSONObject("responseObject");
        			JSONObject jHeader = resObj.getJSONObject("header");
        			String resCode = jHeader.getString("code");
        			
        			if(Global.ApiStatus.STATUS_SUCCESS.equals(resCode)){
        				JSONObject jBody = resObj.getJSONObject("body");
        				JSONArray arrBases = jBody.getJSONArray("baseList");
        				int arrCount = arrBases.length();
        				JSONObject jBase;
        				for(int i = 0; i < arrCount; i++){
        					jBase = arrBases.getJSONObject(i);
        					
        					PreferenceBase newbase = new PreferenceBase(jBase.getString("baseCd"),
        							jBase.getString("baseName"),
        							jBase.getString("nationalName"));
        					
        					// Rows of each later page are appended after those already shown, so
        					// the list grows page by page.
        					mList.add(newbase);
        				}
        				mAdapter.notifyDataSetChanged();
        				
        				// Hiding the spinner re-enables onScroll paging once this page's rows are
        				// in.
        				pbMore.setVisibility(View.GONE);
        				loaded = true;
            			
            			// Read after the rows are added; if listInfo or totCnt is missing, the
            			// rows stay but mTotalCount keeps its old value, which after a new search
            			// is 0, so no further page is requested.
            			jBody = jBody.getJSONObject("listInfo");
            			mTotalCount = jBody.getInt("totCnt");
        			}else{
        				Logging.i(resCode);
        				ImToast.showToastForNetwork(getApplicationContext(), jHeader.getString("message"));
        			}
        		}
        	}catch(Exception e){
        		Logging.e(e.toString());
        	}
        }
		// Page 1 is never stepped back; hiding the spinner here also covers null, non-200 and
		// error-code replies that skipped the success branch.
		if(!loaded && mCurrentPage > 1) {
			mCurrentPage--;
			pbMore.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Sends the access token, member number and the tapped base's code; the caller has already
	 * shown the progress dialog that setBaseApiCallback closes.
	 */
	private void setBase(){
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("accessToken", mLoginPrefs.getAccessToken());
        params.put("memberNo", mLoginPrefs.getMemberNo());
        params.put("baseCd", mCurrentBase.baseCd);
		
		Logging.i(ApiUrl.API_SET_BASE);
        
        mAQuery.ajax(ApiUrl.API_SET_BASE, params, JSONObject.class, this, "setBaseApiCallback");
	}
	
	/**
	 * On a success code the chosen code and name are saved locally and the screen closes; on an
	 * error code the server message is shown and the user can pick again.
	 */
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
        				mLoginPrefs.setBaseCode(mCurrentBase.baseCd);
        				mLoginPrefs.setBaseName(mCurrentBase.baseName);
        				
        				ImToast.showToast(getApplicationContext(), R.string.save_completed);
        				finish();
        				
        			}else{
        				ImToast.showToastForNetwork(getApplicationContext(), jHeader.getString("message"));
        			}
        		}
        	}catch(Exception e){
        		Logging.e(e.toString());
        	}
        }
	}
	
	/**
	 * Hides the keyboard for the window holding the given view; when no input manager is returned
	 * nothing is done.
	 */
	private void hideSoftKeyboard(View View){
		InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
		if(imm != null)
			imm.hideSoftInputFromWindow(View.getWindowToken(), 0);
	}
	
	private AbsListView.OnScrollListener onListScrollListener = new AbsListView.OnScrollListener() {
		
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			
		}
		
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			
			Logging.i(firstVisibleItem + " " + visibleItemCount + " " + totalItemCount);
			
			// Pages only when no request is pending, the last row is visible and the server has
			// more rows. For example, with 30 rows loaded, rows 20–29 visible and a total of 75,
			// 20 + 10 = 30 equals the item count and 75 > 30, so page 2 is requested. An empty
			// list before any reply gives 0 + 0 == 0 but a total of 0, so it requests nothing.
			if(pbMore.getVisibility() == View.GONE 
					&& (firstVisibleItem + visibleItemCount == totalItemCount) 
					&& mTotalCount > mAdapter.getCount()){
				
				// Shown before the request so the many onScroll calls that follow don't ask for
				// the same page again.
				pbMore.setVisibility(View.VISIBLE);
				
				mCurrentPage++;
				
				getBases();
			}
		}
	};
	
	public AdapterView.OnItemClickListener onListitemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The position indexes mList directly because the adapter is built on that list.
			mCurrentBase = mList.get(position);
			
			Bundle dialogData = new Bundle();
			dialogData.putString("TITLE", getString(R.string.change_preference_base));
			dialogData.putString("MESSAGE", getString(R.string.confirm_preference_base_msg, mCurrentBase.baseName));
			dialogData.putString("POSITIVE_BUTTON", getString(R.string.confirm));
			dialogData.putString("NEGATIVE_BUTTON", getString(R.string.cancel));
			// Only the positive button sends the change; any other button leaves the saved base
			// untouched.
			showAlertDialog(dialogData, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					switch (which) {
					case DialogInterface.BUTTON_POSITIVE:
						
						showProgressDialog();
						/**
						 * 새로 설정한 기초지자체코드로 변경
						 */
						setBase();
						
						break;
					}
				}
			});
			
		}
	};
	
	/**
	 * Draws each base as one text line "nationalName : baseName" in the layout's text1 view; the
	 * resource id passed to super is 0 because getView inflates its own layout.
	 */
	private class PreferenceBaseAdapter extends ArrayAdapter<PreferenceBase>{
		private final LayoutInflater inflater;
		
		public PreferenceBaseAdapter(Context context, List<PreferenceBase> objects) {
			super(context, 0, 0, objects);
			inflater = LayoutInflater.from(context);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			ViewHolder holder = null;
			// The holder kept in the row's tag caches the text view, so recycled rows skip
			// findViewById.
			if(convertView == null){
				convertView = inflater.inflate(R.layout.list_item_single_line, null);
				holder = new ViewHolder(convertView);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder)convertView.getTag(); 
			}
			
			convertView.setFocusable(false);
			
			final PreferenceBase item = getItem(position);
			
			holder.tvText.setText(item.nationalName + " : " + item.baseName);
			
			return convertView;
		}
		
		class ViewHolder{
			TextView tvText;
			
			ViewHolder(View convertView){
				tvText = (TextView)convertView.findViewById(android.R.id.text1);
			}
		}
	}
	
	/**
	 * One entry of the server's baseList: baseCd is sent and saved, baseName is shown in the
	 * confirm dialog and saved, nationalName is only displayed.
	 */
	public static class PreferenceBase{
		public String baseCd;
		public String baseName;
		public String nationalName;
		
		public PreferenceBase(String code, String base, String nationName){
			baseCd = code;
			baseName = base;
			nationalName = nationName;
		}
	}
}
