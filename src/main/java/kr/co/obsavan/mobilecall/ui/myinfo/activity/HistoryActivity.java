/*
 * Shows the user's call history in two tabs, in-progress reservations and finished calls, loaded
 * page by page from the server. Each tab keeps its own growing list, current page and server
 * total. The callback that completes copies its tab's list into mViewList, which HistoryAdapter
 * draws. A page-1 request clears that tab's list and shows a progress dialog. Scrolling to the
 * bottom asks for the next page only while pbMore is GONE, so its visibility marks a request in
 * flight. AQuery calls the public callback methods back by name, so their names and parameter
 * lists must stay as they are.
 */
package kr.co.obsavan.mobilecall.ui.myinfo.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kr.co.obsavan.mobilecall.CActivity;
import kr.co.obsavan.mobilecall.R;
import kr.co.obsavan.mobilecall.dto.Order;
import kr.co.obsavan.mobilecall.prefs.LoginPreferences;
import kr.co.obsavan.mobilecall.util.ApiUrl;
import kr.co.obsavan.mobilecall.util.Global;
import kr.co.obsavan.mobilecall.util.ImToast;
import kr.co.obsavan.mobilecall.util.Logging;
import kr.co.obsavan.mobilecall.util.Util;

import org.json.JSONArray;
import org.json.JSONObject;

public class HistoryActivity extends CActivity implements View.OnClickListener {

	private static final int REQUEST_DETAIL = 0;
	private static final boolean IS_SHOW_RESERVATION = true;

	/**
	 * mViewList backs the adapter and is replaced wholesale by one tab's list on each successful
	 * load. The other two lists hold each tab's pages accumulated so far.
	 */
	private ArrayList<Order> mViewList = new ArrayList<Order>();
	private ArrayList<Order> mDoingList = new ArrayList<Order>();
	private ArrayList<Order> mDoneList = new ArrayList<Order>();

	/**
	 * 0 means the in-progress tab and 1 the finished tab. The scroll listener reads it to pick
	 * which list to page.
	 */
	private int mCurrentTab = 0;

	/**
	 * Pages start at 1. Each total comes from listInfo.totCnt and is compared with the adapter
	 * count to decide whether more pages exist.
	 */
	private int mDoingCurrentPage = 1;
	private int mDoingTotalCount = 0;

	private int mDoneCurrentPage = 1;
	private int mDoneTotalCount = 0;

	private ListView listView;
	private ArrayAdapter<Order> mAdapter;

	private LinearLayout llTab;
	private LinearLayout llDoing;
	private LinearLayout llDone;
	private LinearLayout llNodata;

	private ImageView ivDoing;
	private ImageView ivDone;
	private ProgressBar pbMore;

	private AQuery mAQuery;
	private LoginPreferences mLoginPrefs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mAQuery = new AQuery(this);
		mLoginPrefs = new LoginPreferences(this);

		setContentView(R.layout.history_activity);

		TextView textTitle = (TextView) findViewById(R.id.tv_title);
		textTitle.setText(R.string.history);

		ImageButton btnLeft = (ImageButton) findViewById(R.id.btn_left);
		btnLeft.setOnClickListener(this);

		llTab = (LinearLayout) findViewById(R.id.ll_history_tab);
		llDoing = (LinearLayout) findViewById(R.id.ll_doing);
		llDone = (LinearLayout) findViewById(R.id.ll_done);
		ivDoing = (ImageView) findViewById(R.id.iv_doing_icon);
		ivDone = (ImageView) findViewById(R.id.iv_done_icon);
		llNodata = (LinearLayout) findViewById(R.id.ll_no_data);
		pbMore = (ProgressBar) findViewById(R.id.pb_history_more_list);

		// A hidden pbMore means no page request is running, which lets the scroll listener start
		// one.
		pbMore.setVisibility(View.GONE);

		mAdapter = new HistoryAdapter(getApplicationContext(), mViewList);
		listView = (ListView) findViewById(R.id.lv_history);
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(onListitemClickListener);
		listView.setOnScrollListener(onListScrollListener);

		// The request is asynchronous, so the empty view set below shows first. The callback later
		// swaps in the list if rows arrive.
		if (IS_SHOW_RESERVATION) {
			llTab.setVisibility(View.VISIBLE);
			tabChange(0);
			mDoingCurrentPage = 1;
			getReservationList();
		}

