package com.galbenix.game.android.fengyinchuanshuo.common;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

/**
 * A bitmap cut into frames of frameWidth x frameHeight, counted left to right and top to bottom.
 * It draws its current frame at its position; nextFrame steps through the frames and wraps.
 */
public class Sprite {

	private Bitmap image;
	private int frameWidth;
	private int frameHeight;
	private int frameCount;
	private int frame = 0;
	private int x = 0;
	private int y = 0;
	private Rect src = new Rect();
	private Rect dst = new Rect();

	public Sprite(Bitmap image, int frameWidth, int frameHeight) {
		this.image = image;
		this.frameWidth = frameWidth;
		this.frameHeight = frameHeight;
		this.frameCount = (image.getWidth() / frameWidth) * (image.getHeight() / frameHeight);
	}

	public void setPosition(int x, int y) {
		this.x = x;
		this.y = y;
	}

	public void move(int dx, int dy) {
		this.x += dx;
		this.y += dy;
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}

	public void nextFrame() {
		frame = (frame + 1) % frameCount;
	}

	/**
	 * Draws the current frame at the sprite's position moved by offsetX, offsetY.
	 */
	public void paint(Canvas canvas, int offsetX, int offsetY) {
		int columns = image.getWidth() / frameWidth;
		src.left = (frame % columns) * frameWidth;
		src.top = (frame / columns) * frameHeight;
		src.right = src.left + frameWidth;
		src.bottom = src.top + frameHeight;

		dst.left = offsetX + x;
		dst.top = offsetY + y;
		dst.right = dst.left + frameWidth;
		dst.bottom = dst.top + frameHeight;
		canvas.drawBitmap(image, src, dst, null);
	}
}
