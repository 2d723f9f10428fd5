/*
 * Shows the title and body of one clause, passed in the "title" and "body" extras by
 * AgreeListActivity, under a fixed agreement header with a back button.
 */
package kr.co.obsavan.mobilecall.ui.login.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import kr.co.obsavan.mobilecall.CActivity;
import kr.co.obsavan.mobilecall.R;

public class AgreeViewActivity extends CActivity
implements View.OnClickListener {
	
	private TextView tvTitle;
	private TextView tvBody;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.agree_view_activity);
		
		((TextView)findViewById(R.id.tv_title)).setText(R.string.agreement);
		((ImageButton)findViewById(R.id.btn_left)).setOnClickListener(this);
		
		tvTitle = (TextView)findViewById(R.id.tv_agree_view_title);
		tvBody = (TextView)findViewById(R.id.tv_agree_view_body);
		
		Intent intent = getIntent();
		// The caller must supply extras, because getExtras returns null for an intent started
		// without any.
		Bundle extra = intent.getExtras();
		tvTitle.setText(extra.getString("title"));
		tvBody.setText(extra.getString("body"));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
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
