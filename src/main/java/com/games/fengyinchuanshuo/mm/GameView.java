/*
 * Runs a sliding-ball puzzle on a 9×9 board of 33-pixel tiles: tapping an arrow slides it and its
 * partner one tile and pushes balls ahead of and between them, while tapping a rotator turns the
 * balls on the eight cells around it one place along that ring. switchGrade supplies each level as
 * flat int arrays, which initNewGame turns into Coordinate lists plus parallel Sprite lists held
 * in a LayerManager. A tap flows from onTouchEvent to move, where direcMove, ballMove and
 * transMove collect the balls to shift and flag obstacles in the shared state and ballState
 * fields. Logical coordinates change first, then play or playTranAnim slides the sprites over 200
 * ms Handler ticks and finally checks for a pass with isPass. Every move that changes the board
 * appends a position snapshot that backStep can restore, and the undo count, grade progress and
 * sound and vibration settings live in the "grades" SharedPreferences.
 */
package com.games.fengyinchuanshuo.mm;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.galbenix.game.android.fengyinchuanshuo.common.Constants;
import com.galbenix.game.android.fengyinchuanshuo.common.LayerManager;
import com.galbenix.game.android.fengyinchuanshuo.common.SoundPoolPlayer;
import com.galbenix.game.android.fengyinchuanshuo.common.Sprite;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

/**
 * Uses a fixed pixel layout: the board's top-left corner is at (12,11) and tiles are 33 pixels
 * square, while the side panel and back-step button start at x 321. Touch conversion and drawing
 * both hard-code these numbers, so changing one means changing the other.
 */
public class GameView extends View {
	private static final String TAG = "GameView";
    /**
     * Board geometry is static and shared by every instance; init assigns it, so these hold 0
     * until a view has been constructed.
     */
    protected static int mXTileCount;
    protected static int mYTileCount;
    protected static int mTileWidth;
    protected static int mTileHeight;
    private static int mXOffset;
    private static int mYOffset;
    private Bitmap background_back,background_back_down,background_border,background_left,background_right;
    /**
     * Only slots 0 and 1 are decoded in init, and onDraw draws slot 1.
     */
    private Bitmap[] keys;
    /**
     * Indexed by the color constants RED to GREEN through each destination's destindex, so a
     * destination color outside 0–3 fails when drawn.
     */
    private Bitmap dest_img[];
    private Bitmap step_img,beststep_img,backstep_img,barrier_img,step_num_img,grade_num_img;
    private Paint mPaint;
    /**
     * True while a finger is down on the back-step button; onDraw shows the pressed image then.
     */
    private boolean isBack = false;
    /**
     * Logical board state in tile coordinates. direcList pairs with direcSprites and ballList with
     * ballSprites by index, and move, backStep and the animations rely on that pairing.
     */
    private ArrayList<Coordinate> destiList = new ArrayList<Coordinate>();
    private ArrayList<Coordinate> barrierList = new ArrayList<Coordinate>();
    private ArrayList<Coordinate> direcList = new ArrayList<Coordinate>();
    private ArrayList<Coordinate> ballList = new ArrayList<Coordinate>();
    private ArrayList<Sprite> direcSprites = new ArrayList<Sprite>();
    private ArrayList<Sprite> ballSprites = new ArrayList<Sprite>();
    /**
     * One timer per animation loop (arrow slide, destination blinking, rotation); each loop
     * reschedules itself every 200 ms until it ends.
     */
    private RefreshHandler mRedrawHandler = new RefreshHandler();
    private RefreshAnimHandler mAnimHandler = new RefreshAnimHandler();
    private RefreshTranAnimHandler mAnimTranHandler = new RefreshTranAnimHandler();
    /**
     * Undo snapshots from saveState. The last entry is always the current position, so undo
     * restores the one before it.
     */
    private ArrayList<Bundle> record = new ArrayList<Bundle>();
    private LayerManager layerMgr;
    private Resources res;
    private int grade = 1;
    public static final int READY = 1;
    public static final int RUNNING = 2;
    public static final int LOSE = 3;
    public static final int PAUSE = 0;
    public int pro_direc,pro_ball,pro_destination,pro_barrier;
    public int pro_transDires;
    /**
     * Undos left, saved under "selectBack".
     */
    public int backstep = 0;
    /**
     * Moves made in this grade; shown in the panel and compared with beststep when progress is
     * saved.
     */
    private int step;
    private int beststep;
    /**
     * Reused by setRectValue for every digit drawn, so onDraw must draw each digit before setting
     * the next.
     */
    private Rect src = new Rect();
    private Rect dst = new Rect();
    int first = 0;
    int last  = 0;
    int iBack = 0;
    /**
     * Stored progress value for the current grade, such as 57 or 157; recordGradeState rewrites
     * progress only while it is below 151.
     */
    private int rawGrade = 1;
    /**
     * Last grade: passing it shows the success screen instead of the pass screen, and there is no
     * later entry to raise.
     */
    private int totalGrade = 50;
    public boolean lockScreen = false;
    private boolean isVibrator = true;
    private GameActivity game;
    private SharedPreferences mSharedPre;
    private SharedPreferences.Editor prefsEditor;
    private Vibrator vibrator;
    private SoundPoolPlayer mSoundPlayer;
    private boolean isPlayVideo;
    /**
     * Direction codes as they appear in level data. UP and DOWN arrows come in pairs, as do LEFT
     * and RIGHT; NEGATIVE turns its ring clockwise and POSITIVE counter-clockwise, following
     * getNextCoord.
     */
    public static final int UP = 1;
	public static final int DOWN = 2;
	public static final int LEFT = 3;
	public static final int RIGHT = 4;
	public static final int NEGATIVE = 5;
	public static final int POSITIVE = 6;
	/**
	 * Ball and destination colors; they index dest_img and pick the ball sprite. SHOW is the
	 * argument passed to the GameActivity screen calls.
	 */
	private static final int RED = 0;
	private static final int YELLOW = 1;
	private static final int BLUE = 2;
	private static final int GREEN = 3;
	private static final int HIDDEN = 4;
	private static final int SHOW = 0;
	/**
	 * Set to 1 by direcMove when the arrow pair cannot slide; move then skips the slide. Reset to
	 * 0 after each tap.
	 */
	int state = 0;
	/**
	 * Indices of the balls a move will shift. It is a set, so a ball reached by two push chains
	 * moves once; it is cleared after each tap, once the animation has copied it.
	 */
	HashSet<Integer> balls = new HashSet<Integer>();
	/**
	 * Set to 1 when the chain ballMove or transMove is following hits an obstacle; move then
	 * leaves that chain's balls out of balls and resets it.
	 */
	int ballState = 0;
	/**
	 * Balls met by one ballMove chain, kept apart until it is known whether the chain is free.
	 */
	ArrayList<Integer> otherBalls = new ArrayList<Integer>();
	/**
	 * Balls met by one transMove chain, kept apart the same way.
	 */
	ArrayList<Integer> recordTranCoord = new ArrayList<Integer>();
	/**
	 * Untyped hand-over to the animation loops. play expects [ball index list, arrow sprite,
	 * partner sprite] and playTranAnim expects [rotator sprite, ball index list, direction]; each
	 * loop clears it when it finishes.
	 */
	ArrayList animData = new ArrayList();
	int mDirection = 0;
	/**
	 * Tick counter from 0 to 4, shared by play and playTranAnim; both set it back to 0 when they
	 * finish.
	 */
	int start = 0;
	/**
	 * While true, onTouchEvent ignores every touch.
	 */
	boolean isPlayMoveAnim = false;
	/**
	 * Keeps the destination blinking loop rescheduling itself.
	 */
	boolean isPlayDestAnim = false;
	/**
	 * Indices of balls standing on a destination. comeDestination fills it and playDestAnim
	 * animates it.
	 */
	List<Integer> ball = new ArrayList<Integer>();

    /**
     * The Context is cast to GameActivity, so this view only works when inflated by that activity.
     * The vibration and sound preferences are read once here, so a change to them applies to a
     * newly built view.
     */
    public GameView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setFocusable(true);
		setClickable(true);
		setLongClickable(true);
		
