/*
 * Shows a 10 by 5 grid of level tiles over a background and lets a touch pick a level. A
 * comma-separated string from the grades preferences is parsed into grades[row][column], and each
 * value also sets the tile drawn in that cell. A touch is mapped to a column and row by fixed
 * pixel bands; if that cell's value is above 50, it is saved under the select-grade key, music is
 * switched if enabled, and the owning SelectGradeActivity sends its intent.
 */
package com.games.fengyinchuanshuo.mm;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import com.galbenix.game.android.fengyinchuanshuo.common.Constants;
import com.galbenix.game.android.fengyinchuanshuo.common.TiledLayer;

public class SelectGradeView extends View {

	/**
	 * Indexed [row][column]: 5 rows of 10 columns.
	 */
	private int[][] grades = new int[5][10];

	private TiledLayer grade_tiled;

	private Bitmap bg;

	private SharedPreferences grades_prefs;

	private SharedPreferences.Editor prefsEditor;

	private SelectGradeActivity mActivity;

	public SelectGradeView(Context context) {
		super(context);
		grades_prefs = context.getSharedPreferences(
				Constants.GRADES_PREFS,
				Context.MODE_PRIVATE);
		prefsEditor = grades_prefs.edit();
		// The context must be a SelectGradeActivity, or this cast throws ClassCastException.
		mActivity = (SelectGradeActivity) context;

		// init must run before the tile loop, or every cell would be set from the array's initial
		// zeros.
		init();

		grade_tiled = new TiledLayer(10, 5, BitmapFactory.decodeResource(
				getResources(), R.drawable.grades), 36, 36);

		for (int i = 0; i < 5; i++) {
			for (int j = 0; j < 10; j++) {
				// Arguments go j before i, the transpose of grades[i][j].
				grade_tiled.setCell(j, i, grades[i][j]);
			}
		}

	this.bg = BitmapFactory.decodeResource(getResources(), R.drawable.bg_grade);
	}

	private void init() {
		// The default holds 50 values: 51 first, then 2 to 50, so with nothing saved only the
		// top-left cell passes the above-50 check. A stored string needs at least 50 integer
		// entries.
		String savedGrades = grades_prefs.getString("grades",
				"51,2,3,4,5,6,7,8,9,10,11,12,13,14,15,16,17,18,19,20,21,22,23,24,25,26,27,28,29,30,31,32,33,34,35,36,37,38,39,40,41,42,43,44,45,46,47,48,49,50");
		String[] strGrades = savedGrades.split(",");
		int index = 0;
		for (int i = 0; i < 5; i++) {
			for (int j = 0; j < 10; j++) {
				grades[i][j] = Integer.valueOf(strGrades[index]);
				index++;
			}
		}

	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawBitmap(bg, 0, 0, new Paint());
		grade_tiled.paint(canvas, 40, 40, 50, 50);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Raw screen coordinates, so the pixel bands below assume the view starts at the screen
		// origin.
		float x = event.getRawX();
		float y = event.getRawY();

		int ix = getSelectX((int) x);
		int iy = getSelectY((int) y);

		if (ix != -1 && iy != -1) {
			// 点击 准备 开始游戏
			int grade = grades[iy][ix];
			if (grade > 50) {
				//选关 成功
				prefsEditor.putInt(
						Constants.INTENT_MESSAGE_SELECT_GRADE, grade);
				// commit writes synchronously, so the value is stored before sendIntent runs.
				prefsEditor.commit();
				if (grades_prefs.getBoolean(Constants.VIDEO_PREFS, true)) {
					mActivity.tranMusic();
				}
				mActivity.sendIntent();
			}
		}
		return super.onTouchEvent(event);
	}

	/**
	 * Columns are 36-pixel bands every 40 pixels from 40; gaps give -1. Example: x=250 falls in
	 * 240–276 and gives 5, while x=78 falls between bands and gives -1.
	 */
	private int getSelectX(int x) {
		int result = -1;
		if (x > 0 && x < 200) {
			if (x >= 40 && x <= 76) {
				result = 0;
			} else if (x >= 80 && x <= 116) {
				result = 1;
			} else if (x >= 120 && x <= 156) {
				result = 2;
			} else if (x >= 160 && x <= 196) {
				result = 3;
			}
		} else if (x >= 200 && x < 400) {
			if (x >= 200 && x <= 236) {
				result = 4;
			} else if (x >= 240 && x <= 276) {
				result = 5;
			} else if (x >= 280 && x <= 316) {
				result = 6;
			} else if (x >= 320 && x <= 356) {
				result = 7;
			} else if (x >= 360 && x <= 396) {
				result = 8;
			}
		} else if (x >= 400 && x <= 436) {
			result = 9;
		}
		return result;
	}

	/**
	 * Rows are 36-pixel bands every 50 pixels from 50; e.g. y=260 gives 4, y=90 gives -1.
	 */
	private int getSelectY(int y) {
		int result = -1;
		if (y >= 0 && y < 200) {
			if (y >= 50 && y <= 86) {
				result = 0;
			} else if (y >= 100 && y <= 136) {
				result = 1;
			} else if (y >= 150 && y <= 186) {
				result = 2;
			}
		} else if (y >= 200 && y < 300) {
			if (y >= 200 && y <= 236) {
				result = 3;
			} else if (y >= 250 && y <= 286) {
				result = 4;
			}
		}
		return result;
	}

}
