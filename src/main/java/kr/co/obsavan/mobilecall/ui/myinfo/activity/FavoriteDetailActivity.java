/*
 * Shows one saved favorite trip as a list of label/value rows and lets the user edit or delete it,
 * or, in pick mode, confirm it. onCreate reads the Favorite parcel and the mode from the launching
 * intent, sets up the buttons for that mode, then fills mList for the TwoLineAdapter. An edited
 * favorite comes back through onActivityResult and is written by a background thread through
 * FavoriteContentAdapter. The rows are then rebuilt on the UI thread. A delete takes the same
 * thread path and closes the screen with RESULT_OK so the caller can react.
 */
package kr.co.obsavan.mobilecall.ui.myinfo.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import kr.co.obsavan.mobilecall.CActivity;
import kr.co.obsavan.mobilecall.R;
import kr.co.obsavan.mobilecall.database.adapter.FavoriteContentAdapter;
import kr.co.obsavan.mobilecall.dto.Country;
import kr.co.obsavan.mobilecall.dto.Favorite;
import kr.co.obsavan.mobilecall.dto.TwoLineItem;
import kr.co.obsavan.mobilecall.ui.myinfo.adapter.TwoLineAdapter;
import kr.co.obsavan.mobilecall.util.Global;
import kr.co.obsavan.mobilecall.util.ImToast;
import kr.co.obsavan.mobilecall.util.Util;

public class FavoriteDetailActivity extends CActivity implements View.OnClickListener {
	/**
	 * Request code for the edit screen. onActivityResult matches it to tell an edit result apart
	 * from other results.
	 */
	private static final int REQUEST_EDIT_FAVORITE = 0;

	/**
	 * MODE_PICK is chosen only when the launching action is ACTION_FAVORITE_DETAIL_CONFIRM. Any
	 * other action keeps MODE_NOMAL.
	 */
	public class Mode {
		public static final int MODE_NOMAL = 0;
		public static final int MODE_PICK = 1;
	}

	private int mMode = Mode.MODE_NOMAL;

	private Favorite mFavorite;

	/**
	 * Backing list shared with mAdapter. initData clears and refills it in place, so the adapter
	 * keeps the same list object.
	 */
	private ArrayList<TwoLineItem> mList = new ArrayList<TwoLineItem>();
	private ListView mListView;
	private TwoLineAdapter mAdapter;
	/**
	 * Country lookup used to format the phone rows. It is static and is reassigned on every
	 * onCreate.
	 */
	private static HashMap<String, Country> mCountries;

