/*
 * Runs the game's start menu: it lays out the menu buttons and three in-app purchase offer panels,
 * starts or stops background music by sending commands to the music service, and grants purchased
 * rewards by writing shared preferences. Offer buttons call paySdk, which records the chosen offer
 * in iPay and places the order. The billing callback then either calls payYes to apply the reward
 * or hides the panels. The daily offer is gated by comparing today's day of the month with the day
 * last saved under "Day" in the "userinfo" preferences.
 */
package com.games.fengyinchuanshuo.mm;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.format.Time;
import android.util.Log;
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

public class MainActivity extends Activity {
	private Button start_btn;
	private Button instal_btn;
	private Button help_btn;

	private ImageView mm_img_bg;
	private ImageView mm_img_text1;
	private Button mm_btn_lingqu1;
	private Button mm_btn_quxiao1;
	private ImageView mm_img_text2;
	private Button mm_btn_lingqu2;
	private Button mm_btn_quxiao2;
	private ImageView mm_img_text5;
	private Button mm_btn_lingqu5;
	private Button mm_btn_quxiao5;

	private Button  mm_btn_OpenAllLv;//直接付费
	private Button  mm_btn_Debark;//直接付费

	private SharedPreferences mSharedPre;
	private SharedPreferences.Editor prefsEditor;
	private SharedPreferences video_prefs;

