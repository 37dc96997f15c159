package com.galbenix.game.android.fengyinchuanshuo.common;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

/**
 * A grid of cells, each showing a tile of one image. Tile n (from 1) is the n-th tile of the image
 * counted left to right, top to bottom; a cell holding 0 stays empty.
 */
public class TiledLayer {

	/**
	 * Indexed [row][column].
	 */
	private int[][] cells;

	private Bitmap image;

	private int tileWidth;

	private int tileHeight;

	private Rect src = new Rect();

	private Rect dst = new Rect();

	public TiledLayer(int columns, int rows, Bitmap image, int tileWidth, int tileHeight) {
		this.cells = new int[rows][columns];
		this.image = image;
		this.tileWidth = tileWidth;
		this.tileHeight = tileHeight;
	}

	public void setCell(int column, int row, int tileIndex) {
		cells[row][column] = tileIndex;
	}

	/**
	 * Draws cell (column, row) at x + column * columnSpacing, y + row * rowSpacing.
	 */
	public void paint(Canvas canvas, int x, int columnSpacing, int y, int rowSpacing) {
		int imageColumns = image.getWidth() / tileWidth;
		for (int row = 0; row < cells.length; row++) {
			for (int column = 0; column < cells[row].length; column++) {
				int tile = cells[row][column] - 1;
				if (tile < 0) {
					continue;
				}
				src.left = (tile % imageColumns) * tileWidth;
				src.top = (tile / imageColumns) * tileHeight;
				src.right = src.left + tileWidth;
				src.bottom = src.top + tileHeight;

				dst.left = x + column * columnSpacing;
				dst.top = y + row * rowSpacing;
				dst.right = dst.left + tileWidth;
				dst.bottom = dst.top + tileHeight;
				canvas.drawBitmap(image, src, dst, null);
			}
		}
	}
}
