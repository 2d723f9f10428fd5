/*
 * Only inflates map_menu_fragment and holds no state or logic of its own.
 */
package kr.co.obsavan.mobilecall.ui.main.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import kr.co.obsavan.mobilecall.R;

/**
 * The menu items of MapMenuActivity. Their clicks go to MapMenuActivity.onClick.
 */
public class MapMenuFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		return inflater.inflate(R.layout.map_menu_fragment, container, false);
	}
}
