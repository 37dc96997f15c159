/*
 * Runs one game level around a GameView and switches overlay panels over a shared black backdrop:
 * pass, quit, success, pause and two purchase offers. Each change* or show* method toggles all
 * views of its panel together. Showing a panel sets screenState and locks gameView.lockScreen, and
 * hiding it unlocks. The button handlers then set screenState back to RUNNING and restart the
 * view. Music is controlled by sending intents to the media player service, gated by the "video"
 * preference. paySdk starts an order, and its billing callback routes on iPay to payYes3 or
 * payYes4.
 */
package com.games.fengyinchuanshuo.mm;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.galbenix.game.android.fengyinchuanshuo.common.Constants;

import java.util.HashMap;

import mm.purchasesdk.OnPurchaseListener;

public class GameActivity extends Activity {
	/**
	 * Purchase type from the last paySdk call, parsed from its string. paySucess switches on it,
	 * so it must be set before the billing callback fires; only 3 and 4 have any effect.
	 */
	private int iPay = 0;

	/**
	 * Holds one of the constants below. The back key and onPause only open a panel while it is
	 * RUNNING, and onStop sends its stop only when it is not.
	 */
	public int screenState = 0;
	public static final int RUNNING = 0;//游戏运行
	public static final int PAUSE = 1;//暂停
	public static final int PASS = 2;//通关
	public static final int QUIT = 3;//退出现实
	public static final int SUCCESS = 4;//成功通关
	/**
	 * Values handed to gameView.paySucsess: INT_XinShou by payYes3 and INT_BACKSTEP by payYes4.
	 */
	public static final int INT_XinShou = 3;
	public static final int INT_BACKSTEP = 5;

	/**
	 * Passed straight to View.setVisibility: 0 equals View.VISIBLE and 4 equals View.INVISIBLE, so
	 * hidden panels keep their layout space.
	 */
	private static final int SHOW = 0;
	private static final int HIDDEN = 4;

