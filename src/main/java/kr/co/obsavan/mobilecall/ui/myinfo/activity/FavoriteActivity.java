/*
 * Lists saved favorite routes, each a start point and a destination, read from
 * FavoriteContentAdapter. The activity runs in one of two modes, chosen from the launching
 * intent's action. In normal mode an add row opens a detail screen for creating a favorite, and
 * tapping an entry opens its detail view. In pick mode the add row is hidden, each row shows a
 * radio button, and OK returns the chosen Favorite on the launching intent. Provider reads and
 * writes run on new background threads, while mFavorites, which the adapter shares, is changed
 * only inside runOnUiThread and then followed by notifyDataSetChanged.
 */
package kr.co.obsavan.mobilecall.ui.myinfo.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import kr.co.obsavan.mobilecall.CActivity;
import kr.co.obsavan.mobilecall.R;
import kr.co.obsavan.mobilecall.database.adapter.FavoriteContentAdapter;
import kr.co.obsavan.mobilecall.dto.Favorite;
import kr.co.obsavan.mobilecall.util.Global;
import kr.co.obsavan.mobilecall.util.ImToast;
import kr.co.obsavan.mobilecall.util.Logging;

public class FavoriteActivity extends CActivity implements View.OnClickListener {

	public class Mode {
		public static final int MODE_NOMAL = 0;
		public static final int MODE_PICK = 1;
	}
	
	/**
	 * Request codes that let onActivityResult tell the add screen's result apart from the detail
	 * screen's.
	 */
	private static final int REQUEST_DETAIL = 0;
	private static final int REQUEST_ADD_FAVORITE = 1;
	
	private ListView lvFacorite;
	private ArrayAdapter<Favorite> mAdapter;
	/**
	 * The same list object backs FavoriteAdapter, so the in-place clear, add and remove calls show
	 * up after notifyDataSetChanged.
	 */
	private ArrayList<Favorite> mFavorites = new ArrayList<Favorite>();

	private int mMode = Mode.MODE_NOMAL;
	
	private LinearLayout llAddFavorite;
	private Button btnOk;
	
