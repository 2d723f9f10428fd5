/*
 * Shows the terms-of-agreement checklist loaded from the clause API, and returns RESULT_OK to the
 * caller only when every term is checked. onCreate binds the empty shared mList to the adapter and
 * starts the request. agreeApiCallback then fills mList with an "agree all" row at index 0,
 * followed by the server clauses. Row checkboxes call changeCheck, which keeps row 0 in step with
 * the others. Tapping a clause row opens AgreeViewActivity with that clause's title and body.
 */
package kr.co.obsavan.mobilecall.ui.login.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import kr.co.obsavan.mobilecall.CActivity;
import kr.co.obsavan.mobilecall.R;
import kr.co.obsavan.mobilecall.util.ApiUrl;
import kr.co.obsavan.mobilecall.util.Global;
import kr.co.obsavan.mobilecall.util.ImToast;
import kr.co.obsavan.mobilecall.util.Logging;
import kr.co.obsavan.mobilecall.util.Util;

import org.json.JSONObject;

public class AgreeListActivity extends CActivity
implements AdapterView.OnItemClickListener, View.OnClickListener {

	private ListView mListView;
	/**
	 * Shared with the adapter and empty until the callback succeeds; once loaded, index 0 is
	 * always the agree-all row and the clauses follow it.
	 */
	private ArrayList<AgreeRule> mList = new ArrayList<AgreeRule>();
	/**
	 * The adapter keeps this same list reference, so edits to mList appear only after
	 * notifyDataSetChanged.
	 */
	private RegisterStep0Adapter mAdapter;

	private AQuery mAQuery;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.agree_list_activity);

		// 쿼리 클래스 인스턴스 생성
		mAQuery = new AQuery(this);

		((TextView)findViewById(R.id.tv_title)).setText(R.string.agreement);
		((ImageButton)findViewById(R.id.btn_left)).setOnClickListener(this);

		mListView = (ListView)findViewById(R.id.lv_agree);
		mListView.setOnItemClickListener(this);

		// 체크리스트 데이터 어댑터 생성, 데이터 삽입
		mAdapter = new RegisterStep0Adapter(getApplicationContext(), mList);
		mListView.setAdapter(mAdapter);

		// 초기 데이터 호출
		showProgressDialog();
		// The progress dialog shown just before this call is closed in agreeApiCallback, or in
		// onDestroy if the activity goes away first.
		getAgreeData();
	}
	
	@Override
	protected void onDestroy() {
		closeProgressDialog();
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.btn_left: {
			onBackPressed();
		} break;
		case R.id.btn_agree: {
			// "약관" 전체 선택
			if (!mList.isEmpty() && mList.get(0).isCheck) {
				// Row 0's flag is true only when changeCheck found every clause row checked, so
				// this one test stands for full agreement. The isEmpty guard covers taps made
				// before data arrives. The activity's own intent is returned as the result data.
				setResult(Activity.RESULT_OK, getIntent());
				finish();
			}
			// 필수 약관
			else {
				ImToast.showToast(getApplicationContext(), R.string.agree_all_error_msg);
			}
		} break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (position < mList.size()) {
			// Position 0 is the agree-all row, which has no body, so only clause rows open the
			// viewer.
			if (position > 0) {
				// 각 약관 보기 액티비티 초기화
				Intent subIntent = new Intent(getApplicationContext(), AgreeViewActivity.class);
				// 액티비티에 제목 바디 전달
				subIntent.putExtra("title", mList.get(position).title);
				subIntent.putExtra("body", mList.get(position).body);
				startActivity(subIntent);
			}
		}
	}

	/**
	 * Tapping row 0 copies flg to every row. Tapping a clause row recomputes row 0 from the clause
	 * rows. For example, with [all, A, B], checking A leaves B false, so row 0 becomes false;
	 * checking B then finds no unchecked row, so row 0 becomes true.
	 */
	private void changeCheck(int position, boolean flg) {
		int totalSize = mList.size();

		// 전체 선택 시 모든 체크 여부 flg로 변경
		if (position == 0) {
			for (int i=0; i<totalSize; i++) {
				mList.get(i).isCheck = flg;
			}
		}
		// 각 약관 선택 시 해당 약관 변경후 전체 체크 선택 여부 확인 후 변경
		else {
			mList.get(position).isCheck = flg;
			boolean allCheck = true;
			// Starts at 1 so the agree-all row does not count toward its own value.
			for (int i=1; i<totalSize; i++) {

				if (mList.get(i).isCheck) {
				}
				else {
					allCheck = false;
					break;
				}
			}
			mList.get(0).isCheck = allCheck;
		}

		// Redraws the rows so every checkbox shows its updated flag.
		mAdapter.notifyDataSetChanged();
	}


	/**
	 * Start Web API
	 */
	private void getAgreeData() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("nationalCode", Locale.getDefault().getCountry());
		Logging.i(ApiUrl.API_GET_CLAUSE);
		Logging.i(params.toString());
		// AQuery finds agreeApiCallback by name on this object, so that method must stay public
		// and keep its name and signature.
		mAQuery.ajax(ApiUrl.API_GET_CLAUSE, params, JSONObject.class, this, "agreeApiCallback");
	}

	/**
	 * On a null json or a non-200 status, the only effect is closing the dialog, and the list
	 * stays empty. JSON errors are caught and logged, and rows added before the error remain.
	 */
	public void agreeApiCallback(String url, JSONObject json, AjaxStatus status) {
		closeProgressDialog();

		if (json != null) {
			try {
				// 200 응답만 처리
				if (200 == status.getCode()) {
					Logging.i(">>>status url:" + url);
					Logging.i(json.toString());

					JSONObject responseObject = json.getJSONObject("responseObject");
					JSONObject header = responseObject.getJSONObject("header");
					String code = header.getString("code");
					if (Global.ApiStatus.STATUS_SUCCESS.equals(code)) {
						JSONObject body = responseObject.getJSONObject("body");
						JSONObject clauseInfo = body.getJSONObject("clauseInfo");

						// 약관 버전 (값은 사용하지 않음)
						clauseInfo.getString("clauseVersion");

						AgreeRule agree;

						// 전체 동의 데이터 입력
						agree = new AgreeRule();
						agree.title = getString(R.string.agree_all);
						mList.add(agree);

						// 개별 데이터 모음
						for (int i=1; i<=10; i++) {
							agree = new AgreeRule();
							agree.title = clauseInfo.getString("clauseTitle"+String.valueOf(i));
							// 컨텐츠 제목이 비어잇는 경우는 빈 컨텐츠이므로 넣지 않음
							if (!Util.checkedEmptyString(agree.title)) {
								agree.body = clauseInfo.getString("clauseInfo"+String.valueOf(i));
								agree.isCheck = false;
								
								mList.add(agree);
							}
						}

						mAdapter.notifyDataSetChanged();
					}
					else {
						// 오류시 에러메세지 내려오는 구조 처리
						ImToast.showToastForNetwork(getApplicationContext(), header.getString("message"));
					}
				}
			}
			catch(Exception e) {
				Logging.e(e.toString());
			}
		}
	}
	/**
	 * End Web API
	 */

	public class AgreeRule {
		/**
		 * Row 0's value is derived by changeCheck; clause rows start unchecked.
		 */
		boolean isCheck = false;
		String title;
		String body;
	}

	/**
	 * Register Somthing Check Data Adapter
	 */
	public class RegisterStep0Adapter extends BaseAdapter {

		private Context mContext;
		/**
		 * The same instance as the activity's mList, not a copy.
		 */
		private ArrayList<AgreeRule> mList = null;

		// 생성자
		public RegisterStep0Adapter(Context context, ArrayList<AgreeRule> list) {
			mContext = context;
			mList = list;
		}

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public AgreeRule getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View v = convertView;

			LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflate the view from a predefined XML layout
			if (v == null) {
				// Inflates only when no recycled row view was passed in.
				v = inflater.inflate(R.layout.agree_list_item, parent, false);
			}

			if (mList.get(position) != null) {
				CheckBox cb = (CheckBox) v.findViewById(R.id.cb_agree_list_item);
				// A focusable checkbox would take the row's clicks, and onItemClick would then
				// never fire.
				cb.setFocusable(false);
				cb.setChecked(mList.get(position).isCheck);
				// Set on every bind because recycled views still hold a listener that captured an
				// older position.
				cb.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						CheckBox cb = (CheckBox) v;
						boolean check = cb.isChecked();
						// isChecked already reflects the toggle this click just made.
						changeCheck(position, check);
					}
				});

				TextView text = (TextView) v.findViewById(R.id.tv_agree_list_item);
				String value = mList.get(position).title;
				text.setText(value);
			}

			return v;
		}
	}

}
