/*
 * Two-page help screen. The next and previous buttons swap which of two images is visible, and
 * each button hides itself on the page where it would do nothing. The back key starts MainActivity
 * and finishes this activity.
 */
package com.games.fengyinchuanshuo.mm;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

public class HelpActivity extends Activity {
	
	private Button nextBtn;
	private Button preBtn;
	private ImageView help_num_one;
	private ImageView help_num_two;
	

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);  //设置成无标题形式
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);  //设置成全屏形式
		setContentView(R.layout.help);
		findViews();
		setListeners();
	}

	private void findViews() {
		preBtn = (Button)findViewById(R.id.prePage);
		nextBtn = (Button)findViewById(R.id.nextPage);
		help_num_one = (ImageView)findViewById(R.id.help_num_one);
		help_num_two = (ImageView)findViewById(R.id.help_num_two);
	}
	
	private void setListeners() {
		// Goes back to page one and hides the previous button, since there is no earlier page.
		preBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				help_num_one.setVisibility(View.VISIBLE);
				help_num_two.setVisibility(View.INVISIBLE);
				
				preBtn.setVisibility(View.INVISIBLE);
				nextBtn.setVisibility(View.VISIBLE);
			}
		});
		// Goes to page two and hides the next button, since there is no later page.
		nextBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				help_num_two.setVisibility(View.VISIBLE);
				help_num_one.setVisibility(View.INVISIBLE);
				
				preBtn.setVisibility(View.VISIBLE);
				nextBtn.setVisibility(View.INVISIBLE);
			}
		});
	}
	
	/**
	 * Back restarts MainActivity rather than relying on the back stack. This method always returns
	 * false.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent(HelpActivity.this, MainActivity.class);
			startActivity(intent);
			this.finish();
		}
		return false;
	}

}
