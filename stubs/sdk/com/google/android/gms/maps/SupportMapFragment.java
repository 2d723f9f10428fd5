package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for the Maps SDK's SupportMapFragment (Play services is not served here; a renderer is
 * not rebuilt): a support Fragment, inflated from a layout's fragment tag, whose view is a plain
 * coloured placeholder that takes the map's drags and taps. getMap() returns its GoogleMap at once.
 */
public class SupportMapFragment extends Fragment {

	private final GoogleMap map = new GoogleMap();

	public GoogleMap getMap() {
		return map;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = new View(inflater.getContext());
		view.setBackgroundColor(0xFFCFE3C0);
		map.attach(view);
		return view;
	}
}
