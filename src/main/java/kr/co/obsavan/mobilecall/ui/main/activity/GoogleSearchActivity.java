/*
 * Searches places by free text through the Google Places text search endpoint and hands the chosen
 * place back to the activity that launched this one. onCreate wires the views, then initIntnet
 * starts a search at once if the launching intent carries a non-empty "searchKey". getTextSearch
 * resets the list and paging state and sends an AQuery request whose JSON arrives in
 * addListCallback. Scrolling to the end of the list uses mNextPageToken and mIsMoreLoading to
 * fetch further pages through getMoreList and getMoreListCallback, which append to the same mList
 * that backs the adapter. Tapping a row returns its name, address, coordinates and reference with
 * RESULT_OK and finishes.
 */
package kr.co.obsavan.mobilecall.ui.main.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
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
import com.google.gson.Gson;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import kr.co.obsavan.mobilecall.CActivity;
import kr.co.obsavan.mobilecall.R;
import kr.co.obsavan.mobilecall.dto.PlaceResult;
import kr.co.obsavan.mobilecall.util.Global;
import kr.co.obsavan.mobilecall.util.Logging;

import org.json.JSONObject;

public class GoogleSearchActivity extends CActivity implements View.OnClickListener {
	private GoogleSearchAdapter mAdapter;
	/**
	 * The adapter wraps this exact list object, so the callbacks add to it and call
	 * notifyDataSetChanged instead of replacing it.
	 */
	private ArrayList<PlaceResult.Place> mList = new ArrayList<PlaceResult.Place>();