	/**
	 * Id of the entry selected in pick mode; it starts empty, and OK stays disabled until
	 * selectedListChanged sets it.
	 */
	private String mFoucus = "";
	private FavoriteContentAdapter mFavoriteContentAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.favorite_activity);
		
		((TextView)findViewById(R.id.tv_title)).setText(R.string.bookmark);
		((ImageButton)findViewById(R.id.btn_left)).setOnClickListener(this);
		
		// Must run before the mode check below, because it sets mMode; it also creates the content
		// adapter that initData uses.
		initIntent();
		
		llAddFavorite = (LinearLayout)findViewById(R.id.ll_add_favorite);
		btnOk = (Button) findViewById(R.id.btn_ok);
		btnOk.setOnClickListener(this);
		
		mAdapter= new FavoriteAdapter(getApplicationContext(), mFavorites);
		lvFacorite = (ListView) findViewById(R.id.lv_favorite);
		lvFacorite.setAdapter(mAdapter);
		lvFacorite.setItemsCanFocus(false);
		lvFacorite.setOnItemClickListener(onListitemClickListener);
		
		// In pick mode OK starts disabled and is enabled by the first selection.
		if(mMode == Mode.MODE_PICK) {
			llAddFavorite.setVisibility(View.GONE);
			btnOk.setVisibility(View.VISIBLE);
			btnOk.setEnabled(false);
		} else {
			llAddFavorite.setVisibility(View.VISIBLE);
			btnOk.setVisibility(View.GONE);
		}
		
		// The load is asynchronous, so the list first shows empty and fills in once the background
		// read completes.
		initData();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// Coming back from a detail view in normal mode reloads from the provider whatever the
		// result code, so the list matches what is stored.
		if(mMode == Mode.MODE_NOMAL && requestCode == REQUEST_DETAIL) {
			initData();
		} 
		
		if(resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQUEST_ADD_FAVORITE:
				Favorite fa = data.getExtras().getParcelable("favorite");
				if(fa!=null) {
					ImToast.showToast(getApplicationContext(), R.string.boomarks_saved);
					
					// Saves the new favorite in the background and puts it at the top of the list.
					addFavorite(fa);	
				}
				
				break;
			case REQUEST_DETAIL:
				// Confirming on the detail screen in pick mode acts like pressing OK, returning
				// the entry that startDetail already selected.
				if(mMode == Mode.MODE_PICK) {
					onClick(btnOk);
				}
				break;
			default:
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_add_favorite:
			Intent intent = new Intent(Global.Action.ACTION_ADD_FAVORITE_DETAIL);
			startActivityForResult(intent, REQUEST_ADD_FAVORITE);
			break;
		case R.id.btn_ok:
			// The launching intent is reused as the result; if no entry's id matches mFoucus, the
			// result carries no favorite extra.
			Intent returnIntnet = getIntent();
			
			for(Favorite fa: mFavorites) {
				if(mFoucus.equals(fa.getId())) {
					returnIntnet.putExtra("favorite", fa);
					break;
				}
			}
			
			setResult(RESULT_OK, returnIntnet);
			finish();
			break;
		case R.id.btn_left:
			onBackPressed();
			break;
		default:
			break;
		}
	}
	
	private void initIntent() {
		Intent intent = getIntent();
		String action =intent.getAction();
		
		// Only ACTION_FAVORITE_PICK turns on pick mode; a missing or different action gives normal
		// mode.
		if(!TextUtils.isEmpty(action) && action.equals(Global.Action.ACTION_FAVORITE_PICK)) {
			mMode = Mode.MODE_PICK;
		} else {
			mMode = Mode.MODE_NOMAL;
		}
		
		mFavoriteContentAdapter = new FavoriteContentAdapter(getContentResolver());
	}
	
	private void initData() { 
		try {
		// Reads the provider on a new thread; a null list is only logged and leaves the current
		// entries in place.
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				final List<Favorite> favorites = mFavoriteContentAdapter.getFavoriteList();
				if(favorites == null) {
					Logging.i("favorites == null");
				} else {
					Logging.i("favorites size : " + favorites.size());
					
					// The adapter's list changes on the UI thread only. It is cleared first, so a
					// reload replaces the entries instead of appending to them.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							mFavorites.clear();
							mFavorites.addAll(favorites);
							mAdapter.notifyDataSetChanged();
						}
					});
				}
			}
		});
		
		t.start();
		
		} catch (IllegalThreadStateException e) {
			e.printStackTrace();
		}
	}
	
	private void addFavorite(Favorite fa) {
		try {
		final Favorite f = fa;
		Thread t = new Thread(new Runnable() {
			
			@Override
			public void run() {
				// The id is the current time in milliseconds as a string, e.g. 1700 ms gives
				// "1700". The insert finishes before the UI thread adds the entry at index 0.
				f.setId(String.valueOf(System.currentTimeMillis()));
				mFavoriteContentAdapter.insertOrUpdateNewFavorite(f);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						mFavorites.add(0, f);
						mAdapter.notifyDataSetChanged();
					}
				});
			}
		});
		t.start();
		} catch (IllegalThreadStateException  e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Deletes by list position: the provider row is removed on a worker thread, then the same
	 * index is removed from mFavorites on the UI thread.
	 */
	private void deleteFavorite(int index) {
		try {
		final int i = index;
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				mFavoriteContentAdapter.deleteFavorite(mFavorites.get(i).getId());
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						mFavorites.remove(i);
						mAdapter.notifyDataSetChanged();
					}
				});
			}
		});
		
		t.start();
		} catch (IllegalThreadStateException  e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * In pick mode, tapping a row also selects it before the confirm screen opens; in normal mode
	 * it opens the plain detail view.
	 */
	private void startDetail( int index) {
		Intent intent = new Intent();
		if(mMode == Mode.MODE_PICK) {
			selectedListChanged(mFavorites.get(index).getId());
			intent.setAction(Global.Action.ACTION_FAVORITE_DETAIL_CONFIRM);
		} else {
			intent.setAction(Global.Action.ACTION_FAVORITE_DETAIL_VIEW);
		}
		
		
		intent.putExtra("favorite", mFavorites.get(index));
		startActivityForResult(intent, REQUEST_DETAIL);
	}
	
	public AdapterView.OnItemClickListener onListitemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
			startDetail(arg2);
		}
	};
	
	private void selectedListChanged(String id) {
		btnOk.setEnabled(true);
		mFoucus = id;
		mAdapter.notifyDataSetChanged();
	}
	
	/**
	 * getItem reads from mFavorites, the list passed to the constructor.
	 */
	private class FavoriteAdapter extends ArrayAdapter<Favorite> {
		private final LayoutInflater inflater;

		public FavoriteAdapter(Context context, List<Favorite> favorites) {
			super(context, 0, 0, favorites);
			inflater = LayoutInflater.from(context);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View row = convertView;
            ViewHolder holder;

            // New rows store their view lookups in a ViewHolder tag; recycled rows reuse it, so
            // findViewById runs once per row.
            if (row == null) {
                row = inflater.inflate(R.layout.favorite_item_view, null);
                holder = new ViewHolder(row);
                row.setTag(holder);
            } else {
                holder = (ViewHolder) row.getTag();
            }
            // The row and radio are made non-focusable, so taps reach the list's onItemClick
            // instead of being taken by a focusable child.
            row.setFocusable(false);
            
            final Favorite item = getItem(position);
            
            Logging.i(item.toString());
            
            // Each end of the route shows its title, or its address when the title is empty.
            String start = item.getStartingPoint().getTitle();
            if(TextUtils.isEmpty(start)) {
            	start = item.getStartingPoint().getAddress();
            }
            holder.tvStartingPoint.setText(start);
            
            String des = item.getDestination().getTitle();
            if(TextUtils.isEmpty(des)) {
            	des = item.getDestination().getAddress();
            }
            holder.tvDestination.setText(des);
            
            holder.rbCheck.setFocusable(false);
            
            if(mMode  == Mode.MODE_PICK) {
            	holder.llCheck.setVisibility(View.VISIBLE);
            	
            	Logging.i(item.getId());
            	
            	// The radio reflects mFoucus, so after selectedListChanged calls
            	// notifyDataSetChanged only the chosen row stays checked.
            	if(mFoucus.equals(item.getId())) {
            		holder.rbCheck.setChecked(true);
            	} else {
            		holder.rbCheck.setChecked(false);
            	}
            	// Listeners are set again on every bind because a recycled row may now show a
            	// different item; each closure captures the item for this position.
            	holder.rbCheck.setOnClickListener(new View.OnClickListener() {
            		@Override
            		public void onClick(View v) {
            			selectedListChanged(item.getId());
            		}
            	});
            	
            	final ViewHolder holder1 = holder;
            	holder.llCheck.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						// A tap anywhere in the radio's area is forwarded to the radio's own
						// listener, which selects this row.
						holder1.rbCheck.callOnClick();
					}
            	});
            } else {
            	holder.llCheck.setVisibility(View.GONE);
            }
           
			return row;
		}
		
		class ViewHolder {
        	LinearLayout llCheck;
			RadioButton rbCheck;
			TextView tvStartingPoint;
			TextView tvDestination;
            ViewHolder(View parent) {
            	llCheck = (LinearLayout)parent.findViewById(R.id.ll_favorite_item_radio);
            	rbCheck = (RadioButton)parent.findViewById(R.id.rb_favorite_item);
            	tvStartingPoint = (TextView)parent.findViewById(R.id.tv_favorite_item_starting_point);
            	tvDestination = (TextView)parent.findViewById(R.id.tv_favorite_item_destination);
            }
        }
	}

}