	/**
	 * Backdrop shared by every panel, so hiding any panel also hides it, even if another panel is
	 * still shown.
	 */
	private ImageView bg_black;
	private ImageView pass_img, success_img, quit_img, pause_img;
	private Button again_btn_pass, backStep_btn, reset_btn;
	private Button continue_btn_pass, quit_btn, continue_btn_quit;
	private Button continue_btn_pause, quit_btn_pause;
	private Button quit_btn_success, return_btn_success;
	private ImageView mm_img_bg;
	private ImageView mm_img_text4;
	private Button mm_btn_lingqu4, mm_btn_quxiao4;
	private ImageView mm_img_text3;
	private Button mm_btn_lingqu3, mm_btn_quxiao3;
	private GameView gameView;
	private SharedPreferences mSharedPre;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The window feature must be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);  //设置成无标题形式
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);  //设置成全屏形式
		setContentView(R.layout.game);
		findViews();
		mSharedPre = getSharedPreferences("grades", MODE_PRIVATE);
		setListeners();
		// Offer panel 3 is shown on every launch while "mmxinshou" is true or missing.
		boolean bXinshou = mSharedPre.getBoolean(
			"mmxinshou", true);
		if (bXinshou)
			showXinshoulibao();
	}

	/**
	 * Each cast assumes the game layout holds a view of that type under that id; a mismatch throws
	 * ClassCastException on startup.
	 */
	private void findViews() {
		gameView = (GameView) findViewById(R.id.gameView);
		bg_black = (ImageView) findViewById(R.id.black_bg);
		pass_img = (ImageView) findViewById(R.id.pass_img);
		again_btn_pass = (Button) findViewById(R.id.again);
		continue_btn_pass = (Button) findViewById(R.id.goon_pass);
		quit_img = (ImageView) findViewById(R.id.quit_img);
		quit_btn = (Button) findViewById(R.id.quit);
		continue_btn_quit = (Button) findViewById(R.id.goon_quit);
		success_img = (ImageView) findViewById(R.id.success_img);
		quit_btn_success = (Button) findViewById(R.id.quit_success);
		return_btn_success = (Button) findViewById(R.id.return_success);
		pause_img = (ImageView) findViewById(R.id.pause_img);
		quit_btn_pause = (Button) findViewById(R.id.quit_pause);
		continue_btn_pause = (Button) findViewById(R.id.goon_pause);

		mm_img_bg = (ImageView) findViewById(R.id.mm_bg);
		mm_img_text4 = (ImageView) findViewById(R.id.mm_text4);
		mm_btn_lingqu4 = (Button) findViewById(R.id.mm_yes4);
		mm_btn_quxiao4 = (Button) findViewById(R.id.mm_no4);
		mm_img_text3 = (ImageView) findViewById(R.id.mm_text3);
		mm_btn_lingqu3 = (Button) findViewById(R.id.mm_yes3);
		mm_btn_quxiao3 = (Button) findViewById(R.id.mm_no3);
	}

	/**
	 * Stops the view's refresh first so the game is frozen behind panel 3. Its cancel button
	 * resumes the game with playDest.
	 */
	private void showXinshoulibao() {
		gameView.stopAnimRefresh();
		mm_showXinshou(SHOW);
	}

	private void setListeners(){
		// Cancel on offer 4 hides it and resumes. The confirm button below only starts an order;
		// the panel closes in payYes4, and only after a successful payment.
		mm_btn_quxiao4.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				GameActivity.this.screenState = RUNNING;
				GameActivity.this.showSDK_mm(HIDDEN);
				//使游戏继续运作
				GameActivity.this.gameView.playDest();
			}
		});
		mm_btn_lingqu4.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				paySdk("4", GameActivity.this);
			}
		});
		mm_btn_quxiao3.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				GameActivity.this.screenState = RUNNING;
				mm_showXinshou(HIDDEN);
				//使游戏继续运作
				GameActivity.this.gameView.playDest();
			}
		});
		mm_btn_lingqu3.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				paySdk("3", GameActivity.this);
			}
		});
		// Replay after passing: changePass unlocks the view first, then reset restarts the level.
		again_btn_pass.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				GameActivity.this.changePass(HIDDEN);
				gameView.reset();
				GameActivity.this.screenState = RUNNING;
			}
		});
		continue_btn_pass.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				GameActivity.this.changePass(HIDDEN);
				gameView.nextGrade();
				GameActivity.this.screenState = RUNNING;
			}
		});
		// Quit to the main menu: transMusic stops the music only when "video" is enabled, then
		// this activity finishes.
		quit_btn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(GameActivity.this, MainActivity.class);
				GameActivity.this.startActivity(intent);
				GameActivity.this.changeQuit(HIDDEN);
				transMusic();
				GameActivity.this.finish();
			}
		});
		continue_btn_quit.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				GameActivity.this.screenState = RUNNING;
				GameActivity.this.changeQuit(HIDDEN);
				gameView.playDest();
			}
		});
		// Only finishes, returning to whatever activity is below on the back stack.
		quit_btn_success.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				GameActivity.this.finish();
			}
		});
		// Opens grade selection through an action string, which must match an intent filter
		// declared for that activity.
		return_btn_success.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent("com.games.fengyinchuanshuo.mm.SelectGradeActivity");
				GameActivity.this.startActivity(intent);
				GameActivity.this.changeSucc(HIDDEN);
				GameActivity.this.finish();
			}
		});
		quit_btn_pause.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent("com.games.fengyinchuanshuo.mm.SelectGradeActivity");
				GameActivity.this.startActivity(intent);
				GameActivity.this.changePause(HIDDEN);
				transMusic();
				GameActivity.this.finish();
			}
		});
		continue_btn_pause.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				GameActivity.this.screenState = RUNNING;
				GameActivity.this.changePause(HIDDEN);
				gameView.playDest();
			}
		});
	}
	/**
	 * Sends STOP_PLAYING_MUSIC only when the "video" preference is true; otherwise nothing is
	 * sent.
	 */
	private void transMusic() {
		//向服务发送声音控制信息
		boolean video = mSharedPre.getBoolean("video", true);
		if (video){    
	        	 Intent intent = new Intent("com.games.fengyinchuanshuo.mm.MediaPlayerService");
	 			 intent.putExtra(Constants.MUSIC_STATE, Constants.STOP_PLAYING_MUSIC);
	 			 startService(intent);
		}
	}
	/**
	 * Showing sets screenState to PASS and locks the view. Hiding unlocks it but leaves
	 * screenState for the caller to reset; the other change methods follow the same pattern.
	 */
	public void changePass(int state) {
		pass_img.setVisibility(state);
		again_btn_pass.setVisibility(state);
		continue_btn_pass.setVisibility(state);

		bg_black.setVisibility(state);
		if (state == SHOW) {
			this.screenState = PASS;
			this.gameView.lockScreen = true;
		} else {
			this.gameView.lockScreen = false;
		}
	}
	public void changeQuit(int state) {
		quit_img.setVisibility(state);
		quit_btn.setVisibility(state);
		continue_btn_quit.setVisibility(state);

		bg_black.setVisibility(state);
		if (state == SHOW) {
			this.screenState = QUIT;
			this.gameView.lockScreen = true;
		} else {
			this.gameView.lockScreen = false;
		}
	}
	public void changeSucc(int state) {
		success_img.setVisibility(state);
		quit_btn_success.setVisibility(state);
		return_btn_success.setVisibility(state);
		bg_black.setVisibility(state);
		if (state == SHOW) {
			this.screenState = SUCCESS;
			this.gameView.lockScreen = true;
		} else {
			this.gameView.lockScreen = false;
		}
	}
	public void changePause(int state) {
		pause_img.setVisibility(state);
		quit_btn_pause.setVisibility(state);
		continue_btn_pause.setVisibility(state);
		bg_black.setVisibility(state);
		if (state == SHOW) {
			this.screenState = PAUSE;
			this.gameView.lockScreen = true;
		} else {
			this.gameView.lockScreen = false;
		}
	}
	/**
	 * Showing offer 4 sets screenState to QUIT, the same value as the quit dialog, so the back key
	 * and onPause treat it as not running.
	 */
	public void showSDK_mm(int state){
		mm_img_bg.setVisibility(state);
		mm_btn_lingqu4.setVisibility(state);
		mm_btn_quxiao4.setVisibility(state);
		mm_img_text4.setVisibility(state);
		bg_black.setVisibility(state);
		if (state == SHOW) {
			this.screenState = QUIT;
			this.gameView.lockScreen = true;
		} else {
			this.gameView.lockScreen = false;
		}
	}
	/**
	 * Shares mm_img_bg with offer 4, so hiding either offer hides that common background.
	 */
	public void mm_showXinshou(int state) {
		mm_img_bg.setVisibility(state);
		mm_btn_lingqu3.setVisibility(state);
		mm_btn_quxiao3.setVisibility(state);
		mm_img_text3.setVisibility(state);
		bg_black.setVisibility(state);
		if (state == SHOW) {
			this.screenState = QUIT;
			this.gameView.lockScreen = true;
		} else {
			this.gameView.lockScreen = false;
		}
	}
	/**
	 * Back while RUNNING freezes the view and opens the quit dialog; in any other state nothing
	 * happens. This method always returns false and never calls super.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (this.screenState == RUNNING) {
				this.gameView.stopAnimRefresh();
				changeQuit(SHOW);
			}
		}
		return false;
	}
	/**
	 * Leaving while running freezes the game behind the pause panel, so the player returns to it.
	 * The music stop is sent whatever the "video" flag is.
	 */
	protected void onPause() {
		super.onPause();
		if (this.screenState == RUNNING) {
			this.gameView.stopAnimRefresh();
			changePause(SHOW);
		}
		//向服务发送声音控制信息
		Intent intent = new Intent("com.games.fengyinchuanshuo.mm.MediaPlayerService");
		intent.putExtra(Constants.MUSIC_STATE, Constants.STOP_PLAYER_MUSIC);
		startService(intent);
	}
	/**
	 * Music restarts only when enabled. screenState goes back to RUNNING only if no panel holds
	 * the lock, so a pause panel opened in onPause keeps the state at PAUSE.
	 */
	protected void onResume() {
		super.onResume();
		//向服务发送声音控制信息
		if (mSharedPre.getBoolean("video", true)) {
			Intent intent = new Intent("com.games.fengyinchuanshuo.mm.MediaPlayerService");
			intent.putExtra(Constants.MUSIC_STATE, Constants.START_PLAYER_MUSIC);
			startService(intent);
		}
		if (!this.gameView.lockScreen) {
			this.screenState = RUNNING;
		}
	}
	protected void onStop() {
		super.onStop();
		// onPause runs before this and leaves screenState at PAUSE if it was RUNNING, so the check
		// looks at the state after that change.
		if (this.screenState != RUNNING) {
			Intent intent = new Intent("com.games.fengyinchuanshuo.mm.MediaPlayerService");
			intent.putExtra(Constants.MUSIC_STATE, Constants.STOP_PLAYER_MUSIC);
			startService(intent);
		}
	}
	
	
	
	
	
	/**付费方法*/
	private void payYes4() {
		// Success path for type 4: grants INT_BACKSTEP in the view, then closes offer 4 and
		// resumes play.
		gameView.paySucsess(INT_BACKSTEP);
		this.screenState = RUNNING;
		showSDK_mm(HIDDEN);
		gameView.playDest();
	}
	/**
	 * Success path for type 3: calls xinshouLingqu before granting INT_XinShou, then closes offer
	 * 3 and resumes play.
	 */
	private void payYes3() {
		gameView.xinshouLingqu();
		gameView.paySucsess(INT_XinShou);
		this.screenState = RUNNING;
		mm_showXinshou(HIDDEN);
		gameView.playDest();
	}
	/**
	 * Empty, so a failed payment leaves the offer panel showing and the view still locked.
	 */
	private void payNo() {
	}
	
	/**
	 * parseInt throws NumberFormatException on a non-numeric type. For example, paySdk("3", ...)
	 * stores iPay 3 and looks up key "3" in YiDongMMConfig.mapPay for the order code; on success
	 * payYes3 runs.
	 */
	public void paySdk(String payType, Activity activity){
		this.iPay = Integer.parseInt(payType);
		String strMoney = YiDongMMConfig.mapPay.get(payType);
		YiDongMMConfig.purchase.order(activity, strMoney,
				new OnPurchaseListener() {
					public void onAfterApply() {
					}
					public void onAfterDownload() {
					}
					public void onBeforeApply() {
					}
					public void onBeforeDownload() {
					}
					public void onBillingFinish(int arg0, HashMap arg1) {
						// 购买结果回调信息
						if ((arg0 == 102) || (arg0 == 104) || (arg0 == 1001)) { // 说明购买成功
							Toast.makeText(GameActivity.this, "支付成功", Toast.LENGTH_LONG).show();
							paySucess();
							return;
						}
						Toast.makeText(GameActivity.this, "支付失败", Toast.LENGTH_LONG).show();
						payNo();
					}
					public void onInitFinish(int arg0) {
					}
					public void onQueryFinish(int arg0, HashMap arg1) {
					}
					public void onUnsubscribeFinish(int arg0) {
					}
				});

	}
	/**
	 * Values other than 3 or 4 fall to default and change nothing.
	 */
	void paySucess(){
			switch (iPay) {
			case 3:
				payYes3();
				break;
			case 4:
				payYes4();
				break;
			default:
				break;
			}
	}
}
