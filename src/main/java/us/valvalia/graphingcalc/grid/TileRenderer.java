/*
 * Draws every expression's graph into a tile's bitmap. For each pixel column it evaluates the
 * expression at that column's x and at the column before, maps both values to pixel rows, and
 * fills the vertical run between them so steep curves stay connected. Runs that leave the tile are
 * cut at its edge. Each drawn point is a 2x2 block from renderPoint.
 */
package us.valvalia.graphingcalc.grid;

import android.graphics.Bitmap;
import android.graphics.RectF;

import us.valvalia.graphingcalc.AppData;
import us.valvalia.graphingcalc.math.ExpressionContainer;

public class TileRenderer {

  /**
   * Sets the pixel and its right, lower and lower-right neighbours, skipping any outside a bandRes
   * square, so a point at x = bandRes - 1 covers only its own column.
   */
  public static void renderPoint(Bitmap bitmap, int x, int y, int bandRes, int color) {
    if (x < 0 || y < 0 || x >= bandRes || y >= bandRes)
      return;
    bitmap.setPixel(x, y, color);
    if (x + 1 < bandRes) {
      bitmap.setPixel(x + 1, y, color);
      if (y + 1 < bandRes) {
        bitmap.setPixel(x + 1, y + 1, color);
      }
    }
    if (y + 1 < bandRes) {
      bitmap.setPixel(x, y + 1, color);
    }
  }

  /**
   * Clears the tile first, so each call redraws every expression from scratch; the tile spans one
   * graph unit each way, with res pixels per unit.
   */
  public static void renderTile(AppData data, GridContainer.TileAddress address, GridTile tile) {
    tile.clearBitmap();
    RectF coordinates = address.getTileCoordinates();
    int res = tile.getRes();
    for (int e = 0; e < data.expressions.size(); e++) {
      int color = data.expressions.get(e).getColor();
      for (int i = 0; i < res; i++) {
        // Column i samples x = left + i/res and the previous sample one pixel to the left; with
        // left 2 and res 100, column 5 uses 2.05 and 2.04, and column 0 reaches just left of the
        // tile.
        double pointY = data.expressions.get(e).evaluate(
            coordinates.left + (double) i / res);
        double lastPointY = data.expressions.get(e).evaluate(
            coordinates.left + (double) (i - 1) / res);
        // No run where either end has no value, such as past the end of a square root's domain.
        if (Double.isNaN(pointY) || Double.isNaN(lastPointY))
          continue;
        // Rows grow downward: with res 100 and bottom 0, y = 0.25 gives row 75, and y at the
        // bottom gives row 100, just outside the tile.
        int y1 = res - (int) ((pointY - coordinates.bottom) * res);
        int y2 = res - (int) ((lastPointY - coordinates.bottom) * res);
        if (y1 < 0 || y1 >= res || y2 < 0 || y2 >= res) { // at least one point lies outside the tile
          // Each branch picks the edge a run crosses: a sample at or above the top (row <= 0)
          // starts the run at row 0, a sample at or below the bottom (row >= res) ends it at res -
          // 1, samples on both sides fill the whole column, and two samples past the same edge
          // draw nothing.
          if (y2 <= 0 && y2 <= res && y1 >= 0 && y1 <= res) {
            for (int s = 0; s < y1; s++) {
              renderPoint(tile.getBitmap(), i, s, res, color);
            }
          } else if (y1 <= 0 && y1 <= res && y2 >= 0 && y2 <= res) {
            for (int s = 0; s < y2; s++) {
              renderPoint(tile.getBitmap(), i, s, res, color);
            }
          } else if (y2 >= 0 && y2 <= res && y1 >= res) {
            for (int s = y2; s < res; s++) {
              renderPoint(tile.getBitmap(), i, s, res, color);
            }
          } else if (y1 >= 0 && y1 <= res && y2 >= res) {
            for (int s = y1; s < res; s++) {
              renderPoint(tile.getBitmap(), i, s, res, color);
            }
          } else if (y1 <= 0 && y2 >= res) {
            for (int s = 0; s < res; s++) {
              renderPoint(tile.getBitmap(), i, s, res, color);
            }
          } else if (y2 <= 0 && y1 >= res) {
            for (int s = 0; s < res; s++) {
              renderPoint(tile.getBitmap(), i, s, res, color);
            }
          }

        } else {
          // Both samples inside: a flat step draws one point, otherwise every row between them
          // inclusive, so a jump from row 10 to row 40 leaves no gap.
          if (y1 == y2) {
            renderPoint(tile.getBitmap(), i, y1, res, color);
          } else if (y1 > y2) {
            for (int s = y2; s <= y1; s++) {
              renderPoint(tile.getBitmap(), i, s, res, color);
            }
          } else if (y1 < y2) {
            for (int s = y1; s <= y2; s++) {
              renderPoint(tile.getBitmap(), i, s, res, color);
            }
          }
        }
      }
    }
  }
}