	private EditText etSearch;
	private ListView listView;
	private ProgressBar moreLoading;
	private AQuery mAQuery;
	/**
	 * An empty token means there is no further page; the scroll listener loads more only when it
	 * is non-empty.
	 */
	private String mNextPageToken = "";
	private String mSearchText = "";
	private boolean mIsMoreLoading = false; // 다음 페이지를 불러오는 중인지 여부

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.google_search_activity);
		((TextView) findViewById(R.id.tv_title)).setText(R.string.address_search);
		((ImageButton) findViewById(R.id.btn_left)).setOnClickListener(this);
		mAdapter = new GoogleSearchAdapter(getApplicationContext(), mList);
		listView = (ListView) findViewById(R.id.lv_google_search);
		listView.setVisibility(View.VISIBLE);
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(onListitemClickListener);
		listView.setOnScrollListener(onListScrollListener);

		etSearch = (EditText) findViewById(R.id.et_google_search);
		etSearch.setOnEditorActionListener(new EditText.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

				boolean handled = false;
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					getTextSearch();
					handled = true;
				}
				return handled;
			}
		});

		moreLoading = (ProgressBar) findViewById(R.id.pb_google_search);

		mAQuery = new AQuery(this);

		// Runs last because it may call getTextSearch, which needs etSearch, mAdapter and mAQuery
		// to be assigned already.
		initIntnet();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Reached only when a view with this id has this activity as its click listener; onCreate
		// registers only btn_left.
		case R.id.btn_google_search:
			getTextSearch();
			break;
		case R.id.btn_left:
			onBackPressed();
			break;
		default:
			break;
		}

	}

	private void initIntnet() {
		Intent intent = getIntent();
		// An absent or empty searchKey leaves the field blank and starts no search.
		mSearchText = intent.getExtras().getString("searchKey");
		if (!TextUtils.isEmpty(mSearchText)) {
			etSearch.setText(mSearchText);
			etSearch.setSelection(mSearchText.length());
			getTextSearch();
		}
	}

	/**
	 * 장소 검색 목록을 취득 한다.
	 */
	private void getTextSearch() {
		// Clearing the old results, token and loading flag first keeps pages of a previous query
		// from mixing with the new one.
		mList.clear();
		mNextPageToken = "";
		mIsMoreLoading = false;
		mAdapter.notifyDataSetChanged();
		hideSoftKeyboard(etSearch);
		StringBuffer url = new StringBuffer();
		url.append(Global.getGoogleApiUrl() + "/maps/api/place/textsearch/json?query=");
		// Uri.encode percent-encodes the typed text, so spaces and Korean characters survive in
		// the query string.
		url.append(Uri.encode(etSearch.getText().toString()));

		String locale = Locale.getDefault().getLanguage(); // 한국에서는 "ko" 일본에서는 "ja"가 나옴.

		url.append("&sensor=true" + "&language=" + locale + "&key=" + Global.getGoogleMapKey());
		String requestUrl = url.toString();
		// AQuery calls the method named "addListCallback" on this activity by name, so it must
		// stay public with this exact signature.
		mAQuery.ajax(requestUrl, JSONObject.class, this, "addListCallback");
	}

	public void addListCallback(String url, JSONObject json, AjaxStatus status) {
		try {
			// A null body or any HTTP code other than 200 is dropped without a message, and the
			// list stays empty after the reset.
			if (json != null && status.getCode() == HttpURLConnection.HTTP_OK) {
				Logging.i(">>>status url:" + url);
				Logging.i(json.toString());
				Gson gson = new Gson();
				PlaceResult response = gson.fromJson(json.toString(), PlaceResult.class);
				if (response != null) {
					// Only the "OK" status adds rows; any other status, such as no results, leaves
					// the list empty.
					if (response.getStatus().equals("OK")) {
						PlaceResult.Place p;

						int total = response.getResults().size();

						for (int i = 0; i < total; ++i) {
							p = response.getResults().get(i);
							mList.add(p);
						}
						listView.setVisibility(View.VISIBLE);
						listView.setSelection(0); // 리스트 안의 좌표의 맨 첫번째 줄로 이동(스크롤 위치를 첫번째로)
						mAdapter.notifyDataSetChanged();

						// A missing or empty token is stored as "", which stops further paging.
						if (!TextUtils.isEmpty(response.getNext_page_token())) {
							mNextPageToken = response.getNext_page_token();
						} else {
							mNextPageToken = "";
						}
					}
				}
			}
		} catch (Exception e) {
			Logging.e(e.toString());
		}
	}

	/**
	 * 더 불러오기를 한다.
	 */
	private void getMoreList() {
		StringBuffer url = new StringBuffer();
		// A next-page request carries only the page token and the key; the token stands for the
		// earlier query, so no query or language is sent.
		url.append(Global.getGoogleApiUrl() + "/maps/api/place/textsearch/json?pagetoken=");
		url.append(mNextPageToken);
		url.append("&sensor=true" + "&key=" + Global.getGoogleMapKey());
		String requestUrl = url.toString();
		mAQuery.ajax(requestUrl, JSONObject.class, this, "getMoreListCallback");
	}

	public void getMoreListCallback(String url, JSONObject json, AjaxStatus status) {
		try {
			// Each non-exception branch below hides the progress bar and clears mIsMoreLoading, so
			// a later scroll to the end can try again.
			if (json != null && status.getCode() == HttpURLConnection.HTTP_OK) {
				Logging.i(">>>status url:" + url);
				Logging.i(json.toString());
				Gson gson = new Gson();
				PlaceResult response = gson.fromJson(json.toString(), PlaceResult.class);

				if (response != null) {
					if (response.getStatus().equals("OK")) {
						PlaceResult.Place p;

						int total = response.getResults().size();

						for (int i = 0; i < total; ++i) {
							p = response.getResults().get(i);
							mList.add(p);
						}
						mAdapter.notifyDataSetChanged();
						if (!TextUtils.isEmpty(response.getNext_page_token())) {
							mNextPageToken = response.getNext_page_token();
						} else {
							mNextPageToken = "";
						}
						// On success the token is updated before the flag is cleared, so the next
						// scroll reads the new token.
						moreLoading.setVisibility(View.GONE);
						mIsMoreLoading = false;
						return;
					} else {
						moreLoading.setVisibility(View.GONE);
						mIsMoreLoading = false;
					}
				} else {
					moreLoading.setVisibility(View.GONE);
					mIsMoreLoading = false;
				}
			} else {
				moreLoading.setVisibility(View.GONE);
				mIsMoreLoading = false;
			}
		} catch (Exception e) {
			Logging.e(e.toString());
		}
	}

	/**
	 * 리스트 스크롤 리스너
	 */
	private AbsListView.OnScrollListener onListScrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			// firstVisibleItem : lisview 에서 첫번재 보여지는 아이템 번호 (0부터 시작)
			// visibleItemCount : 한번에 보여지는 아이템 수
			// totalItmeCount : 아이템 총 갯수
			Logging.i(firstVisibleItem + " " + visibleItemCount + " " + totalItemCount);
			// The last row is visible when first plus visible equals total; for example, first 12
			// with 8 visible and 20 in total gives 12 + 8 = 20. An empty list gives 0 + 0 = 0 and
			// also matches, but then the token is empty.
			if (firstVisibleItem + visibleItemCount == totalItemCount) {
				if (!mIsMoreLoading) {
					if (!TextUtils.isEmpty(mNextPageToken)) {
						// Set before the request so the repeated onScroll calls while waiting
						// don't start duplicate page loads. getMoreListCallback and a new search
						// clear it.
						mIsMoreLoading = true;
						moreLoading.setVisibility(View.VISIBLE);
						getMoreList();
					}
				}
			}
		}
	};

	private AdapterView.OnItemClickListener onListitemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			int selectItem = position; // 선택한 아이템
			PlaceResult.Place p;
			// Position indexes mList directly, which matches because the adapter shows mList in
			// order with no header rows.
			p = mList.get(selectItem);
			// Reuses the launching intent, so its original extras, searchKey included, go back
			// together with the result fields.
			Intent returnIntnet = getIntent();
			returnIntnet.putExtra("title", p.getName());
			returnIntnet.putExtra("address", p.getFormatted_address());
			returnIntnet.putExtra("lat", p.getGeometry().getLocation().getLat());
			returnIntnet.putExtra("lng", p.getGeometry().getLocation().getLng());
			returnIntnet.putExtra("reference", p.getReference());

			setResult(RESULT_OK, returnIntnet);
			finish();
		}
	};

	private class GoogleSearchAdapter extends ArrayAdapter<PlaceResult.Place> {
		private final LayoutInflater inflater;

		public GoogleSearchAdapter(Context context, List<PlaceResult.Place> list) {
			// The resource ids are 0 because getView inflates its own two-line layout and never
			// uses ArrayAdapter's default view.
			super(context, 0, 0, list);

			inflater = LayoutInflater.from(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A recycled row already holds its ViewHolder in its tag; only new rows are inflated
			// and looked up.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.two_line_item_view, null);
				holder = new ViewHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Keeps the row from taking focus, so taps reach the list's item click listener.
			convertView.setFocusable(false);

			PlaceResult.Place item = getItem(position);

			holder.tvTitle.setText(item.getName());
			holder.tvBody.setText(item.getFormatted_address());

			return convertView;
		}

		/**
		 * Caches the two TextView lookups per row view, so each rebind skips findViewById.
		 */
		class ViewHolder {
			TextView tvTitle;
			TextView tvBody;

			ViewHolder(View parent) {
				tvTitle = (TextView) parent.findViewById(R.id.tv_two_line_title);
				tvBody = (TextView) parent.findViewById(R.id.tv_two_line_body);
			}
		}
	}

	/**
	 * 키보드 숨김
	 */
	private void hideSoftKeyboard(View view) {
		// Hides the keyboard through the window token of the given view; a null manager is
		// skipped.
		InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (inputMethodManager != null) {
			inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}
}
