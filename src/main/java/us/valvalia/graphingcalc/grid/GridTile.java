/*
 * Holds one square tile's bitmap, sized from a resolution, with an update stamp that callers
 * compare against a given index to tell whether the tile's drawing is current.
 */
package us.valvalia.graphingcalc.grid;

import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Color;

public class GridTile {
	private Bitmap bitmap;
	private int resolution = 0;
	private int updateIndex = 0;

	public GridTile() {
		resolution = 0;
		bitmap = null;
	}

	public GridTile(int res) {
		setRes(res);
	}

	/**
	 * Needs a positive resolution, since the bitmap is null otherwise.
	 */
	public void clearBitmap() {
		bitmap.eraseColor(Color.TRANSPARENT);
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public int getRes() {
		return resolution;
	}

	/**
	 * Only a changed resolution reallocates, making a bitmap res wide and res + 1 tall; the stamp
	 * returns to 0, so the tile reads as current only for index 0.
	 */
	public void setRes(int res) {
		if (res != resolution) {
			updateIndex = 0;
			resolution = res;
			if (resolution > 0) {
				bitmap = Bitmap.createBitmap(resolution, resolution + 1, Config.ARGB_8888);
				bitmap.eraseColor(Color.TRANSPARENT);
			} else {
				bitmap = null;
			}
		}
	}

	public boolean isUpdated(int _updateIndex) {
		return updateIndex == _updateIndex;
	}

	public void update(int _updateIndex) {
		updateIndex = _updateIndex;
	}
}
