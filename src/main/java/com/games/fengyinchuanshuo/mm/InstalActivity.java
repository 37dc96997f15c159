/*
 * Settings screen for the music ("video") and vibration switches, stored as booleans in the
 * "grades" preferences that GameActivity also reads. findViews loads both flags and paints each
 * pair of on/off images. Each click handler acts only when it changes its flag, then repaints,
 * commits and, for music, tells the media player service to start or stop. The editor is created
 * once in onCreate and shared by all the handlers.
 */
package com.games.fengyinchuanshuo.mm;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.galbenix.game.android.fengyinchuanshuo.common.Constants;

public class InstalActivity extends Activity {
	
	private ImageView video_open, video_close;
	private ImageView vibration_open, vibration_close;
	/**
	 * In-memory copies of the saved flags; findViews overwrites these defaults before any listener
	 * is installed.
	 */
	private boolean video = true;
	private boolean vibration = true;
	private SharedPreferences mShared;
	// 对SharedPreferences进行编辑
	private Editor prefsEditor;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);  //设置成无标题形式
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);  //设置成全屏形式
		setContentView(R.layout.instal);
		mShared  = getSharedPreferences("grades", MODE_PRIVATE);
		// 对SharedPreferences进行编辑
		prefsEditor = mShared .edit();
		findViews();
		setListeners();
	}
	
	private void findViews() {
		// Reads preferences, so mShared must be set before this call. Missing keys default to
		// true, matching the fields.
		this.video = mShared.getBoolean("video", true);
		this.vibration = mShared.getBoolean("vibration", true);
		video_open = (ImageView)findViewById(R.id.video_open);
		video_close = (ImageView)findViewById(R.id.video_close);
		vibration_open = (ImageView)findViewById(R.id.vibration_open);
		vibration_close = (ImageView)findViewById(R.id.vibration_close);
		
		// Each switch is two images: the active side shows its own drawable and the other side a
		// link image. For example, with video true, open shows video_open and close shows
		// close_link.
		if (this.video) {
			video_open.setBackgroundResource(R.drawable.video_open);
			video_close.setBackgroundResource(R.drawable.close_link);
		} else {
			video_open.setBackgroundResource(R.drawable.open_link);
			video_close.setBackgroundResource(R.drawable.video_close);
		}

		if (this.vibration) {
			vibration_open.setBackgroundResource(R.drawable.vibration_open);
			vibration_close.setBackgroundResource(R.drawable.close_link);
		} else {
			vibration_open.setBackgroundResource(R.drawable.open_link);
			vibration_close.setBackgroundResource(R.drawable.vibration_close);
		}
	}
	
	public void setListeners(){

		
		video_open.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Tapping a switch that is already on does nothing, so no duplicate commit or
				// start intent is sent.
				if (video == false) {
					video = true;
					video_open.setBackgroundResource(R.drawable.video_open);
					video_close.setBackgroundResource(R.drawable.close_link);
					// 写入到文件
					prefsEditor.putBoolean("video", video);
					// commit writes synchronously, so GameActivity sees the new "video" value the
					// next time it reads it.
					prefsEditor.commit();

					//向服务发送声音控制信息
					Intent intent = new Intent("com.games.fengyinchuanshuo.mm.MediaPlayerService");
					intent.putExtra(Constants.MUSIC_STATE, Constants.START_PLAYER_MUSIC);
					// Music starts at once here rather than waiting for GameActivity.onResume.
					startService(intent);
				}
			}
		});
		
		video_close.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (video == true) {
					video = false;
					video_open.setBackgroundResource(R.drawable.open_link);
					video_close.setBackgroundResource(R.drawable.video_close);
					// 写入到文件
					prefsEditor.putBoolean("video", video);
					prefsEditor.commit();

					//向服务发送声音控制信息
					Intent intent = new Intent("com.games.fengyinchuanshuo.mm.MediaPlayerService");
					intent.putExtra(Constants.MUSIC_STATE, Constants.STOP_PLAYER_MUSIC);
					startService(intent);
				}
			}
		});
		
		// Vibration only saves the flag; no service is told about the change.
		vibration_open.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (vibration == false) {
					vibration = true;
					vibration_open.setBackgroundResource(R.drawable.vibration_open);
					vibration_close.setBackgroundResource(R.drawable.close_link);
					// 写入到文件
					prefsEditor.putBoolean("vibration", vibration);
					prefsEditor.commit();
				}
			}
		});

		vibration_close.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (vibration == true) {
					vibration = false;
					vibration_open.setBackgroundResource(R.drawable.open_link);
					vibration_close.setBackgroundResource(R.drawable.vibration_close);
					// 写入到文件
					prefsEditor.putBoolean("vibration", vibration);
					prefsEditor.commit();
				}
			}
		});
	}
	
	/**
	 * Back restarts MainActivity and finishes; always returns false.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent(InstalActivity.this, MainActivity.class);
			startActivity(intent);
			this.finish();
		}
		return false;
	}
	
}