		// Shows the empty view until the first page has loaded
		llNodata.setVisibility(View.VISIBLE);
		listView.setVisibility(View.GONE);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// An OK result from the detail screen reloads the in-progress list from page 1, whichever
		// tab is showing.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQUEST_DETAIL:
				mDoingCurrentPage = 1;
				getReservationList();
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_left:
			onBackPressed();
			break;
		// Re-tapping the current tab does nothing, because tabChange makes the selected tab
		// unclickable.
		case R.id.ll_doing:
			tabChange(0);
			mDoingCurrentPage = 1;
			getReservationList();
			break;
		case R.id.ll_done:
			tabChange(1);
			mDoneCurrentPage = 1;
			getFinishedList();
			break;
		}
	}

	/**
	 * The parameter shadows the field of the same name, so the field is set through this. The
	 * selected state set here is also read by the item click listener.
	 */
	private void tabChange(final int mCurrentTab) {
		this.mCurrentTab = mCurrentTab;

		if (this.mCurrentTab == 0) {
			llDoing.setSelected(true);
			llDoing.setClickable(false);
			ivDoing.setVisibility(View.VISIBLE);

			llDone.setSelected(false);
			llDone.setClickable(true);
			ivDone.setVisibility(View.INVISIBLE);
		} else {

			llDoing.setSelected(false);
			llDoing.setClickable(true);
			ivDoing.setVisibility(View.INVISIBLE);

			llDone.setSelected(true);
			llDone.setClickable(false);
			ivDone.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Page 1 shows the progress dialog, scrolls to the top and clears the accumulated list. Later
	 * pages append to it. Each request asks for 30 rows.
	 */
	private void getReservationList() {
		if (mDoingCurrentPage == 1) {
			showProgressDialog();
			listView.setSelection(0);
			mDoingList.clear();
		}

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("accessToken", mLoginPrefs.getAccessToken());
		params.put("memberNo", mLoginPrefs.getMemberNo());
		params.put("reqPage", mDoingCurrentPage);
		params.put("reqCnt", 30);

		Logging.i(ApiUrl.API_GET_RESERVATION_LIST);
		mAQuery.ajax(ApiUrl.API_GET_RESERVATION_LIST, params, JSONObject.class, this, "getReservationAapiCallback");
	}

	/**
	 * Checks for HTTP 200 and then the header code. On success it appends reservationReceiveList
	 * to mDoingList and shows the whole list. Example: with totCnt 45, page 1 gives 30 rows; 30 <
	 * 45, so scrolling to the end fetches page 2, whose 15 rows make 45 and stop further paging.
	 */
	public void getReservationAapiCallback(String url, JSONObject json, AjaxStatus status) {

		closeProgressDialog();

		try {
			if (json != null && 200 == status.getCode()) {
				Logging.i(">>>status url:" + url);
				Logging.i(json.toString());

				JSONObject responseObject = json.getJSONObject("responseObject");
				JSONObject header = responseObject.getJSONObject("header");
				String code = header.getString("code");

				if (Global.ApiStatus.STATUS_SUCCESS.equals(code)) {
					JSONObject body = responseObject.getJSONObject("body");
					JSONArray list = body.getJSONArray("reservationReceiveList");

					Gson gson = new Gson();
					int count = list.length();
					for (int i = 0; i < count; i++) {
						mDoingList.add(gson.fromJson(list.getJSONObject(i).toString(), Order.class));
					}

					// An empty result shows the no-data view and leaves mViewList as it was, so
					// the adapter keeps its old rows while hidden.
					if (mDoingList.size() > 0) {
						llNodata.setVisibility(View.GONE);
						listView.setVisibility(View.VISIBLE);

						mViewList.clear();
						mViewList.addAll(mDoingList);
						mAdapter.notifyDataSetChanged();
					} else {
						llNodata.setVisibility(View.VISIBLE);
						listView.setVisibility(View.GONE);
					}

					// Hiding pbMore lets the scroll listener ask for another page.
					pbMore.setVisibility(View.GONE);

					mDoingTotalCount = body.getJSONObject("listInfo").getInt("totCnt");

				} else {
					ImToast.showToastForNetwork(getApplicationContext(), header.getString("message"));
				}
			} else {
				Logging.i("status code : " + status.getCode());
				ImToast.showToast(getApplicationContext(), R.string.plz_retry);
			}
		} catch (Exception e) {
			Logging.e(e.toString());
		}
	}

	/**
	 * Same paging rules as getReservationList, applied to the finished list and its own page
	 * counter.
	 */
	private void getFinishedList() {
		if (mDoneCurrentPage == 1) {
			showProgressDialog();
			listView.setSelection(0);
			mDoneList.clear();
		}

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("accessToken", mLoginPrefs.getAccessToken());
		params.put("memberNo", mLoginPrefs.getMemberNo());
		params.put("reqPage", mDoneCurrentPage);
		params.put("reqCnt", 30);

		Logging.i(ApiUrl.API_GET_FINISH_LIST);
		mAQuery.ajax(ApiUrl.API_GET_FINISH_LIST, params, JSONObject.class, this, "getFinishedAapiCallback");
	}

	/**
	 * Same flow as the reservation callback, but it reads finishedReceiveList and fills mDoneList
	 * and mDoneTotalCount.
	 */
	public void getFinishedAapiCallback(String url, JSONObject json, AjaxStatus status) {

		closeProgressDialog();

		try {
			if (json != null && 200 == status.getCode()) {
				Logging.i(">>>status url:" + url);
				Logging.i(json.toString());

				JSONObject responseObject = json.getJSONObject("responseObject");
				JSONObject header = responseObject.getJSONObject("header");
				String code = header.getString("code");

				if (Global.ApiStatus.STATUS_SUCCESS.equals(code)) {
					JSONObject body = responseObject.getJSONObject("body");
					JSONArray list = body.getJSONArray("finishedReceiveList");

					Gson gson = new Gson();
					int count = list.length();
					Logging.i(">>> count : " + count);
					for (int i = 0; i < count; i++) {
						mDoneList.add(gson.fromJson(list.getJSONObject(i).toString(), Order.class));
					}

					if (mDoneList.size() > 0) {
						llNodata.setVisibility(View.GONE);
						listView.setVisibility(View.VISIBLE);

						mViewList.clear();
						mViewList.addAll(mDoneList);
						mAdapter.notifyDataSetChanged();
					} else {
						llNodata.setVisibility(View.VISIBLE);
						listView.setVisibility(View.GONE);
					}

					pbMore.setVisibility(View.GONE);

					mDoneTotalCount = body.getJSONObject("listInfo").getInt("totCnt");
					Logging.i(">>> mDoneList : " + mDoneList.size());

				} else {
					ImToast.showToastForNetwork(getApplicationContext(), header.getString("message"));
				}
			} else {
				Logging.i("status code : " + status.getCode());
				ImToast.showToast(getApplicationContext(), R.string.plz_retry);
			}
		} catch (Exception e) {
			Logging.e(e.toString());
		}
	}

	/**
	 * The tab is read from llDoing's selected state. In-progress rows send getRevSeq and finished
	 * rows send getRcvSeq, both under the "rcvSeq" key with a matching isDone flag.
	 */
	public AdapterView.OnItemClickListener onListitemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			final int selectItem = position;

			Intent intent = new Intent(getApplicationContext(), HistoryViewActivity.class);
			if (llDoing.isSelected()) {
				intent.putExtra("isDone", false);
				intent.putExtra("rcvSeq", mViewList.get(selectItem).getRevSeq());
			} else {
				intent.putExtra("isDone", true);
				intent.putExtra("rcvSeq", mViewList.get(selectItem).getRcvSeq());
			}
			Logging.i(mViewList.get(selectItem).toString());
			startActivityForResult(intent, REQUEST_DETAIL);

		}
	};

	private AbsListView.OnScrollListener onListScrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {

		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

			Logging.i("##" + firstVisibleItem + " " + visibleItemCount + " " + totalItemCount);
			// Skips while pbMore is visible, so a page already requested is not requested again by
			// later scroll events.
			if (pbMore.getVisibility() == View.GONE) {

				// Fires when the last visible row is the last row. Example: first 25 + visible 5 =
				// total 30, and with a total of 45 the next page is fetched. A total equal to the
				// adapter count stops paging.
				if ((firstVisibleItem + visibleItemCount == totalItemCount) && mCurrentTab == 0
						&& (mDoingTotalCount > mAdapter.getCount())) {
					pbMore.setVisibility(View.VISIBLE);
					mDoingCurrentPage++;
					getReservationList();
				} else

				if ((firstVisibleItem + visibleItemCount == totalItemCount) && mCurrentTab == 1
						&& (mDoneTotalCount > mAdapter.getCount())) {
					pbMore.setVisibility(View.VISIBLE);
					mDoneCurrentPage++;
					getFinishedList();
				}
			}
		}
	};

	/**
	 * Resource id 0 is passed to the superclass because getView inflates its own row layout.
	 */
	private class HistoryAdapter extends ArrayAdapter<Order> {
		private final LayoutInflater inflater;

		public HistoryAdapter(final Context context, List<Order> historys) {
			super(context, 0, 0, historys);

			inflater = LayoutInflater.from(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View row = convertView;
			final ViewHolder holder;
			// A new row is inflated only when there is no recycled view. A recycled row reuses the
			// ViewHolder stored in its tag and skips the findViewById lookups.
			if (row == null) {
				row = inflater.inflate(R.layout.history_item_view, null);
				holder = new ViewHolder(row);
				row.setTag(holder);
			} else {
				holder = (ViewHolder) row.getTag();
			}

			final Order item = getItem(position);

			// rcvDatetime is multiplied by 1000L to give milliseconds, and the long literal makes
			// the product a long.
			String date = Util.formatDate(getApplicationContext(), item.getRcvDatetime() * 1000L, false);
			holder.tvDate.setText(date);

			String time = Util.formatTime(getApplicationContext(), item.getRcvDatetime() * 1000L);
			holder.tvTime.setText(time);

			holder.tvStartingPoint.setText(item.getRcvTitle());
			holder.tvDestination.setText(item.getDestTitle());

			// The status view is made visible again first because a recycled row may have been
			// hidden by the default case.
			holder.tvStatus.setVisibility(View.VISIBLE);
			switch (item.getStatus()) {
			// 예약콜
			case Global.OrderStatus.STATUS_RECEIVE_WITH_WAIT:
			case Global.OrderStatus.STATUS_RESERVATION: {
				holder.tvStatus.setText(R.string.reservation);
			}
				break;

			// 콜취소
			case Global.OrderStatus.STATUS_CANCEL_CUSTOMER:
			case Global.OrderStatus.STATUS_CANCEL_DRIVER:
			case Global.OrderStatus.STATUS_ALLOCATING_FAIL: {
				holder.tvStatus.setText(R.string.cancel);
			}
				break;

			case Global.OrderStatus.STATUS_ALLOCATION_FINISHED: {
				holder.tvStatus.setText(R.string.allocation);
			}
				break;
			case Global.OrderStatus.STATUS_RIDE_REPORTED: {
				holder.tvStatus.setText(R.string.getting_on);
			}
				break;
			// 완료콜
			case Global.OrderStatus.STATUS_LAND_FINISHED: {
				holder.tvStatus.setText(R.string.done);
			}
				break;
			case Global.OrderStatus.STATUS_RECEIVE_NOT_WAIT:
			case Global.OrderStatus.STATUS_STANDBY_WAITING:
			case Global.OrderStatus.STATUS_RIDE_FAILED:
			case Global.OrderStatus.STATUS_WAITING_CONNECT:
			case Global.OrderStatus.STATUS_RECEIVE_WAIT:
				holder.tvStatus.setText(R.string.accept);
				break;

			default:
				holder.tvStatus.setVisibility(View.GONE);
				break;

			}

			return row;
		}

		/**
		 * Holds a row's five text views, looked up once when the row is inflated.
		 */
		class ViewHolder {
			TextView tvDate;
			TextView tvTime;
			TextView tvStartingPoint;
			TextView tvDestination;
			TextView tvStatus;

			ViewHolder(View parent) {
				tvDate = (TextView) parent.findViewById(R.id.tv_history_item_date);
				tvTime = (TextView) parent.findViewById(R.id.tv_history_item_time);
				tvStartingPoint = (TextView) parent.findViewById(R.id.tv_history_item_starting_point);
				tvDestination = (TextView) parent.findViewById(R.id.tv_history_item_destination);
				tvStatus = (TextView) parent.findViewById(R.id.tv_history_item_status);
			}
		}
	}
}