	private FavoriteContentAdapter mFavoriteContentAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.favorite_detail_activity);

		TextView textTitle = (TextView) findViewById(R.id.tv_title);
		textTitle.setText(R.string.bookmark);

		ImageButton btnLeft = (ImageButton) findViewById(R.id.btn_left);
		btnLeft.setOnClickListener(this);

		mFavoriteContentAdapter = new FavoriteContentAdapter(getContentResolver());

		mCountries = Util.getCountryCode(getApplicationContext());

		// Order matters. initIntnet sets mMode, which initLayout reads. initData fills rows into
		// the adapter that initLayout creates.
		initIntnet();
		initLayout();
		initData();
	}

	private void initIntnet() {
		// The launching intent must carry extras, because getExtras() returns null when it has
		// none and this line would then throw.
		mFavorite = getIntent().getExtras().getParcelable("favorite");
		if (Global.Action.ACTION_FAVORITE_DETAIL_CONFIRM.equals(getIntent().getAction())) {
			mMode = Mode.MODE_PICK;
		}
	}

	private void initLayout() {
		mAdapter = new TwoLineAdapter(getApplicationContext(), mList);

		mListView = (ListView) findViewById(R.id.lv_favorite_view);
		mListView.setAdapter(mAdapter);
		mListView.setItemsCanFocus(false);

		if (mMode == Mode.MODE_PICK) {
			Button btnDelete = (Button) findViewById(R.id.btn_delete);
			btnDelete.setVisibility(View.GONE);

			Button btnEdit = (Button) findViewById(R.id.btn_edit);
			btnEdit.setText(R.string.confirm);
		}
	}

	/**
	 * Rebuilds every row from mFavorite, in this order: start, optional note, destination, stops,
	 * phone, optional pay type, car type, optional safe-return number. A null mFavorite leaves the
	 * list untouched. Start and destination fall back to the address when the title is empty.
	 */
	private void initData() {
		if (mFavorite != null) {
			mList.clear();

			String start = mFavorite.getStartingPoint().getTitle();
			if (TextUtils.isEmpty(start)) {
				start = mFavorite.getStartingPoint().getAddress();
			}
			mList.add(new TwoLineItem(getString(R.string.starting_point), start));

			String note = mFavorite.getNote();
			if (!TextUtils.isEmpty(note)) {
				mList.add(new TwoLineItem(getString(R.string.starting_point_detail), note));
			}

			String des = mFavorite.getDestination().getTitle();
			if (TextUtils.isEmpty(des)) {
				des = mFavorite.getDestination().getAddress();
			}
			mList.add(new TwoLineItem(getString(R.string.destination), des));

			// A count of 1, 2 or 3 adds that many stop rows in order. Any other count, such as 0
			// or 4, adds none.
			switch (mFavorite.getStopPointCount()) {
			case 1:
				mList.add(new TwoLineItem(getString(R.string.stop_point), mFavorite.getStopPoint1()));
				break;
			case 2:
				mList.add(new TwoLineItem(getString(R.string.stop_point), mFavorite.getStopPoint1()));
				mList.add(new TwoLineItem(getString(R.string.stop_point), mFavorite.getStopPoint2()));
				break;
			case 3:
				mList.add(new TwoLineItem(getString(R.string.stop_point), mFavorite.getStopPoint1()));
				mList.add(new TwoLineItem(getString(R.string.stop_point), mFavorite.getStopPoint2()));
				mList.add(new TwoLineItem(getString(R.string.stop_point), mFavorite.getStopPoint3()));
				break;
			}

			mList.add(new TwoLineItem(
					getString(R.string.phone_number),
					Util.getDisplayPhoneNumber(getApplicationContext(), mCountries,
							mFavorite.getPhone().getCountryCode(), mFavorite.getPhone().getPhoneNumber(), false)));

			// Only the value 1 adds a pay-type row. Any other value adds nothing.
			if (mFavorite.getIsVoucher() == 1) {
				mList.add(new TwoLineItem(getString(R.string.pay_type), getString(R.string.voucher)));
			}

			// Exactly one car-type row is always added: 2 gives big, 1 gives normal, and any other
			// value, e.g. 0, gives none.
			if (mFavorite.getCarType() == 2) {
				mList.add(new TwoLineItem(getString(R.string.car_type), getString(R.string.car_type_big)));
			} else if (mFavorite.getCarType() == 1) {
				mList.add(new TwoLineItem(getString(R.string.car_type), getString(R.string.car_type_normal)));
			} else {
				mList.add(new TwoLineItem(getString(R.string.car_type), getString(R.string.car_type_none)));
			}

			// Any positive value adds the safe-return number, formatted the same way as the main
			// phone.
			if (mFavorite.getIsSafty() > 0) {
				mList.add(new TwoLineItem(
						getString(R.string.safe_return),
						Util.getDisplayPhoneNumber(getApplicationContext(), mCountries,
								mFavorite.getSaftyNum().getCountryCode(), mFavorite.getSaftyNum().getPhoneNumber(), false)));
			}

			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQUEST_EDIT_FAVORITE:
				// The edited favorite is given this favorite's id before the store write, so the
				// write is keyed to this record.
				Favorite fa = data.getExtras().getParcelable("favorite");
				if (fa != null) {
					fa.setId(mFavorite.getId());
					updateFavorite(fa);
				}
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
		case R.id.btn_edit:
			// In pick mode the edit button acts as confirm. It returns RESULT_OK with no data and
			// leaves without opening the editor.
			if (mMode == Mode.MODE_PICK) {
				setResult(RESULT_OK);
				onBackPressed();
				break;
			}

			// Opens the editor with the current favorite. Its result comes back as
			// REQUEST_EDIT_FAVORITE.
			Intent intent = new Intent(Global.Action.ACTION_ADD_FAVORITE_DETAIL);
			intent.putExtra("favorite", mFavorite);
			startActivityForResult(intent, REQUEST_EDIT_FAVORITE);
			break;
		case R.id.btn_delete:
			// Text bundle for showAlertDialog. Only the positive button leads to deleteFavorite,
			// and cancel does nothing.
			Bundle dialogBundle = new Bundle();
			dialogBundle.putString("TITLE", getString(R.string.delete));
			dialogBundle.putString("MESSAGE", getString(R.string.do_you_want_to_delete));
			dialogBundle.putString("POSITIVE_BUTTON", getString(R.string.ok));
			dialogBundle.putString("NEGATIVE_BUTTON", getString(R.string.cancel));

			showAlertDialog(dialogBundle, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					switch (which) {
					case DialogInterface.BUTTON_POSITIVE:
						deleteFavorite();
						break;
					}
				}
			});
			break;
		}
	}

	/**
	 * The store write runs off the UI thread. mFavorite and the rows are replaced only after the
	 * write returns, on the UI thread, because views may only be touched there.
	 */
	private void updateFavorite(final Favorite fa) {
		try {
			new Thread(new Runnable() {
				@Override
				public void run() {
					mFavoriteContentAdapter.insertOrUpdateNewFavorite(fa);
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							mFavorite = fa;
							initData();
						}
					});
				}
			}).start();
		} catch (IllegalThreadStateException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Deletes by the current id on a worker thread. The toast, RESULT_OK and finish then run on
	 * the UI thread, after the delete call has returned.
	 */
	private void deleteFavorite() {
		try {
			new Thread(new Runnable() {
				@Override
				public void run() {
					mFavoriteContentAdapter.deleteFavorite(mFavorite.getId());
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ImToast.showToast(getApplicationContext(), R.string.delete_completed);
							setResult(RESULT_OK);
							finish();
						}
					});
				}
			}).start();
		} catch (IllegalThreadStateException e) {
			e.printStackTrace();
		}
	}
}
