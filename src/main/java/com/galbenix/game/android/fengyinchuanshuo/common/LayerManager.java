package com.galbenix.game.android.fengyinchuanshuo.common;

import android.graphics.Canvas;

import java.util.ArrayList;

/**
 * Holds the sprites of a board and paints them in the order they were appended.
 */
public class LayerManager {

	private ArrayList<Sprite> sprites = new ArrayList<Sprite>();

	public void append(Sprite sprite) {
		sprites.add(sprite);
	}

	/**
	 * Draws every sprite at its position offset by x, y.
	 */
	public void paint(Canvas canvas, int x, int y) {
		int length = sprites.size();
		for (int index = 0; index < length; index++) {
			sprites.get(index).paint(canvas, x, y);
		}
	}
}
