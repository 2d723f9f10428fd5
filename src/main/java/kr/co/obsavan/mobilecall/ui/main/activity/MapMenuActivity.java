/*
 * Shows a menu overlay that hosts MapMenuFragment and plays a background fade and a slide-down
 * when it opens. Each navigation button starts its screen and finishes the menu. The close button
 * and a tap on the root both go through onBackPressed so the exit animations start.
 */
package kr.co.obsavan.mobilecall.ui.main.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import kr.co.obsavan.mobilecall.CActivity;
import kr.co.obsavan.mobilecall.R;
import kr.co.obsavan.mobilecall.ui.main.fragment.MapMenuFragment;
import kr.co.obsavan.mobilecall.ui.myinfo.activity.HistoryActivity;
import kr.co.obsavan.mobilecall.ui.myinfo.activity.SettingsActivity;

public class MapMenuActivity extends CActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.map_menu_activity);
		// Loads the menu content into the container.
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.vg_container, new MapMenuFragment()).commit();

		Animation dim = AnimationUtils.loadAnimation(getApplicationContext(),
				R.anim.fade_in);
		findViewById(R.id.vg_root).setAnimation(dim);
		findViewById(R.id.vg_root).startAnimation(dim);

		Animation slide = AnimationUtils.loadAnimation(getApplicationContext(),
				R.anim.push_down_in);
		findViewById(R.id.vg_container).setAnimation(slide);
		findViewById(R.id.vg_container).startAnimation(slide);
	}
	
	/**
	 * History, settings and help each replace this menu with their screen.
	 */
	public void onClick(View v){
		switch (v.getId()) {
		case R.id.btn_history:
			startActivity(new Intent(this, HistoryActivity.class));
			finish();
			break;
		case R.id.btn_myinfo:
			startActivity(new Intent(this, SettingsActivity.class));
			finish();
			break;
		case R.id.btn_help:
			startActivity(new Intent(this, HelpActivity.class));
			finish();
			break;
		case R.id.btn_close:
		case R.id.vg_root:
			onBackPressed();
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// Starts the fade-out and slide-out animations, then leaves the default back handling to
		// close the activity.
		Animation dim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_out);
		findViewById(R.id.vg_root).setAnimation(dim);
		findViewById(R.id.vg_root).startAnimation(dim);

		Animation slide = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_down_out);
		findViewById(R.id.vg_container).setAnimation(slide);
		findViewById(R.id.vg_container).startAnimation(slide);

		super.onBackPressed();
	}
}
