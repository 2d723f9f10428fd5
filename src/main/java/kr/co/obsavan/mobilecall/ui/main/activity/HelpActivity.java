package kr.co.obsavan.mobilecall.ui.main.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import kr.co.obsavan.mobilecall.CActivity;
import kr.co.obsavan.mobilecall.R;

/**
 * Help screen, opened from the login screen and the map menu: a title bar with back and the help
 * text from the strings.
 */
public class HelpActivity extends CActivity
implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.help_activity);

		((TextView)findViewById(R.id.tv_title)).setText(R.string.help_title);
		((ImageButton)findViewById(R.id.btn_left)).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.btn_left: {
			onBackPressed();
		} break;
		}
	}
}