	/**
	 * Code of the offer being ordered (1, 2 or 5), set by paySdk before the order and read by
	 * payYes when billing finishes.
	 */
	private int iPay = 0;
	/**
	 * Today's day of month and the day the daily offer was last bought; both starting values of
	 * 100 are replaced in onCreate before any listener can run.
	 */
	private int m_iJINDay = 100;
	private int m_iBackDay = 100;
	/**
	 * Amount added to the stored "selectBack" count when offer 1 is bought.
	 */
	public static final int INT_TimeBigBag = 12;
	private static final int SHOW = 0x00;
	private static final int HIDDEN = 0x04;



	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.main);
		// The "grades" preferences hold both the music switch read here and the rewards that
		// payYes writes.
		video_prefs = getSharedPreferences("grades", Context.MODE_PRIVATE);
		boolean isOpen = video_prefs.getBoolean("video", true);
		if(isOpen) {
			Intent music = new Intent("com.games.fengyinchuanshuo.mm.MediaPlayerService");
			music.putExtra(Constants.MUSIC_STATE, Constants.START_PLAYER_MUSIC);
			startService(music);
		}

		// Runs before setListeners, so the purchase config is set up before any offer button can
		// call paySdk.
		YiDongMMConfig.initConfig(this);

		findViews();
		setListeners();

		m_iJINDay = ShowTime();
		Log.v("获取当天日期",""+m_iJINDay);

		// Returns 0 when no daily purchase has been saved; since a day of month is 1 to 31, the
		// daily offer then always shows.
		m_iBackDay = getIntPreferences(this, "Day");
		Log.v("获取昨日日期",""+m_iBackDay);
	}

	/**
	 * Reads an int from the "userinfo" preferences, or 0 if the key is absent; pairs with
	 * setIntPreferences below.
	 */
	public static int getIntPreferences(Context context, String name) {
		SharedPreferences preferences = context.getSharedPreferences(
				"userinfo", MODE_PRIVATE);
		return preferences.getInt(name, 0);
	}

	public static void setIntPreferences(Context context, String name,
			int value) {
		// commit writes synchronously, so the saved day is stored before this method returns.
		SharedPreferences.Editor sharedata = context.getSharedPreferences(
				"userinfo", MODE_PRIVATE).edit();
		sharedata.putInt(name, value);
		sharedata.commit();
	}

	private void findViews() {
		start_btn = (Button) findViewById(R.id.start);
		instal_btn = (Button) findViewById(R.id.instal);
		help_btn = (Button) findViewById(R.id.help);

		mm_img_bg = (ImageView)findViewById(R.id.mm_bg);
		mm_img_text1 = (ImageView)findViewById(R.id.mm_text1);
		mm_btn_lingqu1 = (Button)findViewById(R.id.mm_yes1);
		mm_btn_quxiao1 = (Button)findViewById(R.id.mm_no1);
		mm_img_text2 = (ImageView)findViewById(R.id.mm_text2);
		mm_btn_lingqu2 = (Button)findViewById(R.id.mm_yes2);
		mm_btn_quxiao2 = (Button)findViewById(R.id.mm_no2);
		mm_img_text5 = (ImageView)findViewById(R.id.mm_text5);
		mm_btn_lingqu5 = (Button)findViewById(R.id.mm_yes5);
		mm_btn_quxiao5 = (Button)findViewById(R.id.mm_no5);

		mm_btn_OpenAllLv = (Button)findViewById(R.id.mm_openlvel);
		mm_btn_Debark = (Button)findViewById(R.id.mm_debark);
	}

	// 1 shows the menu with the first offer, 0 hides every offer panel
	public void showSDK_mm(int iInt)
	{
		// Mode 0 hides the background and all three offer panels but leaves the menu buttons as
		// they are; any value other than 0 or 1 changes nothing.
		if (1 == iInt)
		{
			mm_img_bg.setVisibility(1);
			mm_btn_lingqu1.setVisibility(1);
			mm_btn_quxiao1.setVisibility(1);
			mm_img_text1.setVisibility(1);

			start_btn.setVisibility(1);
			instal_btn.setVisibility(1);
			help_btn.setVisibility(1);

			mm_btn_OpenAllLv.setVisibility(1);
			mm_btn_Debark.setVisibility(1);
		}
		else if(0 == iInt)
		{
			mm_img_bg.setVisibility(HIDDEN);
			mm_btn_lingqu1.setVisibility(HIDDEN);
			mm_btn_quxiao1.setVisibility(HIDDEN);
			mm_img_text1.setVisibility(HIDDEN);

			mm_btn_lingqu2.setVisibility(HIDDEN);
			mm_btn_quxiao2.setVisibility(HIDDEN);
			mm_img_text2.setVisibility(HIDDEN);

			mm_btn_lingqu5.setVisibility(HIDDEN);
			mm_btn_quxiao5.setVisibility(HIDDEN);
			mm_img_text5.setVisibility(HIDDEN);
		}
	}

	// 1 shows the daily offer (once per day), 0 shows the unlock-all-levels offer
	public void showSDK_mm2(int iInt)
	{
		if (1 == iInt)
		{
			// Only the day of the month is compared: if the offer was bought on day 5, it stays
			// hidden for the rest of day 5 and shows again on day 6. When the days match, nothing
			// on screen changes.
			if(m_iJINDay != m_iBackDay)
			{
				mm_img_bg.setVisibility(1);
				mm_btn_lingqu2.setVisibility(1);
				mm_btn_quxiao2.setVisibility(1);
				mm_img_text2.setVisibility(1);

				mm_btn_lingqu5.setVisibility(HIDDEN);
				mm_btn_quxiao5.setVisibility(HIDDEN);
				mm_img_text5.setVisibility(HIDDEN);

				mm_btn_lingqu1.setVisibility(HIDDEN);
				mm_btn_quxiao1.setVisibility(HIDDEN);
				mm_img_text1.setVisibility(HIDDEN);
			}

		}
		else if(0 == iInt)
		{

			// Shown with no day check, and offers 1 and 2 are hidden so that only one panel is
			// visible at a time.
			mm_img_bg.setVisibility(1);
			mm_btn_lingqu5.setVisibility(1);
			mm_btn_quxiao5.setVisibility(1);
			mm_img_text5.setVisibility(1);

			mm_btn_lingqu2.setVisibility(HIDDEN);
			mm_btn_quxiao2.setVisibility(HIDDEN);
			mm_img_text2.setVisibility(HIDDEN);

			mm_btn_lingqu1.setVisibility(HIDDEN);
			mm_btn_quxiao1.setVisibility(HIDDEN);
			mm_img_text1.setVisibility(HIDDEN);
		}
	}

	private void setListeners() {
		
		// Opens the menu with offer 1 already shown.
		showSDK_mm(1);

		mm_btn_lingqu1.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				// The string passed is both the offer code parsed into iPay and the key looked up
				// in mapPay.
				paySdk("1",MainActivity.this);
			}

		});

		mm_btn_quxiao1.setOnClickListener(new OnClickListener()
		{

			public void onClick(View v)
			{
				// Every cancel button only hides the offer panels; nothing is bought.
				showSDK_mm(0);
			}

		});

		mm_btn_lingqu2.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				paySdk("2",MainActivity.this);
			}

		});

		mm_btn_quxiao2.setOnClickListener(new OnClickListener()
		{

			public void onClick(View v)
			{
				showSDK_mm(0);
			}

		});

		mm_btn_lingqu5.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				paySdk("5",MainActivity.this);
			}

		});

		mm_btn_quxiao5.setOnClickListener(new OnClickListener()
		{

			public void onClick(View v)
			{
				showSDK_mm(0);
			}

		});


		mm_btn_Debark.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				showSDK_mm2(1);
			}

		});

		mm_btn_OpenAllLv.setOnClickListener(new OnClickListener()
		{

			public void onClick(View v)
			{
				showSDK_mm2(0);
			}

		});


		start_btn.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {

				// Each menu button starts its screen by action name and finishes this activity, so
				// back from that screen does not return here; SelectGradeActivity starts a new
				// MainActivity instead.
				Intent intent = new Intent(
						"com.games.fengyinchuanshuo.mm.SelectGradeActivity");
				startActivity(intent);

				finish();

			}

		});

		instal_btn.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				Intent intent = new Intent(
						"com.games.fengyinchuanshuo.mm.InstalActivity");
				startActivity(intent);
				finish();
			}

		});

		help_btn.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				Intent intent = new Intent(
						"com.games.fengyinchuanshuo.mm.HelpActivity");
				startActivity(intent);
				finish();
			}

		});
	}

	/**
	 * Applies the reward for the offer in iPay after a successful billing result, then hides the
	 * panels. Offer 1 adds 12 to "selectBack" (default 3, so a first purchase gives 15). Offer 2
	 * adds 8 (default 3 gives 11) and marks today as used. Offer 5 replaces the whole "grades"
	 * string. Any other iPay only hides the panels.
	 */
	private void payYes()
	{
		if (1 == iPay)
		{
			mSharedPre = getSharedPreferences("grades", Context.MODE_PRIVATE);
			prefsEditor = mSharedPre.edit();
			int backstep = mSharedPre.getInt("selectBack", 3);
			backstep = backstep + INT_TimeBigBag;
			prefsEditor.putInt("selectBack",backstep);

			prefsEditor.commit();
		}
		else if (2 == iPay)
		{
			mSharedPre = getSharedPreferences("grades", Context.MODE_PRIVATE);
			prefsEditor = mSharedPre.edit();
			int backstep = mSharedPre.getInt("selectBack", 3);
			backstep = backstep + 8;
			prefsEditor.putInt("selectBack",backstep);
			prefsEditor.commit();
			// Saved to preferences and mirrored in m_iBackDay, so showSDK_mm2(1) hides the daily
			// offer for the rest of this session and after restarts on the same day of month.
			setIntPreferences(MainActivity.this, "Day", m_iJINDay);
			m_iBackDay = m_iJINDay;
		}
		else if(5 == iPay)
		{
			mSharedPre = getSharedPreferences("grades", Context.MODE_PRIVATE);
			prefsEditor = mSharedPre.edit();
			String newStr = "51,52,53,54,55,56,57,58,59,60,61,62,63,64,65,66,67,68,69,70,71,72,73,74,75,76,77,78,79,80,81,82,83,84,85,86,87,88,89,90,91,92,93,94,95,96,97,98,99,100";
			// Overwrites any stored value rather than merging with it.
			prefsEditor.putString("grades",newStr);
			prefsEditor.commit();

		}
		showSDK_mm(0);
	}


	
	public void paySdk(String Str,Activity activity)
	{

		// Stored before ordering because the billing callback receives no offer code; payYes reads
		// it later. A non-numeric string would throw NumberFormatException here.
		iPay = Integer.parseInt(Str);

		String strMoney = YiDongMMConfig.mapPay.get(Str);
		
		YiDongMMConfig.purchase.order(activity, strMoney,
				new OnPurchaseListener() {

					@Override
					public void onAfterApply() {

					}

					@Override
					public void onAfterDownload() {

					}

					@Override
					public void onBeforeApply() {

					}

					@Override
					public void onBeforeDownload() {

					}

					@Override
					public void onBillingFinish(int arg0, HashMap arg1) {
						// The three success codes each show a toast and call payYes; every other
						// code shows a failure toast and hides the panels without granting
						// anything.
						switch (arg0) {

						case 102: // 表示订购流程结束，应该是订购成功

							Toast.makeText(MainActivity.this, "支付成功",
									Toast.LENGTH_LONG).show();
							payYes();
							break;
						case 104: // 表示订购流程结束，应该是订购成功

							Toast.makeText(MainActivity.this, "支付成功",
									Toast.LENGTH_LONG).show();
							payYes();
							break;
						case 1001: // 表示订购流程结束，无额外信息

							Toast.makeText(MainActivity.this, "支付成功",
									Toast.LENGTH_LONG).show();
							
							payYes();
							break;
						default:
							Toast.makeText(MainActivity.this, "支付失败",
									Toast.LENGTH_LONG).show();
							showSDK_mm(0);
							break;

						}

					}

					@Override
					public void onInitFinish(int arg0) {

					}

					@Override
					public void onQueryFinish(int arg0, HashMap arg1) {

					}

					@Override
					public void onUnsubscribeFinish(int arg0) {

					}

				});
	}

	/**
	 * Returns only the day of month (1 to 31) for the current time in the GMT+8 zone, which is all
	 * that the daily-offer check compares.
	 */
	private int ShowTime()
	{
		Time t = new Time("GMT+8");
		t.setToNow(); // 取得系统时间。
		int year = t.year;
		int month = t.month;
		int date = t.monthDay;
		int minute = t.minute;
		int hour = t.hour;
		int second = t.second;
		return date;
	}

	public boolean onKeyDown(int keyCode,KeyEvent event)
	{
		// Back tells the music service to stop before closing the menu.
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			Intent music = new Intent("com.games.fengyinchuanshuo.mm.MediaPlayerService");
			music.putExtra(Constants.MUSIC_STATE, Constants.STOP_PLAYER_MUSIC);
			startService(music);
			finish();
		}
		return false;
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Re-sends start when music is enabled. Because onPause and onStop release the player,
		// this recreates it from the beginning; right after onCreate the service ignores the
		// repeat because a player already exists.
		if(video_prefs.getBoolean("video", true)) {
			Intent music = new Intent("com.games.fengyinchuanshuo.mm.MediaPlayerService");
			music.putExtra(Constants.MUSIC_STATE, Constants.START_PLAYER_MUSIC);
			startService(music);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Both onPause and onStop send stop; the second one finds no player and does nothing.
		Intent music = new Intent("com.games.fengyinchuanshuo.mm.MediaPlayerService");
		music.putExtra(Constants.MUSIC_STATE, Constants.STOP_PLAYER_MUSIC);
		startService(music);
	}

	@Override
	protected void onStop() {
		super.onStop();
		Intent music = new Intent("com.games.fengyinchuanshuo.mm.MediaPlayerService");
		music.putExtra(Constants.MUSIC_STATE, Constants.STOP_PLAYER_MUSIC);
		startService(music);
	}

}
