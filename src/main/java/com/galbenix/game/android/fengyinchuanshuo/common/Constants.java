/*
 * Shared constants: the preference file name and keys, music command codes, sound ids used as keys
 * by SoundPoolPlayer, and action strings for intents that open activities and the media service.
 */
package com.galbenix.game.android.fengyinchuanshuo.common;

public class Constants {

	public static final String GRADES_PREFS = "grades";
	
	public static final int START_PLAYER_MUSIC = 1;
	public static final int STOP_PLAYER_MUSIC = 2;
	public static final int PAUSE_PLAYER_MUSIC = 3;
	public static final int START_PLAYING_MUSIC = 4;
	public static final int RESTART_PLAYER_MUSIC = 5;
	public static final int STOP_PLAYING_MUSIC = 6;// 关闭音乐
	
	public static final String INTENT_ACTION_VIEW_GRADE = "com.games.fengyinchuanshuo.mm.SelectGradeActivity";
	public static final String INTENT_ACTION_VIEW_STARTGAME = "com.games.fengyinchuanshuo.mm.GameActivity";
	/**
	 * SelectGradeView stores the chosen grade under this key in the grades preferences file, not
	 * as an intent extra.
	 */
	public static final String INTENT_MESSAGE_SELECT_GRADE = "selectGrade";
	public static final String INTENT_MESSAGE_SELECT_BACK = "selectBack";
	public static final String INTENT_MESSAGE_MM_XINSHOULIBAO = "mmxinshou";
	
	/**
	 * SoundPoolPlayer loads samples only for SOUND_PASS and SOUND_MOVE_RIGHT; the other two ids
	 * have no entry in its map.
	 */
	public static final int SOUND_PASS = 1;
	public static final int SOUND_MOVE_RIGHT = 2;
	public static final int SOUND_TRANS = 3;
	public static final int SOUND_MOVE = 4;
	
	public static final String INTENT_ACTION_VIEW_SERVICE = "com.games.fengyinchuanshuo.mm.MediaPlayerService";
	public static final String MUSIC_STATE = "music_state";//音乐状态
	/**
	 * SelectGradeView reads this flag from the grades preferences, defaulting to true, to decide
	 * whether to switch music on a selection.
	 */
	public static final String VIDEO_PREFS = "video";//音效 
	public static final String VIBRATION_PREFS = "vibration";//震动
	
	public static final String INTENT_ACTION_VIEW_HELP = "com.games.fengyinchuanshuo.mm.HelpActivity";//帮助的 意图
	public static final String INTENT_ACTION_VIEW_INSTAL = "com.games.fengyinchuanshuo.mm.InstalActivity";
	
}