		game = (GameActivity) context;
		mSharedPre = context.getSharedPreferences("grades", Context.MODE_PRIVATE);
		prefsEditor = mSharedPre.edit();
		vibrator = ((Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE));
		mSoundPlayer = new SoundPoolPlayer(context);
		isVibrator = mSharedPre.getBoolean("vibration", true);
		isPlayVideo = mSharedPre.getBoolean("video", true);
		init();
	}
    
    /**
     * Sets the fixed geometry, decodes the shared bitmaps, then loads the grade stored under
     * "selectGrade" (default 1) and the undo count under "selectBack" (default 3) before building
     * that level. For example, a stored selectGrade of 157 plays grade 7.
     */
    public void init() {
        mXOffset = 12;
        mYOffset = 11;
        mXTileCount = 9;
        mYTileCount = 9;
        mTileWidth = 33;
        mTileHeight = 33;
        res = getContext().getResources();
        mPaint = new Paint();
        background_left     = BitmapFactory.decodeResource(res, R.drawable.bg_left);
        background_right    = BitmapFactory.decodeResource(res, R.drawable.bg_right);
        background_border   = BitmapFactory.decodeResource(res, R.drawable.bg_border);
        background_back     = BitmapFactory.decodeResource(res, R.drawable.backstep_btn_link);
        background_back_down= BitmapFactory.decodeResource(res, R.drawable.backstep_btn_hover);
        keys                = new Bitmap[3];
        keys[0]             = BitmapFactory.decodeResource(res, R.drawable.key_inactivate);
        keys[1]             = BitmapFactory.decodeResource(res, R.drawable.key_best);
        dest_img            = new Bitmap[4];
        dest_img[RED]       = BitmapFactory.decodeResource(res, R.drawable.dest_red);
        dest_img[YELLOW]    = BitmapFactory.decodeResource(res, R.drawable.dest_yellow);
        dest_img[BLUE]      = BitmapFactory.decodeResource(res, R.drawable.dest_blue);
        dest_img[GREEN]     = BitmapFactory.decodeResource(res, R.drawable.dest_green);
        step_img            = BitmapFactory.decodeResource(res, R.drawable.step);
        beststep_img        = BitmapFactory.decodeResource(res, R.drawable.beststep);
        backstep_img        = BitmapFactory.decodeResource(res, R.drawable.backstep);
        barrier_img         = BitmapFactory.decodeResource(res, R.drawable.barrier);
        step_num_img        = BitmapFactory.decodeResource(res, R.drawable.step_num);
        grade_num_img       = BitmapFactory.decodeResource(res, R.drawable.grade_num);
        
        grade               = getCurrGrade(mSharedPre.getInt("selectGrade", 1));
        backstep            = mSharedPre.getInt("selectBack", 3);
        initNewGame(grade);
    }
    
	/**
	 * The state argument is not read; only the saved undo count is loaded again into backstep.
	 */
	public void showSDK_mmBackstep(int state) {
		backstep = mSharedPre.getInt("selectBack", 3);
	}
    
    /**
     * Builds one level from switchGrade: Coordinate lists, plus one Sprite per arrow and per ball
     * added to a fresh LayerManager. It appends to direcSprites and ballSprites without emptying
     * them, so every caller after the constructor must run clearList first, or sprite indices stop
     * matching direcList and ballList.
     */
    private void initNewGame(int grade) {
        isPlayDestAnim = false;
        step = 0;
        Bundle map = switchGrade(grade);
        beststep = map.getInt("beststep");
        // Level-wide ball color; it colors every ball below grade 34, while from grade 34 each
        // ball carries its own.
        int color = map.getInt("color");
        Sprite sprite = null;
        Coordinate c  = null;
        
        layerMgr = new LayerManager();
        //destination
        if (map.getIntArray("dest") != null) {
            // Destination entries are x, y, color triples.
            destiList = coordArrayToArrayList(map.getIntArray("dest"), 3);
        }
        //direction
        if (map.getIntArray("direc") != null) {
            direcList = coordArrayToArrayList(map.getIntArray("direc"), 4);
            int direclength = direcList.size();
            // Each direction must be one of the six codes, since the sprite stays null otherwise
            // and setPosition fails.
            for (int direcindex = 0; direcindex < direclength; direcindex++) {
            	sprite = null;
        		c = direcList.get(direcindex);
        		switch(c.direction) {
        		case UP:
        			sprite = new Sprite(BitmapFactory.decodeResource(res, R.drawable.up), 31, 31);
        			break;
        		case DOWN:
        			sprite = new Sprite(BitmapFactory.decodeResource(res, R.drawable.down), 31, 31);
        			break;
        		case LEFT:
        			sprite = new Sprite(BitmapFactory.decodeResource(res, R.drawable.left), 31, 31);
        			break;
        		case RIGHT:
        			sprite = new Sprite(BitmapFactory.decodeResource(res, R.drawable.right), 31, 31);
        			break;
        		case NEGATIVE:
        			sprite = new Sprite(BitmapFactory.decodeResource(res, R.drawable.negative), 31, 31);
        			break;
        		case POSITIVE:
        			sprite = new Sprite(BitmapFactory.decodeResource(res, R.drawable.positive), 31, 31);
        			break;
				default:
					break;
        	    }
        		// Arrow sprites are 31 pixels square, so adding 1 centres them in a 33-pixel tile.
        		// Positions leave out the board offset, which onDraw passes to layerMgr.paint.
        		sprite.setPosition(c.x * mTileWidth + 1, c.y * mTileHeight + 1);
        		direcSprites.add(sprite);
        		layerMgr.append(sprite);
            }
        }
        //ball
        if (map.getIntArray("ball") != null) {
            // From grade 34, ball entries are x, y, color triples, and that color picks the sprite
            // and, in isPass, which destination counts; earlier grades use x, y pairs.
            if(grade >= 34) {
            	ballList = coordArrayToArrayList(map.getIntArray("ball"), 3);
            } else {
            	ballList = coordArrayToArrayList(map.getIntArray("ball"), 2);
            }
            int balllength = ballList.size();
            for (int ballindex = 0; ballindex < balllength; ballindex++) {
            	sprite = null;
        		c = ballList.get(ballindex);
        		 if(grade >= 34) {
        			 color  = c.destindex;
        		 }
        		// The color must be 0–3, or the sprite stays null.
        		switch(color) {
        		case RED:
        			sprite = new Sprite(BitmapFactory.decodeResource(res, R.drawable.ball_red), mTileWidth, mTileHeight);
        			break;
        		case YELLOW:
        			sprite = new Sprite(BitmapFactory.decodeResource(res, R.drawable.ball_yellow), mTileWidth, mTileHeight);
        			break;
        		case BLUE:
        			sprite = new Sprite(BitmapFactory.decodeResource(res, R.drawable.ball_blue), mTileWidth, mTileHeight);
        			break;
        		case GREEN:
        			sprite = new Sprite(BitmapFactory.decodeResource(res, R.drawable.ball_green), mTileWidth, mTileHeight);
        			break;
				default:
					break;
        	    }
        		// Ball sprites fill the whole tile, so there is no 1-pixel inset as there is for
        		// arrows.
        		sprite.setPosition(c.x * mTileWidth, c.y * mTileHeight);
        		ballSprites.add(sprite);
        		layerMgr.append(sprite);
            }
        }
        //barrier
        if (map.getIntArray("barrier") != null) {
            // A level without barriers leaves barrierList as it was; it is empty then only because
            // clearList ran first.
            barrierList = coordArrayToArrayList(map.getIntArray("barrier"), 2);
        }
        // The starting position becomes the first snapshot, which backStep keeps, since undoing
        // needs at least two entries.
        record();
    }
    
    /**
     * Adds iBack undos; a negative value lowers the count but never below 0, and the result is
     * saved. For example, a backstep of 2 with iBack -5 gives 0.
     */
    public void paySucsess(int iBack) {
    	backstep += iBack;
    	if (backstep <= 0) {
    		backstep = 0;
    	}
    	prefsEditor.putInt("selectBack", backstep);
    	prefsEditor.commit();
    }
    
    /**
     * Sets the "mmxinshou" flag (default true) to false on the first call; later calls find it
     * false and write nothing.
     */
    public void xinshouLingqu() {
    	if (mSharedPre.getBoolean("mmxinshou", true)) {
        	prefsEditor.putBoolean("mmxinshou", false);
        	prefsEditor.commit();
    	}
    }
    
    /**
     * Selected grade values fall into bands: 51–100, 101–150 and 151–200 map back to 1–50.
     * Example: 57 and 157 both give 7. Values up to 50, or above 200, come back unchanged.
     * rawGrade keeps the value as selected; nextGrade sets it to the next grade's stored value.
     */
    private int getCurrGrade(int newGrade) {
    	rawGrade = newGrade;
        if (newGrade > 50 && newGrade <= 100) {
        	newGrade -= 50;
        } else if (newGrade > 100 && newGrade <= 150) {
        	newGrade -= 100;
        } else if (newGrade > 150 && newGrade <= 200) {
        	newGrade -= 150;
        }
        return newGrade;
    }
    
    /**
     * Progress is a comma-separated list of 50 values, one per grade, whose band gives its state:
     * up to 50 before the preceding grade is passed (the default lists grade 1 as 51), 51–100
     * open, 101–150 passed above beststep, 151–200 passed within it. Example: passing grade 7 in 6
     * steps with beststep 6 stores 157 at entry 6 and turns an entry 7 of 8 into 58. Because
     * rawGrade must be below 151, a grade already in the top band is never lowered.
     */
    private void recordGradeState() {
    	String[] strGrades = mSharedPre.getString("grades", "51,2,3,4,5,6,7,8,9,10,11,12,13,14,15,16,17,18,19,20,21,22,23,24,25,26,27,28,29,30,31,32,33,34,35,36,37,38,39,40,41,42,43,44,45,46,47,48,49,50").split(",");
    	if (rawGrade < 151) {
            if(step <= beststep) {
            	strGrades[grade - 1] = String.valueOf(grade + 150);
            } else if (step > beststep){ 
            	strGrades[grade - 1] = String.valueOf(grade + 100);
            }
            // The last grade has no following entry, so strGrades[grade] would be out of range.
            if (grade != totalGrade && Integer.valueOf(strGrades[grade]) <= 50) {
            	strGrades[grade] = String.valueOf(grade + 1 + 50);
            }
            // The rebuilt string ends with a comma; String.split drops the trailing empty string,
            // so reading it back still gives 50 entries.
            int length    = strGrades.length;
            String newStr = "";
            for (int index = 0; index < length; index++) {
            	newStr = newStr + strGrades[index] + ",";
            }
    		prefsEditor.putString("grades", newStr);
    		prefsEditor.commit();
    	}
    }
    
    /**
     * Moves start on ACTION_DOWN, as soon as an arrow or rotator tile is pressed. Returning false
     * for a press off the board or on a tile with no arrow means this view gets no more events
     * from that gesture. On the back-step button, a press only shows the pressed image and the
     * undo happens on release. All touches are swallowed while a slide or rotation runs or
     * lockScreen is set.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
    	if (isPlayMoveAnim  || lockScreen) {
    		return true;
		}
		Coordinate c;
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// The button lies right of the board, where convertX returns -1, so it is tested
			// before the tile lookup.
			int iBack = convertBack((int) event.getX(), (int) event.getY());
			int x = convertX((int) event.getX());
			int y = convertY((int) event.getY());
			if (iBack == 1) {
				isBack = true;
				invalidate();
			} else {
				if (x == -1 || y == -1) {
					return false;
				}
				c = new Coordinate(x, y);
				int index = isClickProps(c);
				if (index == -1) {
					return false;
				}
				// Stops any destination blinking and empties its list before the move; the move's
				// own playDest fills it again.
				isPlayDestAnim = false;
				ball.clear();
				move(index);
				// Resets direcMove's result and the push set for the next tap; the animations
				// already hold their own copies of the ball indices.
				state = 0;
				balls.clear();
			}
		}
		if (event.getAction() == MotionEvent.ACTION_UP) {
			isBack = false;
			invalidate();
			// On a release on the back-step button, a step is undone while the game is RUNNING and
			// at least one step exists. If no undos are left, the animation flags are cleared and
			// game.showSDK_mm(SHOW) is called instead.
			if (convertBack((int) event.getX(), (int) event.getY()) == 1 && game.screenState == GameActivity.RUNNING && step > 0) {
				if (backstep > 0) {
				    backStep();
				}else{
					stopAnimRefresh();
					game.showSDK_mm(SHOW);
				}
			}
		}
		return true;
	}
    
    /**
     * Carries out one tap on direcList[index]. For an arrow it works on the pair: the loop tests
     * balls between the two arrows with ballMove, direcMove tests the cell beyond each arrow and
     * collects balls pushed there, and only if state stays 0 are coordinates moved, a snapshot
     * taken, the step counted and the slide animated. For a rotator it walks the eight ring cells
     * and turns every free chain one place.
     */
    private void move(int index) {
        Coordinate c = direcList.get(index);
        Coordinate other = null;
        int otherY = 0, otherX = 0;
        Sprite sprite = direcSprites.get(index);
        Sprite otherOne = null;
        // Rotators have partner -1, so only the four arrow directions look up a partner. The loops
        // below assume the UP arrow is above its partner in the same column and the LEFT arrow is
        // left of its partner in the same row.
        if (c.direction != NEGATIVE && c.direction != POSITIVE) {
	        other = direcList.get(c.otherDirec);
	        otherOne  = direcSprites.get(c.otherDirec);
	        otherY = other.y;
	        otherX = other.x;
        }
        int direction = c.direction;
        int x = c.x;
        int y = c.y;
     
        switch (direction) {
		case UP:
			// Scans the cells strictly between the pair; with UP at y 2 and its partner at y 5 it
			// tests y 3 and 4. Balls from a chain that ballMove found blocked are left out rather
			// than stopping the whole move.
			for (int indexY = y + 1; indexY < otherY; indexY++) {
				Coordinate newCoor = new Coordinate(x, indexY);
				ballMove(newCoor, UP, index);
				if (ballState == 0) {
					int otherBalllength = otherBalls.size();
					for (int otherindex = 0; otherindex < otherBalllength; otherindex++) {
						balls.add(otherBalls.get(otherindex));
					}
				}
				ballState = 0;
				otherBalls.clear();
			}
			direcMove(c, UP, index);
			// With exactly one cell between the arrows, a ball in that cell has already been
			// judged by ballMove, so the partner's forward cell is tested only when it is empty;
			// otherwise direcMove would add that ball to balls regardless of ballMove's result.
			if (otherY - y != 2) {
				direcMove(other, UP, index);
			} else {
				if (isBallCoord(new Coordinate(x, y + 1)) == -1) {
					direcMove(other, UP, index);
				}
			}
			// Nothing blocked, so both arrows and the pushed balls move one tile, a snapshot is
			// taken and the step is counted. A blocked tap changes nothing and costs no step;
			// playDest only refreshes the blinking.
			if (state == 0) {
				c.moveUp();
				other.moveUp();
				playMoveAnim(sprite, otherOne, balls, UP);
				record();
				step++;
			} else {
				playDest();
			}
			break;
		case DOWN:
			// Mirror of UP: the DOWN arrow lies below its partner, so the scan runs from the
			// partner's row plus 1 up to the arrow's row.
			for (int indexY = otherY + 1; indexY < y; indexY++) {
				Coordinate newCoor = new Coordinate(x, indexY);
				ballMove(newCoor, DOWN, index);
				if (ballState == 0) {
					int otherBalllength = otherBalls.size();
					for (int otherindex = 0; otherindex < otherBalllength; otherindex++) {
						balls.add(otherBalls.get(otherindex));
					}
				}
				ballState = 0;
				otherBalls.clear();
			}
			direcMove(c, DOWN, index);
			if (y - otherY != 2) {
				direcMove(other, DOWN, index);
			} else {
				if (isBallCoord(new Coordinate(x, y - 1)) == -1) {
					direcMove(other, DOWN, index);
				}
			}
			if (state == 0) {
				c.moveDown();
				other.moveDown();
				playMoveAnim(sprite, otherOne, balls, DOWN);
				record();
				step++;
			} else {
				playDest();
			}
			break;
		case LEFT:
			// Same as UP along a row: the LEFT arrow is at the smaller x, and the cells between it
			// and its partner are tested.
			for (int indexX = x + 1; indexX < otherX; indexX++) {
				Coordinate newCoor = new Coordinate(indexX, y);
				ballMove(newCoor, LEFT, index);
				if (ballState == 0) {
					int otherBalllength = otherBalls.size();
					for (int otherindex = 0; otherindex < otherBalllength; otherindex++) {
						balls.add(otherBalls.get(otherindex));
					}
				}
				ballState = 0;
				otherBalls.clear();
			}
			direcMove(c, LEFT, index);
			if (otherX - x != 2) {
				direcMove(other, LEFT, index);
			} else {
				if (isBallCoord(new Coordinate(x + 1, y)) == -1) {
					direcMove(other, LEFT, index);
				}
			}
			if (state == 0) {
				c.moveLeft();
				other.moveLeft();
				playMoveAnim(sprite, otherOne, balls, LEFT);
				record();
				step++;
			} else {
				playDest();
			}
			break;
		case RIGHT:
			// Mirror of LEFT: the RIGHT arrow is at the larger x, so the scan runs from the
			// partner's column plus 1.
			for (int indexX = otherX + 1; indexX < x; indexX++) {
				Coordinate newCoor = new Coordinate(indexX, y);
				ballMove(newCoor, RIGHT, index);
				if (ballState == 0) {
					int otherBalllength = otherBalls.size();
					for (int otherindex = 0; otherindex < otherBalllength; otherindex++) {
						balls.add(otherBalls.get(otherindex));
					}
				}
				ballState = 0;
				otherBalls.clear();
			}
			direcMove(c, RIGHT, index);
			if (x - otherX != 2) {
				direcMove(other, RIGHT, index);
			} else {
				if (isBallCoord(new Coordinate(x - 1, y)) == -1) {
					direcMove(other, RIGHT, index);
				}
			}
			if (state == 0) {
				c.moveRight();
				other.moveRight();
				playMoveAnim(sprite, otherOne, balls, RIGHT);
				record();
				step++;
			} else {
				playDest();
			}
			break;
		case NEGATIVE:
			// Visits ring cells 1–8 clockwise from the top-left; each chain that transMove finds
			// free adds its balls to balls.
			for (int indexCoord = 1; indexCoord <= 8; indexCoord++) {
				transMove(getCoord(c, indexCoord), NEGATIVE);
				if (ballState == 0) {
					int recordlength = recordTranCoord.size();
					for (int recordindex = 0; recordindex < recordlength; recordindex++) {
						balls.add(recordTranCoord.get(recordindex));
					}
				}
				ballState = 0;
				recordTranCoord.clear();
			}
			if (!balls.isEmpty()) {
				// Each moved ball steps one place along the ring from the ring index transMove
				// stored on it. That index is not updated, so playTranAnim can still pick the
				// slide for the ball's starting side. One triple is added per ball, all sharing
				// ballNum; playTranAnim reads only the first, which by then lists every moved
				// ball.
				ArrayList<Integer> ballNum = new ArrayList<Integer>();
				for (Iterator iterator = balls.iterator(); iterator.hasNext();) {
					int data = (Integer) iterator.next();
					Coordinate rawC = ballList.get(data);
					ballNum.add(data);
					Coordinate newC = getNextCoord(rawC, rawC.getIndex(), NEGATIVE);
					rawC.x = newC.x;
					rawC.y = newC.y;
					animData.add(sprite);
					animData.add(ballNum);
					animData.add(NEGATIVE);
				}
				record();
				step++;
			} else {
				animData.add(sprite);
				animData.add(new ArrayList());
				animData.add(NEGATIVE);
			}
			playTranAnim();
			break;
		case POSITIVE:
			// Same as NEGATIVE, but getNextCoord turns the chains counter-clockwise.
			for (int indexCoord = 1; indexCoord <= 8; indexCoord++) {
				transMove(getCoord(c, indexCoord), POSITIVE);
				if (ballState == 0) {
					int recordlength = recordTranCoord.size();
					for (int recordindex = 0; recordindex < recordlength; recordindex++) {
						balls.add(recordTranCoord.get(recordindex));
					}
				}
				ballState = 0;
				recordTranCoord.clear();
			}
			if (!balls.isEmpty()) {
				ArrayList<Integer> ballNum = new ArrayList<Integer>();
				for (Iterator iterator = balls.iterator(); iterator.hasNext();) {
					int data = (Integer) iterator.next();
					Coordinate rawC = ballList.get(data);
					ballNum.add(data);
					Coordinate newC = getNextCoord(rawC, rawC.getIndex(), POSITIVE);
					rawC.x = newC.x;
					rawC.y = newC.y;
					animData.add(sprite);
					animData.add(ballNum);
					animData.add(POSITIVE);
				}
				record();
				step++;
			} else {
				animData.add(sprite);
				animData.add(new ArrayList());
				animData.add(POSITIVE);
			}
			playTranAnim();
			break;
		default:
			break;
		}
    }
    
    /**
     * Runs a rotation over five calls 200 ms apart: the first comes from move and the rest from
     * mAnimTranHandler. Each of the first four advances the rotator's frame and slides each moved
     * ball along its ring edge; together the four slides make one 33-pixel tile. The fifth call
     * vibrates when a ball landed on a destination, refreshes the blinking and, if every ball is
     * placed, stops the animations, plays the pass sound, opens the success or pass screen and
     * saves progress.
     */
    private void playTranAnim() {
    	Sprite s = (Sprite) animData.get(0);
    	ArrayList<Integer> ballNum = (ArrayList<Integer>) animData.get(1);
    	int direc = (Integer) animData.get(2);
    	int balllength = ballNum.size();
    	isPlayMoveAnim = true;
    	// start is incremented before the step size is chosen, so the fourth tick (start 4) moves
    	// 9 pixels and the first three move 8, totalling 33.
    	if (start < 4) {
    		start++;
    		for (int ballindex = 0; ballindex < balllength; ballindex++) {
    			Sprite ballSprite = ballSprites.get(ballNum.get(ballindex));
        		int index = ballList.get(ballNum.get(ballindex)).getIndex();
        		ballSprite.nextFrame();
        		int stepNum = 8;
        		if (start == 4) {
        			stepNum = 9;
        		}
        		// The slide matches getNextCoord: a ball at ring index 1 (top-left) moves right
        		// under NEGATIVE and down under POSITIVE.
        		switch (index) {
				case 1:
					if(direc == NEGATIVE) {
						ballSprite.setPosition(ballSprite.getX() + stepNum, ballSprite.getY());
					} else {
						ballSprite.setPosition(ballSprite.getX(), ballSprite.getY() + stepNum);
					}
					break;
				case 2:
					if(direc == NEGATIVE) {
	        			ballSprite.setPosition(ballSprite.getX() + stepNum, ballSprite.getY());
	        		} else {
	        			ballSprite.setPosition(ballSprite.getX() - stepNum, ballSprite.getY());
	        		}
					break;
				case 3:
					if(direc == NEGATIVE) {
						ballSprite.setPosition(ballSprite.getX(), ballSprite.getY() + stepNum);
					} else {
						ballSprite.setPosition(ballSprite.getX() - stepNum, ballSprite.getY());
					}
					break;
				case 4:
					if(direc == NEGATIVE) {
						ballSprite.setPosition(ballSprite.getX(), ballSprite.getY() + stepNum);
					} else {
						ballSprite.setPosition(ballSprite.getX(), ballSprite.getY() - stepNum);
					}
					break;
				case 5:
					if(direc == NEGATIVE) {
						ballSprite.setPosition(ballSprite.getX() - stepNum, ballSprite.getY());
					} else {
						ballSprite.setPosition(ballSprite.getX(), ballSprite.getY() - stepNum);
					}
					break;
				case 6:
					if(direc == NEGATIVE) {
						ballSprite.setPosition(ballSprite.getX() - stepNum, ballSprite.getY());
					} else {
						ballSprite.setPosition(ballSprite.getX() + stepNum, ballSprite.getY());
					}
					break;
				case 7:
					if(direc == NEGATIVE) {
						ballSprite.setPosition(ballSprite.getX(), ballSprite.getY() - stepNum);
					} else {
						ballSprite.setPosition(ballSprite.getX() + stepNum, ballSprite.getY());
					}
					break;
				case 8:
					if(direc == NEGATIVE) {
						ballSprite.setPosition(ballSprite.getX(), ballSprite.getY() - stepNum);
					} else {
						ballSprite.setPosition(ballSprite.getX(), ballSprite.getY() + stepNum);
					}
					break;
				default:
					break;
				}
        	}
    		s.nextFrame();
    		mAnimTranHandler.sleep(200);
    	} else {
    		// The move sound is nested under the vibration check, so it plays only when vibration
    		// and sound are both on.
    		if (isVibrator && isMoveDest(ballNum)) {
    			vibrator.vibrate(100);
    			if(isPlayVideo){
    				mSoundPlayer.playSound(Constants.SOUND_MOVE_RIGHT);
    			}
        	}
    		animData.clear();
    		start = 0;
    		playDest();
    		if (isPass()) {
    			stopAnimRefresh();
    			if(isPlayVideo){
    				mSoundPlayer.playSound(Constants.SOUND_PASS);
    			}
    			if (totalGrade == grade) {
    				game.changeSucc(SHOW);
    			} else {
    				game.changePass(SHOW);
    			}
    			recordGradeState();
    		}
    	}
    }
    
    /**
     * Clears both loop flags: touches are accepted again, and the blinking loop empties its list
     * on its next tick.
     */
    public void stopAnimRefresh() {
    	isPlayMoveAnim = false;
    	isPlayDestAnim  = false;
    }
    
    /**
     * Ends the move lock, appends every ball now on a destination to ball and, if there are any,
     * starts the blinking loop. Callers empty ball first, or indices would be appended twice.
     */
    public void playDest() {
    	isPlayMoveAnim = false;
    	comeDestination();
    	if (ball.size() > 0) {
    	    isPlayDestAnim = true;
    	    playDestAnim();
    	}
    }
    
    
    /**
     * Gives the next ring cell around a rotator and the ring index it lands on. NEGATIVE goes
     * clockwise (index 1 top-left to 2 top) and POSITIVE counter-clockwise (1 to 8 left). Example:
     * (3,2) at index 1 under NEGATIVE gives (4,2) with index 2. An index outside 1–8 gives null.
     */
    private Coordinate getNextCoord(Coordinate preCoord, int index, int direction) {
    	Coordinate nextCoord = null;
    	if (direction == NEGATIVE) {
    		switch (index) {
			case 1:
				nextCoord = new Coordinate(preCoord.x + 1, preCoord.y);
				nextCoord.setIndex(2);
				break;
			case 2:
				nextCoord = new Coordinate(preCoord.x + 1, preCoord.y);
				nextCoord.setIndex(3);
				break;
			case 3:
				nextCoord = new Coordinate(preCoord.x, preCoord.y + 1);
				nextCoord.setIndex(4);
				break;
			case 4:
				nextCoord = new Coordinate(preCoord.x, preCoord.y + 1);
				nextCoord.setIndex(5);
				break;
			case 5:
				nextCoord = new Coordinate(preCoord.x - 1, preCoord.y);
				nextCoord.setIndex(6);
				break;
			case 6:
				nextCoord = new Coordinate(preCoord.x - 1, preCoord.y);
				nextCoord.setIndex(7);
				break;
			case 7:
				nextCoord = new Coordinate(preCoord.x, preCoord.y - 1);
				nextCoord.setIndex(8);
				break;
			case 8:
				nextCoord = new Coordinate(preCoord.x, preCoord.y - 1);
				nextCoord.setIndex(1);
				break;
			default:
				break;
			}
    	} else {
    		switch (index) {
			case 1:
				nextCoord = new Coordinate(preCoord.x, preCoord.y + 1);
				nextCoord.setIndex(8);
				break;
			case 2:
				nextCoord = new Coordinate(preCoord.x - 1, preCoord.y);
				nextCoord.setIndex(1);
				break;
			case 3:
				nextCoord = new Coordinate(preCoord.x - 1, preCoord.y);
				nextCoord.setIndex(2);
				break;
			case 4:
				nextCoord = new Coordinate(preCoord.x, preCoord.y - 1);
				nextCoord.setIndex(3);
				break;
			case 5:
				nextCoord = new Coordinate(preCoord.x, preCoord.y - 1);
				nextCoord.setIndex(4);
				break;
			case 6:
				nextCoord = new Coordinate(preCoord.x + 1, preCoord.y);
				nextCoord.setIndex(5);
				break;
			case 7:
				nextCoord = new Coordinate(preCoord.x + 1, preCoord.y);
				nextCoord.setIndex(6);
				break;
			case 8:
				nextCoord = new Coordinate(preCoord.x, preCoord.y + 1);
				nextCoord.setIndex(7);
				break;
			default:
				break;
			}
    	}
    	return nextCoord;
    }
    
    /**
     * Returns the ring cell around c for an index: 1 top-left, then clockwise 2 top, 3 top-right,
     * 4 right, 5 bottom-right, 6 bottom, 7 bottom-left, 8 left. The index is stored on the result
     * for transMove.
     */
    public Coordinate getCoord(Coordinate c, int index) {
    	Coordinate other = null;
		switch (index) {
		case 1:
			other = new Coordinate(c.x - 1, c.y - 1);
			other.setIndex(1);
			break;
		case 2:
			other = new Coordinate(c.x, c.y - 1);
			other.setIndex(2);
			break;
		case 3:
			other = new Coordinate(c.x + 1, c.y - 1);
			other.setIndex(3);
			break;
		case 4:
			other = new Coordinate(c.x + 1, c.y);
			other.setIndex(4);
			break;
		case 5:
			other = new Coordinate(c.x + 1, c.y + 1);
			other.setIndex(5);
			break;
		case 6:
			other = new Coordinate(c.x, c.y + 1);
			other.setIndex(6);
			break;
		case 7:
			other = new Coordinate(c.x - 1, c.y + 1);
			other.setIndex(7);
			break;
		case 8:
			other = new Coordinate(c.x - 1, c.y);
			other.setIndex(8);
			break;
		default:
			break;
		}
		return other;
	}
    
    /**
     * Tests the cell one step beyond other in direction. Leaving the board, a barrier, or any
     * arrow other than direcList[index] sets state to 1; the tapped arrow itself does not block,
     * since it moves too. A ball there is added to balls and the test repeats from that ball, so a
     * line of balls ahead of an arrow is pushed whole or blocks it. Example: an UP arrow at (3,2)
     * with balls at (3,1) and (3,0) reaches y -1, so state becomes 1.
     */
    private void direcMove(Coordinate other, int direction, int index) {
    	Coordinate c = null;
		switch(direction) {
		case UP:
			c = new Coordinate(other.x, other.y - 1);
			if (c.y < 0) {
				state = 1;
				return;
			}
			break;
		case DOWN:
			c = new Coordinate(other.x, other.y + 1);
			if (c.y > mYTileCount - 1) {
				state = 1;
				return;
			}
			break;
		case LEFT:
			c = new Coordinate(other.x - 1, other.y);
			if (c.x < 0) {
				state = 1;
				return;
			}
			break;
		case RIGHT:
			c = new Coordinate(other.x + 1, other.y);
			if (c.x > mXTileCount - 1) {
				state = 1;
				return;
			}
			break;
		default:
			break;
		}
		int barrierlength = barrierList.size();
		for (int barrierindex = 0; barrierindex < barrierlength; barrierindex++) {
			if (c.equals(barrierList.get(barrierindex))) {
				state = 1;
				return;
			}
		}
		
		int direclength = direcList.size();
		for (int direcindex = 0; direcindex < direclength; direcindex++) {
			if (c.equals(direcList.get(direcindex))) {
				if (direcindex != index) {
					state = 1;
				}
				// The first arrow found ends the search; it blocks only if it is not the tapped
				// one.
				return;
			}
		}
		
		int balllength = ballList.size();
		for (int ballindex = 0; ballindex < balllength; ballindex++) {
			if (c.equals(ballList.get(ballindex))) {
				balls.add(ballindex);
				direcMove(ballList.get(ballindex), direction, index);
			}
		}
    }
    
    /**
     * Follows a chain of balls along the ring from cell c. A ball on c gets c's ring index and is
     * noted in recordTranCoord; then the cell it would enter is tested. A barrier, any arrow or
     * rotator, or leaving the board sets ballState to 1, while another ball continues the chain
     * from that ball. An empty cell ends the chain with ballState still 0, which move takes as
     * free.
     */
    private void transMove(Coordinate c, int direction) {
    	int index = c.getIndex();
    	int indexCoord = isBallCoord(c);
    	if (indexCoord == -1) {
    		return;
    	}
    	int length = balls.size();
    	boolean flag = true;
    	for (int i = 0; i < length; i++) {
			if(balls.iterator().next() == indexCoord) {
				flag =  false;
			}
		}
    	if (flag) {
    		ballList.get(indexCoord).setIndex(index);
    		recordTranCoord.add(indexCoord);
		}
    	Coordinate nextCoord = getNextCoord(c, index, direction);
    	int x = nextCoord.x;
    	int y = nextCoord.y;
    	if (x < 0 || x > mXTileCount  || y < 0 || y > mYTileCount) {
    		ballState = 1;
			return;
		}
    	int barrierlength = barrierList.size();
		for (int barrierindex = 0; barrierindex < barrierlength; barrierindex++) {
			if (nextCoord.equals(barrierList.get(barrierindex))) {
				ballState = 1;
				return;
			}
		}
		
		int direclength = direcList.size();
		for (int direcindex = 0; direcindex < direclength; direcindex++) {
			if (nextCoord.equals(direcList.get(direcindex))) {
				ballState = 1;
				return;
			}
		}
		
		int balllength = ballList.size();
		for (int ballindex = 0; ballindex < balllength; ballindex++) {
			if (nextCoord.equals(ballList.get(ballindex))) {
				ballList.get(ballindex).setIndex(nextCoord.getIndex());
				transMove(ballList.get(ballindex), direction);
			}
		}
    }
    
    /**
     * Returns the index of the ball on c, or -1; if several balls share the cell, the last one
     * wins.
     */
    private int isBallCoord(Coordinate c) {
    	int balllength = ballList.size();
    	int index = -1;
    	for (int ballindex = 0; ballindex < balllength; ballindex++) {
    		if (c.equals(ballList.get(ballindex))) {
    			index = ballindex;
    		}
    	}
    	return index;
    }
    
    /**
     * Push test for balls between an arrow pair. A ball on other is noted in otherBalls and the
     * cell ahead of it is tested: a barrier sets ballState to 1, an arrow ends the chain and
     * blocks unless it is direcList[index] (or, for UP only, direcList[index+1]), and another ball
     * continues the chain. An empty cell ends it free. The board edge is not tested here.
     */
    private void ballMove(Coordinate other, int direction, int index) {
    	int balllength = ballList.size();
    	boolean isBall = false;
    	for (int ballindex = 0; ballindex < balllength; ballindex++) {
			if(other.equals(ballList.get(ballindex))) {
			    isBall = true;
			    otherBalls.add(ballindex);
			}
		}
    	
    	if (isBall == true) {
    		Coordinate c = null;
    		int otherindex = -1;
    		switch(direction) {
    		case UP:
	    		c = new Coordinate(other.x, other.y - 1);
	    		// Treats the entry right after the UP arrow in direcList as its partner.
	    		otherindex  = index + 1;
	    		break;
    		case DOWN:
    			c = new Coordinate(other.x, other.y + 1);
    			break;
    		case LEFT:
    			c = new Coordinate(other.x - 1, other.y);
    			break;
    		case RIGHT:
    			c = new Coordinate(other.x + 1, other.y);
    			break;
    		default:
    			break;
    		}
    		int barrierlength = barrierList.size();
    		for (int barrierindex = 0; barrierindex < barrierlength; barrierindex++) {
				if (c.equals(barrierList.get(barrierindex))) {
					ballState = 1;
					return;
				}
			}
    		int direclength = direcList.size();
    		for (int direcindex = 0; direcindex < direclength; direcindex++) {
				if (c.equals(direcList.get(direcindex))) {
					if (direcindex != index && direcindex != otherindex) {
						ballState = 1;
					}
					return;
				}
			}
    		for (int ballindex = 0; ballindex < balllength; ballindex++) {
				if (c.equals(ballList.get(ballindex))) {
					otherBalls.add(ballindex);
					ballMove(ballList.get(ballindex), direction, index);
				}
			}
		}
    }
    
    /**
     * True if any pushed ball now shares a cell with a destination, ignoring color. It drives the
     * move sound, so it must run after the coordinates have moved.
     */
    private boolean isMoveRight(HashSet<Integer> balls) {
    	boolean isMoveRight = false;
    	int destlength = destiList.size();
    	for (Iterator iterator = balls.iterator(); iterator.hasNext();) {
			int ballindex = (Integer) iterator.next();
			for (int index = 0; index < destlength; index++) {
				if (ballList.get(ballindex).equals(destiList.get(index))) {
					isMoveRight = true;
					return isMoveRight;
				}
			}
		}
    	return isMoveRight;
    }
    
    /**
     * Moves every pushed ball's logical coordinates one tile and copies their indices into a fresh
     * list, so the caller can clear balls. Plays the move sound when a ball landed on a
     * destination, queues [balls, arrow sprite, partner sprite] for play, locks touches and runs
     * the first tick. The arrows' own coordinates were already moved by move.
     */
    private void playMoveAnim(Sprite s, Sprite others, HashSet<Integer> balls, int direction) {
    	mDirection = direction;
    	ArrayList<Integer> ball  = new ArrayList<Integer>();
    	switch (direction) {
		case UP:
			if (!balls.isEmpty()) {
				for (Iterator iterator = balls.iterator(); iterator.hasNext();) {
					int ballindex = (Integer) iterator.next();
					ballList.get(ballindex).moveUp();
					ball.add(ballindex);
				}
			}
			break;
		case DOWN:
			if (!balls.isEmpty()) {
				for (Iterator iterator = balls.iterator(); iterator.hasNext();) {
					int ballindex = (Integer) iterator.next();
					ballList.get(ballindex).moveDown();
					ball.add(ballindex);
				}
			}
			break;
		case LEFT:
			if (!balls.isEmpty()) {
				for (Iterator iterator = balls.iterator(); iterator.hasNext();) {
					int ballindex = (Integer) iterator.next();
					ballList.get(ballindex).moveLeft();
					ball.add(ballindex);
				}
			}
			break;
		case RIGHT:
			if (!balls.isEmpty()) {
				for (Iterator iterator = balls.iterator(); iterator.hasNext();) {
					int ballindex = (Integer) iterator.next();
					ballList.get(ballindex).moveRight();
					ball.add(ballindex);
				}
			}
			break;
		default:
			break;
		}
    	if (isMoveRight(balls) == true && isPlayVideo) {
    		mSoundPlayer.playSound(Constants.SOUND_MOVE_RIGHT);
    	}
    	animData.add(ball);
    	animData.add(s);
    	animData.add(others);
    	isPlayMoveAnim = true;
    	play();
    }
    
    /**
     * The first call comes from playMoveAnim and later calls come from mRedrawHandler, which
     * redraws the view after each one.
     */
    private void play() {
    	ArrayList ball = (ArrayList) animData.get(0);
    	Sprite s = (Sprite) animData.get(1);
    	Sprite other = (Sprite) animData.get(2);
    	int length = ball.size();
    	// The arrow pair and its pushed balls slide 8, 8, 8 and then 9 pixels (33 in total, one
    	// tile), one step per 200 ms tick. The logical coordinates were already moved in
    	// playMoveAnim; this only catches the sprites up. The call after the fourth tick finishes
    	// the move.
    	if (start < 4) {
    		int stepNum = 8;
    		if (start == 3) {
    			stepNum = 9;
    		}
    		if (length > 0) {
        		for (int index = 0; index < length; index++) {
        			int ballindex = (Integer) ball.get(index);
        			Sprite one = ballSprites.get(ballindex);
        			switch (mDirection) {
    				case UP:
    					one.move(0, -stepNum);
    					break;
    				case DOWN:
    					one.move(0, stepNum);
    					break;
    				case LEFT:
    					one.move(-stepNum, 0);
    					break;
    				case RIGHT:
    					one.move(stepNum, 0);
    					break;
    				default:
    					break;
    				}
    				one.nextFrame();
        		}
    		}
    		switch (mDirection) {
    		case UP:
    			s.move(0, -stepNum);
    			s.nextFrame();
    			other.move(0, -stepNum);
    			other.nextFrame();
    			break;
    		case DOWN:
    			s.move(0, stepNum);
    			s.nextFrame();
    			other.move(0, stepNum);
    			other.nextFrame();
    			break;
    		case LEFT:
    			s.move(-stepNum, 0);
    			s.nextFrame();
    			other.move(-stepNum, 0);
    			other.nextFrame();
    			break;
    		case RIGHT:
    			s.move(stepNum, 0);
    			s.nextFrame();
    			other.move(stepNum, 0);
    			other.nextFrame();
    			break;
    		default:
    			break;
    		}
    		start += 1;
        	mRedrawHandler.sleep(200);
    	} else {
    		// Vibrates when a pushed ball ended on a destination; the sound for that was already
    		// played in playMoveAnim.
    		if (isVibrator && isMoveDest(ball)) {
    			vibrator.vibrate(100);
        	}
    		animData.clear();
    		start = 0;
    		mDirection = 0;
    		playDest();
    		
    		// All balls are placed: both flags are cleared so the blinking stops and touches
    		// resume, and the last grade shows the success screen instead of the pass screen.
    		if (isPass()) {
    			if(isPlayVideo){
    				mSoundPlayer.playSound(Constants.SOUND_PASS);
    			}
    			isPlayMoveAnim = false;
    			isPlayDestAnim = false;
    			if(totalGrade == grade){
    				game.changeSucc(SHOW);
    	    	} else {
    	    		game.changePass(SHOW);
    	    	}
    			recordGradeState();
    		}
    	}
    }
	
	/**
	 * Same test as isMoveRight, over a list of ball indices instead of a set.
	 */
	private boolean isMoveDest(ArrayList ballindexes) {
		boolean isMove = false;
		int balllength = ballindexes.size();
		int destlength = destiList.size();
		for (int ballindex = 0; ballindex < balllength; ballindex++) {
			for (int destindex = 0; destindex < destlength; destindex++) {
				if (ballList.get((Integer) ballindexes.get(ballindex)).equals(destiList.get(destindex))) {
					isMove = true;
					return isMove;
				}
			}
		}
		return isMove;
	}
	
	/**
	 * One tick of the blinking loop: while isPlayDestAnim is set, it advances each listed ball's
	 * frame and reschedules itself in 200 ms through mAnimHandler. Once the flag is cleared, the
	 * next tick empties the list and the loop stops.
	 */
	public void playDestAnim() {
		if(isPlayDestAnim){
        	int balllength  = ball.size();
        	for (int index = 0; index < balllength; index++) {
        		Sprite ballSprite = ballSprites.get(ball.get(index));
        		ballSprite.nextFrame();
        	}
        	mAnimHandler.sleep(200);
    	} else {
    		ball.clear();
    	}
    }
    
    /**
     * Appends, without clearing, each ball index whose cell matches a destination, ignoring color,
     * and returns that same shared list.
     */
    private List comeDestination() {
    	int balllength = ballList.size();
        int destilength = destiList.size();
        for (int ballindex = 0; ballindex < balllength; ballindex++) {
			Coordinate c = ballList.get(ballindex);
			for (int destindex = 0; destindex < destilength; destindex++) {
				if (c.equals(destiList.get(destindex))) {
					ball.add(ballindex);
				}
			}
		}
        return ball;
    }
    
    /**
     * Splits a flat level array into Coordinates of num ints each: 4 gives x, y, direction,
     * partner; 3 gives x, y, color; 2 gives x, y. Example: {3,4,5,4} with num 2 gives (3,4) and
     * (5,4). The length must be a multiple of num, and any other num gives an empty list.
     */
    private ArrayList<Coordinate> coordArrayToArrayList(int[] rawArray, int num) {
        ArrayList<Coordinate> coordArrayList = new ArrayList<Coordinate>();
        int coordCount = rawArray.length;
        Coordinate c;
        switch(num) {
        case 4:
        	for (int index = 0; index < coordCount; index = index + 4) {
        		c = new Coordinate(rawArray[index], rawArray[index + 1], rawArray[index + 2], rawArray[index + 3]);
        		coordArrayList.add(c);
        	}
        	break;
        case 3:
        	for (int index = 0; index < coordCount; index = index + 3) {
        		c = new Coordinate(rawArray[index], rawArray[index + 1], rawArray[index + 2]);
        		coordArrayList.add(c);
        	}
        	break;
        case 2:
        	for (int index = 0; index < coordCount; index = index + 2) {
        		c = new Coordinate(rawArray[index], rawArray[index + 1]);
        		coordArrayList.add(c);
        	}
        	break;
        }
        return coordArrayList;
    }
    
    /**
     * Snapshot of ball and arrow positions only, as x, y pairs in list order. Colors, directions
     * and partners are never written after a level is built, so restoring positions is enough to
     * undo.
     */
    public Bundle saveState() {
    	Bundle map = new Bundle();
        map.putIntArray("ball", coordArrayListToArray(ballList));
        map.putIntArray("direc", coordArrayListToArray(direcList));
        return map;
    }
    
    private int[] coordArrayListToArray(ArrayList<Coordinate> cvec) {
        int count = cvec.size();
        int[] rawArray = new int[count * 2];
        for (int index = 0; index < count; index++) {
            Coordinate c = cvec.get(index);
            rawArray[2 * index] = c.x;
            rawArray[2 * index + 1] = c.y;
        }
        return rawArray;
    }
    
    /**
     * Every ball must share a cell with some destination; from grade 34 that destination must also
     * have the ball's color. A level with no balls counts as passed.
     */
    private boolean isPass() {
        boolean isPass = true;
        int balllength = ballList.size();
        int destlength = destiList.size();
        for (int ballindex = 0; ballindex < balllength; ballindex++) {
        	Coordinate c = ballList.get(ballindex);
        	boolean flag = false;
            for (int destindex = 0; destindex < destlength; destindex++) {
            	Coordinate newC = destiList.get(destindex);
            	if (grade >= 34) {
	            	if (c.equals(newC)) {
						if(c.destindex == newC.destindex){
	            			flag = true;
						}
		            }
	            } else {
	            	if (c.equals(destiList.get(destindex))) {
	            		flag = true;
		            }
	            }
			}
            if (!flag) {
				isPass = false;
				return isPass;
			}
        }
        return isPass;
    }
    
    private void record() {
    	record.add(saveState());
    }
    
    /**
     * Undo: restores positions from the snapshot before the last one, puts the sprites back on
     * their tiles with the same offsets initNewGame uses, rebuilds the blinking list and drops the
     * last snapshot. Example: after two moves record holds 3 entries, so undo restores entry 1 and
     * removes entry 2. Each call also spends one undo while any remain and saves the new count.
     */
    public void backStep() {
    	isPlayDestAnim = false;
    	ball.clear();
    	int size = record.size();
    	// With only the starting snapshot left there is nothing to restore.
    	if (size > 1) {
    		Bundle map = record.get(size - 2);
    		int[] balls = map.getIntArray("ball");
    	    int[] direc = map.getIntArray("direc");
    	    int balllength = ballList.size();
    	    for (int ballindex = 0; ballindex < balllength; ballindex++) {
    	    	Coordinate c = ballList.get(ballindex);
    	    	Sprite s = ballSprites.get(ballindex);
    	    	c.setX(balls[2 * ballindex]);
    	    	c.setY(balls[2 * ballindex + 1]);
    	    	s.setPosition(balls[2 * ballindex] * mTileWidth, balls[2 * ballindex + 1] * mTileHeight);
    		}
    	    int direclength = direcList.size();
    	    for (int direcindex = 0; direcindex < direclength; direcindex++) {
    	    	Coordinate c = direcList.get(direcindex);
    	    	Sprite s = direcSprites.get(direcindex);
    	    	c.setX(direc[2 * direcindex]);
    	    	c.setY(direc[2 * direcindex + 1]);
    	    	s.setPosition(direc[2 * direcindex] * mTileWidth + 1, direc[2 * direcindex + 1] * mTileHeight + 1);
    		}
    	    comeDestination();
    	    if (ball.size() > 0) {
    	    	isPlayDestAnim = true;
    	    	playDestAnim();
    	    }
    	    record.remove(size - 1);
    	    step--;
    	    invalidate();
    	}
    	if (backstep > 0) {
			backstep--;
			prefsEditor.putInt("selectBack", backstep);
			prefsEditor.commit();
		}
    }
    
    /**
     * Returns 1 when the point lies inside the back-step button drawn at (321,272), and -1
     * otherwise; the bounds are exclusive.
     */
    public int convertBack(int x, int y) {
        int newX = -1;
        if (x > 321 && x < 480 && y > 272 && y < 312) {
            newX = 1;
        }
        return newX;
    }
    
    /**
     * Maps a pixel x to a column 0–8, or -1 outside 13–308. A boundary pixel 12 + 33k belongs to
     * the column on its left: x 45 gives 0, x 46 gives 1, x 308 gives 8.
     */
    public int convertX(int x) {
        int newX = -1;
        if (x > 12 && x < 309) {
            if ((x - 12) % mTileWidth > 0) {
                if ((x - 12) / mTileWidth == 0) {
                    newX = 0;
                } else {
                    newX = (x - 12) / mTileWidth;
                }
            } else {
                newX = (x - 12) / mTileWidth - 1;
            }
        }
        return newX;
    }
    
    /**
     * Same as convertX with origin 11: y 44 gives 0, y 45 gives 1, and anything outside 12–307
     * gives -1.
     */
    public int convertY(int y) {
        int newY = -1;
        if (y > 11 && y < 308) {
            if ((y - 11) % mTileHeight > 0) {
                if ((y - 11) / mTileHeight == 0) {
                    newY = 0;
                } else {
                    newY = (y - 11) / mTileHeight;
                }
            } else {
                newY = (y - 11) / mTileHeight - 1;
            }
        }
        return newY;
    }
    
    /**
     * Returns the first arrow or rotator on the tile, as an index into direcList and direcSprites,
     * or -1 if there is none.
     */
    private int isClickProps(Coordinate other) {
        int direclength = direcList.size();
        for (int direcindex = 0; direcindex < direclength; direcindex++) {
			if(direcList.get(direcindex).equals(other)) {
			    return direcindex;
			}
		}
        return -1;
    }
    
    /**
     * Empties every list that initNewGame appends to or only sometimes replaces. direcList is left
     * as is, because every level in switchGrade replaces it.
     */
    private void clearList() {
        destiList.clear();
        barrierList.clear();
        ballList.clear();
        direcSprites.clear();
        ballSprites.clear();
        record.clear();
    }
    
    /**
     * Advances one grade and loads that grade's stored progress value into rawGrade, so it depends
     * on recordGradeState having saved the list; grade must be below totalGrade or the list has no
     * entry for the new grade.
     */
    public void nextGrade() {
    	clearList();
        grade += 1;
        rawGrade = Integer.valueOf(mSharedPre.getString("grades", "").split(",")[grade - 1]);
        initNewGame(grade);
        invalidate();
    }
    
    /**
     * Restarts the current grade from its layout, which also clears the undo history and the step
     * count.
     */
    public void reset() {
    	clearList();
    	initNewGame(grade);
    	invalidate();
    }
    
    /**
     * Draws the frame, panel and back button (pressed or normal), then the two-digit counters for
     * grade, step, best step and undos from digit strips. Destinations and barriers follow at the
     * board offset, and every sprite comes last through layerMgr.
     */
    @Override
    protected void onDraw(Canvas canvas) {    	
    	canvas.drawBitmap(background_border, 0, 0, mPaint);
        canvas.drawBitmap(background_left, mXOffset, mYOffset, mPaint);
        canvas.drawBitmap(background_right, 321, 0, mPaint);
        
        if (isBack) {
        	canvas.drawBitmap(background_back_down, 321, 272, mPaint);
		} else {
			canvas.drawBitmap(background_back, 321, 272, mPaint);
		}
        
        canvas.drawBitmap(keys[1], 355, 15, mPaint);
        
        canvas.drawBitmap(step_img, 352, 176, mPaint);
        canvas.drawBitmap(beststep_img, 350, 199, mPaint);
        canvas.drawBitmap(backstep_img, 350, 220, mPaint);
        
        //grade
        String strGrade = String.valueOf(grade);
        // Shows two digits only: a single digit gets a leading 0, and a value of 100 or more shows
        // just its first two digits, so 123 appears as 12.
        if (strGrade.length() > 1) {
        	first = Integer.parseInt(strGrade.subSequence(0, 1).toString());
        	last  = Integer.parseInt(strGrade.subSequence(1, 2).toString());
        } else {
        	first = 0;
        	last  = Integer.parseInt(strGrade.subSequence(0, 1).toString());
        }
        // Example: for grade 7, the last digit takes strip slice 77–88 and is drawn at 431–442
        // across and 152–168 down.
        setRectValue(first, 420, 152, 11, 16);
        canvas.drawBitmap(grade_num_img, src, dst, mPaint);
        setRectValue(last, 431, 152, 11, 16);
        canvas.drawBitmap(grade_num_img, src, dst, mPaint);
        //step
        String strStep  = String.valueOf(step);
        if (strStep.length() > 1) {
        	first = Integer.parseInt(strStep.subSequence(0, 1).toString());
        	last  = Integer.parseInt(strStep.subSequence(1, 2).toString());
        } else {
        	first = 0;
        	last  = Integer.parseInt(strStep.subSequence(0, 1).toString());
        }
        setRectValue(first, 425, 178, 9, 14);
        canvas.drawBitmap(step_num_img, src, dst, mPaint);
        setRectValue(last, 434, 178, 9, 14);
        canvas.drawBitmap(step_num_img, src, dst, mPaint);
        
        String strBeststep = String.valueOf(beststep);
        if (strBeststep.length() > 1) {
        	first = Integer.parseInt(strBeststep.subSequence(0, 1).toString());
        	last  = Integer.parseInt(strBeststep.subSequence(1, 2).toString());
        } else {
        	first = 0;
        	last  = Integer.parseInt(strBeststep.subSequence(0, 1).toString());
        }
        setRectValue(first, 425, 201, 9, 14);
        canvas.drawBitmap(step_num_img, src, dst, mPaint);
        setRectValue(last, 434, 201, 9, 14);
        canvas.drawBitmap(step_num_img, src, dst, mPaint);
        //backstep
        String strBackstep = String.valueOf(backstep);
        if (strBackstep.length() > 1) {
        	first = Integer.parseInt(strBackstep.subSequence(0, 1).toString());
        	last  = Integer.parseInt(strBackstep.subSequence(1, 2).toString());
        } else {
        	first = 0;
        	last  = Integer.parseInt(strBackstep.subSequence(0, 1).toString());
        }
        setRectValue(first, 425, 224, 9, 14);
        canvas.drawBitmap(step_num_img, src, dst, mPaint);
        setRectValue(last, 434, 224, 9, 14);
        canvas.drawBitmap(step_num_img, src, dst, mPaint);
        
        int destlength = destiList.size();
        int index;
        Coordinate c;
        for (index = 0; index < destlength; index++) {
            c = destiList.get(index);
            // Each destination is drawn in its own color through destindex.
            canvas.drawBitmap(dest_img[c.destindex], mXOffset + c.x * mTileWidth, mYOffset + c.y * mTileHeight, mPaint);
        }
        
        int barrierlength = barrierList.size();
        for (index = 0; index < barrierlength; index++) {
			c = barrierList.get(index);
			canvas.drawBitmap(barrier_img, mXOffset + c.x * mTileWidth, mYOffset + c.y * mTileHeight, mPaint);
		}
        
        // Sprites are drawn last so balls and arrows cover destinations and barriers.
        layerMgr.paint(canvas, mXOffset, mYOffset);
    }
    
    /**
     * Digits sit side by side in a strip, w pixels each, so digit d is the slice from d*w to
     * d*w+w; dst is the same size, placed at (dstX, dstY).
     */
    private void setRectValue(int index, int dstX, int dstY, int w, int h) {
        src.left   = index * w;
        src.top    = 0;
        src.right  = index * w + w;
        src.bottom = h;
        
        dst.left   = dstX;
        dst.top    = dstY;
        dst.right  = dstX + w;
        dst.bottom = dstY + h;
    }
    
    
    /**
     * One piece or cell. x and y are tiles; destindex is the color of a ball or destination;
     * direction and otherDirec (the partner's index in direcList, -1 for rotators) describe
     * arrows; index is the ring position 1–8 that transMove assigns around a rotator.
     */
    private class Coordinate {
        public int x;
        public int y;
        public int destindex;
        public int props;
        public int direction;
        private int otherDirec;
        private int index;
        
        public int getIndex() {
			return index;
		}

		public void setIndex(int index) {
			this.index = index;
		}

        public Coordinate(int newX, int newY) {
            x = newX;
            y = newY;
        }
        
        public Coordinate(int newX, int newY, int newDirection, int newDirec) {
            x = newX;
            y = newY;
            direction = newDirection;
            otherDirec = newDirec;
        }
        
        public Coordinate(int newX, int newY, int newDestindex) {
            x = newX;
            y = newY;
            destindex = newDestindex;
        }
        
        public void moveUp() {
            y--;
        }
        
        public void moveDown() {
            y++;
        }
        
        public void moveLeft() {
            x--;
        }
        
        public void moveRight() {
            x++;
        }
        
        public void setX(int newX) {
            x = newX;
        }
        
        public void setY(int newY) {
            y = newY;
        }
        
        /**
         * Compares position only, ignoring color and direction. It takes a Coordinate, so it
         * overloads Object.equals, and the code calls it directly inside loops.
         */
        public boolean equals(Coordinate other) {
            return (x == other.x && y == other.y);
        }
        
        @Override
        public String toString() {
            return "Coordinate: [" + x + "," + y + "]";
        }
    }
    
    static final int frames = 4;
    
    // direc entries are x, y, direction, index of the paired arrow (-1 for rotators)
    private Bundle switchGrade(int grade) {
    	// Level table for grades 1–50. ball holds x, y pairs (x, y, color triples from grade 34),
    	// dest holds x, y, color triples and barrier holds x, y pairs or is absent; beststep is
    	// the count recordGradeState compares against. Any other grade gets null arrays, color -1
    	// and beststep 0.
    	Bundle map = new Bundle();
    	int[] ball = null;
		int[] dest = null;
		int[] barrier = null;
		int[] direc = null;
		int color = -1 , beststep = 0;
    	switch (grade) {
		case 1:
			color = RED;
			beststep = 2;
			ball = new int[]{3,4,5,4};
			dest = new int[]{3,3,0,5,5,0};
			direc = new int[]{3,2,1,1,3,5,2,0,5,3,1,3,5,6,2,2};
			break; 
		case 2:
			color = BLUE;
			beststep = 2;
			ball = new int[]{4,4};
			dest = new int[]{3,3,2};
			direc = new int[]{2,4,3,1,6,4,4,0,3,2,1,3,3,5,2,2};
			break;
		case 3:
			color = YELLOW;
			beststep = 4;
			ball = new int[]{4,4,6,4};
			dest = new int[]{4,3,1,2,3,1};
			direc = new int[]{3,4,3,1,7,4,4,0,2,2,1,3,2,5,2,2,4,2,1,5,4,5,2,4};
			break;
		case 4:
			color = GREEN;
			beststep = 5;
			ball = new int[]{3,4,5,4};
			dest = new int[]{4,4,3,4,3,3};
			direc = new int[]{2,4,3,1,6,4,4,0,4,5,2,3,4,1,1,2};
			break;
		case 5:
			color = RED;
			beststep = 8;
			ball = new int[]{5,4};
			dest = new int[]{3,4,0};
			direc = new int[]{0,4,3,1,7,4,4,0,4,3,1,3,4,5,2,2,5,3,1,5,5,5,2,4};
			barrier = new int[]{5,2};
			break;
		case 6:
			color = RED;
			beststep = 4;
			ball = new int[]{4,2};
			dest = new int[]{4,6,0};
			direc = new int[]{3,3,5,-1,5,3,5,-1,3,5,5,-1,5,5,5,-1};
			break;
		case 7:
			color = BLUE;
			beststep = 6;
			ball = new int[]{2,3,4,3,6,3};
			dest = new int[]{1,3,2,1,4,2,1,5,2};
			direc = new int[]{2,4,6,-1,4,4,6,-1,6,4,6,-1};
			break;
		case 8:
			color = GREEN;
			beststep = 5;
			ball = new int[]{3,3};
			dest = new int[]{4,5,3};
			direc = new int[]{3,0,1,1,3,7,2,0,4,1,1,3,4,8,2,2,2,4,3,5,8,4,4,4};
			break;
		case 9:
			color = YELLOW;
			beststep = 9;
			ball = new int[]{3,4,5,3,5,5};
			dest = new int[]{3,3,1,3,5,1,5,4,1};
			direc = new int[]{0,4,3,1,7,4,4,0,1,3,3,3,8,3,4,2,1,5,3,5,8,5,4,4,4,0,1,7,4,7,2,6};
			break;
		case 10:
			color = GREEN;
			beststep = 6;
			ball = new int[]{5,5};
			dest = new int[]{3,5,3};
			direc = new int[]{3,0,1,1,3,2,2,0,6,3,3,3,8,3,4,2,5,6,1,5,5,8,2,4};
			break;
		case 11:
			color = RED;
			beststep = 2;
			ball = new int[]{6,4};
			dest = new int[]{6,3,0};
			direc = new int[]{6,0,1,1,6,6,2,0,0,5,3,3,6,5,4,2};
			break;
		case 12:
			color = BLUE;
			beststep = 5;
			ball = new int[]{4,4};
			dest = new int[]{4,5,2};
			direc = new int[]{2,3,3,1,6,3,4,0,2,5,3,3,6,5,4,2,4,1,1,5,4,8,2,4,3,0,1,7,3,2,2,6,5,0,1,9,5,2,2,8};
			break;
		case 13:
			color = GREEN;
			beststep = 6;
			ball = new int[]{3,3,5,3,3,5,5,5};
			dest = new int[]{2,3,3,3,4,3,5,4,3,6,5,3};
			direc = new int[]{3,2,1,1,3,6,2,0,5,2,1,3,5,6,2,2,4,3,3,5,6,3,4,4,2,5,3,7,4,5,4,6};
			break;
		case 14:
			color = YELLOW;
			beststep = 11;
			ball = new int[]{3,3,3,5,5,4};
			dest = new int[]{1,4,1,2,4,1,3,4,1};
			direc = new int[]{3,2,1,1,3,6,2,0,4,4,3,3,6,4,4,2};
			break;
		case 15:
			color = RED;
			beststep = 13;
			ball = new int[]{5,2,5,3,5,4,5,5,5,6};
			dest = new int[]{3,3,0,3,4,0,3,5,0,6,2,0,6,6,0};
			direc = new int[]{1,2,3,1,8,2,4,0,1,3,3,3,8,3,4,2,1,4,3,5,8,4,4,4,1,5,3,7,8,5,4,6,1,6,3,9,8,6,4,8,4,0,1,11,4,6,2,10};
			break;
		case 16:
			color = YELLOW;
			beststep = 8;
			ball = new int[]{3,5,5,3};
			dest = new int[]{3,3,1,5,5,1};
			direc = new int[]{3,1,1,1,3,7,2,0,5,1,1,3,5,7,2,2,2,4,3,5,6,4,4,4};
			break;
		case 17:
			color = BLUE;
			beststep = 11;
			ball = new int[]{4,2,4,3,4,4,4,5};
			dest = new int[]{3,3,2,5,3,2,3,5,2,5,5,2};
			direc = new int[]{1,3,3,1,7,3,4,0,1,5,3,3,7,5,4,2,4,1,1,5,4,6,2,4};
			break;
		case 18:
			color = GREEN;
			beststep = 8;
			ball = new int[]{6,3};
			dest = new int[]{2,3,3};
			direc = new int[]{5,3,3,1,7,3,4,0,4,5,3,3,7,5,4,2,3,7,3,5,7,7,4,4,5,0,1,7,5,2,2,6,2,6,1,9,2,8,2,8};
			barrier = new int[]{3,3};
			break;
		case 19:
			color = RED;
			beststep = 12;
			ball = new int[]{2,4,6,4};
			dest = new int[]{4,3,0,4,5,0};
			direc = new int[]{1,2,3,1,3,2,4,0,4,2,1,3,4,6,2,2,2,3,1,5,2,5,2,4,3,3,3,7,5,3,4,6,6,3,1,9,6,5,2,8,3,5,3,11,5,5,4,10,5,6,3,13,7,6,4,12};
			barrier = new int[]{1,3,7,3,3,4,5,4,1,5,7,5};
			break;
		case 20:
			color = YELLOW;
			beststep = 22;
			ball = new int[]{6,3,2,5};
			dest = new int[]{2,3,1,6,5,1};
			direc = new int[]{2,0,1,1,2,2,2,0,5,0,1,3,5,2,2,2,5,3,3,5,7,3,4,4,3,4,3,7,5,4,4,6,1,5,3,9,3,5,4,8,3,6,1,11,3,8,2,10,6,6,1,13,6,8,2,12};
			barrier = new int[]{3,3,5,5};
			break;
		case 21:
			color = BLUE;
			beststep = 7;
			ball = new int[]{2,4,6,4};
			dest = new int[]{4,3,2,4,5,2};
			direc = new int[]{3,4,5,-1,5,4,5,-1};
			break;
		case 22:
			color = GREEN;
			beststep = 10;
			ball = new int[]{4,3,3,4,5,4,4,5};
			dest = new int[]{5,3,3,5,4,3,3,5,3,4,5,3};
			direc = new int[]{4,2,5,-1,2,3,5,-1,4,4,5,-1};
			break;
		case 23:
			color = RED;
			beststep = 11;
			ball = new int[]{4,3,4,4,4,5,4,6};
			dest = new int[]{2,2,0,3,2,0,5,2,0,6,2,0};
			direc = new int[]{3,3,5,-1,5,3,5,-1,3,5,5,-1,5,5,5,-1};
			break;
		case 24:
			color = YELLOW;
			beststep = 16;
			ball = new int[]{2,3,3,3,4,3,5,3,6,3,4,5};
			dest = new int[]{1,3,1,1,4,1,1,5,1,7,3,1,7,4,1,7,5,1};
			direc = new int[]{2,4,5,-1,4,4,5,-1,6,4,5,-1};
			break;
		case 25:
			color = BLUE;
			beststep = 12;
			ball = new int[]{4,3,3,4,5,4,4,5};
			dest = new int[]{2,4,2,4,2,2,6,4,2,4,6,2};
			direc = new int[]{3,3,5,-1,5,3,5,-1,3,5,5,-1,5,5,5,-1};
			break;
		case 26:
			color = GREEN;
			beststep = 16;
			ball = new int[]{2,7,3,7,5,7,6,7};
			dest = new int[]{4,3,3,3,4,3,5,4,3,4,5,3};
			direc = new int[]{2,2,5,-1,4,2,5,-1,6,2,5,-1,2,4,5,-1,4,4,5,-1,6,4,5,-1,2,6,5,-1,4,6,5,-1,6,6,5,-1};
			break;
		case 27:
			color = RED;
			beststep = 14;
			ball = new int[]{4,3,3,4,5,4,4,5};
			dest = new int[]{2,2,0,6,2,0,2,6,0,6,6,0};
			direc = new int[]{3,3,6,-1,5,3,6,-1,3,5,6,-1,5,5,6,-1};
			break;
		case 28:
			color = YELLOW;
			beststep = 4;
			ball = new int[]{4,3,3,5,5,5};
			dest = new int[]{3,4,1,4,4,1,5,4,1};
			direc = new int[]{3,3,6,-1,5,3,6,-1,2,4,6,-1,6,4,6,-1,4,5,6,-1};
			break;
		case 29:
			color = BLUE;
			beststep = 13;
			ball = new int[]{4,3,3,4,5,4,4,5};
			dest = new int[]{4,2,2,2,4,2,6,4,2,4,6,2};
			direc = new int[]{2,2,6,-1,6,2,6,-1,3,3,6,-1,5,3,6,-1,3,5,6,-1,5,5,6,-1,2,6,6,-1,6,6,6,-1};
			break;
		case 30:
			color = GREEN;
			beststep = 20;
			ball = new int[]{2,3,4,3,6,3,2,4,4,4,6,4};
			dest = new int[]{3,2,3,5,2,3,4,3,3,4,4,3,3,5,3,5,5,3};
			direc = new int[]{3,3,6,-1,5,3,6,-1,3,4,6,-1,5,4,6,-1};
			break;
		case 31:
			color = RED;
			beststep = 44;
			ball = new int[]{2,2,6,2,4,3,4,4,4,5,2,6,6,6};
			dest = new int[]{1,3,0,7,3,0,2,4,0,4,4,0,6,4,0,1,5,0,7,5,0};
			direc = new int[]{2,3,6,-1,6,3,6,-1,3,4,6,-1,5,4,6,-1,2,5,6,-1,6,5,6,-1};
			break;
		case 32:
			color = RED;
			beststep = 5;
			ball = new int[]{4,3,3,4,4,4,5,4};
			dest = new int[]{3,3,0,5,3,0,3,4,0,5,4,0};
			direc = new int[]{3,1,1,1,3,5,2,0,4,2,1,3,4,5,2,2,5,1,1,5,5,5,2,4,2,3,3,7,7,3,4,6,1,4,3,9,6,4,4,8};
			break; 
		case 33:
			color = RED;
			beststep = 11;
			ball = new int[]{3,3,3,5,5,4};
			dest = new int[]{1,4,0,2,4,0,3,4,0};
			direc = new int[]{3,2,1,1,3,6,2,0,4,4,3,3,6,4,4,2};
			break; 
		case 34:
			color = YELLOW;
			beststep = 16;
			ball = new int[]{3,3,2,4,3,0,5,3,2};
			dest = new int[]{3,5,2,4,5,0,5,5,2};
			direc = new int[]{2,2,1,1,2,6,2,0,4,2,1,3,4,6,2,2,6,2,1,5,6,6,2,4,2,3,3,7,6,3,4,6,2,5,3,9,6,5,4,8};
			break; 
		case 35:
			color = YELLOW;
			beststep = 37;
			ball = new int[]{3,2,0,4,2,2,5,2,3,6,2,1};
			dest = new int[]{3,6,0,4,6,2,5,6,3,6,6,1};
			direc = new int[]{3,1,1,1,3,7,2,0,4,1,1,3,4,7,2,2,5,1,1,5,5,7,2,4,1,2,3,7,7,2,4,6,1,6,3,9,7,6,4,8,2,4,5,-1};
			break; 
		case 36:
			color = YELLOW;
			beststep = 17;
			ball = new int[]{3,3,2,5,3,1,5,5,0,3,5,3};
			dest = new int[]{4,2,0,2,4,1,6,4,2,4,6,3};
			direc = new int[]{2,0,1,1,2,2,2,0,3,0,1,3,3,2,2,2,6,2,3,5,8,2,4,4,6,3,3,7,8,3,4,6,0,5,3,9,2,5,4,8,0,6,3,11,2,6,4,10,5,6,1,13,5,8,2,12,6,6,1,15,6,8,2,14};
			break; 
		case 37:
			color = YELLOW;
			beststep = 12;
			ball = new int[]{3,3,2,3,4,2,3,5,2,4,4,0,5,4,0};
			dest = new int[]{3,3,2,4,3,2,5,3,2,4,4,0,4,5,0};
			direc = new int[]{3,2,1,1,3,6,2,0,5,2,1,3,5,6,2,2,0,3,3,5,2,3,4,4,2,4,3,7,6,4,4,6,6,5,3,9,8,5,4,8};
			break; 
		case 38:
			color = YELLOW;
			beststep = 29;
			ball = new int[]{2,3,0,2,4,1,2,5,2};
			dest = new int[]{3,3,2,3,5,0,5,6,1};
			direc = new int[]{1,3,3,1,4,3,4,0,1,4,3,3,4,4,4,2,1,5,3,5,4,5,4,4,5,3,1,7,5,5,2,6};
			barrier = new int[]{5,1,5,7};
			break; 
		case 39:
			color = YELLOW;
			beststep = 13;
			ball = new int[]{2,3,2,4,3,0,6,3,2,2,4,2,4,4,0,6,4,2};
			dest = new int[]{3,2,2,5,2,2,4,3,0,4,4,0,3,5,2,5,5,2};
			direc = new int[]{3,3,6,-1,5,3,6,-1,3,4,6,-1,5,4,6,-1};
			break; 
		case 40:
			color = YELLOW;
			beststep = 44;
			ball = new int[]{2,2,0,4,3,0,6,2,0,4,4,3,4,5,2,2,6,2,6,6,2};
			dest = new int[]{1,3,2,2,4,0,1,5,2,7,3,0,6,4,2,7,5,0,4,4,3};
			direc = new int[]{2,3,6,-1,6,3,6,-1,3,4,6,-1,5,4,6,-1,2,5,6,-1,6,5,6,-1};
			break; 
		case 41: 
			color = YELLOW;
			beststep = 16;
			ball = new int[]{2,3,0,3,3,2,4,3,0,5,3,2,6,3,0,4,5,2};
			dest = new int[]{1,3,2,1,4,2,1,5,2,7,3,0,7,4,0,7,5,0};
			direc = new int[]{2,4,5,-1,4,4,5,-1,6,4,5,-1};
			break; 
		case 42:
			color = YELLOW;
			beststep = 43;
			ball = new int[]{0,3,0,6,3,0,5,4,0,6,4,0,0,5,0,6,5,0};
			dest = new int[]{3,2,0,5,2,0,2,8,0,3,8,0,5,8,0,6,8,0};
			direc = new int[]{1,1,5,-1,4,1,5,-1,7,1,5,-1,2,2,5,-1,6,2,5,-1,3,3,5,-1,5,3,5,-1,1,4,5,-1,4,4,5,-1,7,4,5,-1,3,5,5,-1,5,5,5,-1,2,6,5,-1,6,6,5,-1,1,7,5,-1,4,7,5,-1,7,7,5,-1};
			break; 
		case 43:
			color = YELLOW;
			beststep = 15;
			ball = new int[]{0,3,0,6,3,0,5,4,0,6,4,0,0,5,0,6,5,0};
			dest = new int[]{3,2,0,5,2,0,2,8,0,3,8,0,5,8,0,6,8,0};
			direc = new int[]{1,1,5,-1,4,1,5,-1,7,1,5,-1,2,2,5,-1,6,2,5,-1,3,3,5,-1,5,3,5,-1,1,4,5,-1,4,4,5,-1,7,4,5,-1,3,5,5,-1,5,5,5,-1,2,6,5,-1,6,6,5,-1,1,7,5,-1,4,7,5,-1,7,7,5,-1};
			break; 
		case 44:
			color = YELLOW;
			beststep = 14;
			ball = new int[]{4,3,0,4,4,2,4,5,3};
			dest = new int[]{4,3,3,4,4,2,4,5,0};
			direc = new int[]{3,4,6,-1,5,4,6,-1};
			break; 
		case 45: 
			color = YELLOW;
			beststep = 24;
			ball = new int[]{4,3,2,3,4,3,5,4,0,4,5,2};
			dest = new int[]{4,2,0,3,4,2,5,4,2,4,6,3};
			direc = new int[]{3,3,6,-1,5,3,6,-1,4,4,6,-1,3,5,6,-1,5,5,6,-1};
			break; 
		case 46:
			color = YELLOW;
			beststep = 20;
			ball = new int[]{1,1,0,7,1,2,1,7,1,7,7,3};
			dest = new int[]{3,3,3,5,3,1,5,5,0,3,5,2};
			direc = new int[]{2,2,5,-1,4,2,5,-1,6,2,5,-1,2,4,5,-1,4,4,5,-1,6,4,5,-1,2,6,5,-1,4,6,5,-1,6,6,5,-1};
			break; 
		case 47: 
			color = YELLOW;
			beststep = 22; 
			ball = new int[]{3,2,2,2,3,2,5,2,2,6,3,2,2,5,2,3,6,2,6,5,2,5,6,2};
			dest = new int[]{2,2,2,3,3,2,6,2,2,5,3,2,3,5,2,2,6,2,5,5,2,6,6,2};
			direc = new int[]{2,1,1,1,2,7,2,0,3,1,1,3,3,7,2,2,5,1,1,5,5,7,2,4,6,1,1,7,6,7,2,6,1,2,3,9,7,2,4,8,1,3,3,11,7,3,4,10,3,4,3,13,5,4,4,12,1,5,3,15,7,5,4,14,1,6,3,17,7,6,4,16};
			barrier = new int[]{4,4};
			break;
		case 48: 
			color = YELLOW;
			beststep = 37;
			ball = new int[]{4,2,2,2,4,0,6,4,3,4,6,1};
			dest = new int[]{4,2,1,2,4,3,6,4,2,4,6,0};
			direc = new int[]{2,0,1,1,2,7,2,0,3,0,1,3,3,7,2,2,4,1,1,5,4,7,2,4,5,1,1,7,5,8,2,6,6,1,1,9,6,8,2,8,0,2,3,11,7,2,4,10,0,3,3,13,7,3,4,12,3,4,3,15,5,4,4,14,1,5,3,17,8,5,4,16,1,6,3,19,8,6,4,18};
			barrier = new int[]{2,2,3,3,5,3,6,2,3,5,2,6,5,5,6,6};
			break;
		case 49: 
			color = YELLOW;
			beststep = 11;
			ball = new int[]{1,0,3,8,1,2,0,7,0,7,8,1};
			dest = new int[]{0,0,3,8,0,2,0,8,0,8,8,1};
			direc = new int[]{2,0,3,1,7,0,4,0,6,0,1,3,6,3,2,2,1,1,1,5,1,5,2,4,4,1,1,7,4,3,2,6,2,2,3,9,4,2,4,8,8,2,1,11,8,5,2,10,3,3,3,13,5,3,4,12,0,4,1,15,0,6,2,14,5,4,1,17,5,6,2,16,6,4,3,19,8,4,4,18,0,5,3,21,3,5,4,20,1,6,3,23,4,6,4,22,3,6,1,25,3,8,2,24,2,8,3,27,6,8,4,26};
			break;
		case 50:
			color = YELLOW;
			beststep = 32;
			ball = new int[]{2,3,0,3,3,2,5,3,1,6,3,3,2,5,0,3,5,2,5,5,1,6,5,3};
			dest = new int[]{2,3,3,3,3,0,5,3,2,6,3,1,2,5,3,3,5,0,5,5,2,6,5,1};
			direc = new int[]{3,2,1,1,3,6,2,0,5,2,1,3,5,6,2,2,1,3,1,5,1,5,2,4,7,3,1,7,7,5,2,6,1,4,3,9,7,4,4,8,2,2,6,-1,4,2,6,-1,6,2,6,-1,2,6,5,-1,4,6,5,-1,6,6,5,-1};
			break;
    	}
    	// Absent arrays are stored as null, and initNewGame skips those keys.
    	map.putIntArray("ball", ball);
    	map.putIntArray("barrier", barrier);
    	map.putIntArray("dest", dest);
    	map.putIntArray("direc", direc);
    	map.putInt("color", color);
    	map.putInt("beststep", beststep);
    	return map;
    }
    
    /**
     * Drives the arrow slide: each delayed message runs the next play tick and then requests a
     * redraw.
     */
    class RefreshHandler extends Handler { 
    	@Override 
    	public void handleMessage(Message msg) { 
    		play(); 
    		postInvalidate();
    	} 
    	
    	/**
    	 * Drops any pending tick before queuing the next, so this loop never has two ticks
    	 * waiting.
    	 */
    	public void sleep(long delayMillis) { 
    		removeMessages(0); 
    		sendMessageDelayed(obtainMessage(0), delayMillis); 
    	} 
    };
    
    /**
     * Drives the destination blinking through playDestAnim, redrawing after each tick.
     */
    class RefreshAnimHandler extends Handler { 
    	@Override 
    	public void handleMessage(Message msg) { 
    		playDestAnim(); 
    		postInvalidate();
    	} 
    	
    	/**
    	 * Drops a pending blink tick before queuing one, so the blinking never speeds up when it
    	 * is restarted.
    	 */
    	public void sleep(long delayMillis) {
    		removeMessages(1);
    		sendMessageDelayed(obtainMessage(1), delayMillis); 
    	} 
    };
    
    /**
     * Drives a rotation through playTranAnim, redrawing after each tick.
     */
    class RefreshTranAnimHandler extends Handler { 
    	@Override 
    	public void handleMessage(Message msg) { 
    		playTranAnim(); 
    		postInvalidate();
    	} 
    	
    	/**
    	 * Drops any pending rotation tick before queuing the next, so only one is ever waiting.
    	 */
    	public void sleep(long delayMillis) { 
    		removeMessages(2); 
    		sendMessageDelayed(obtainMessage(2), delayMillis); 
    	} 
    };
}
