/*
 * Custom view that draws a pannable, zoomable coordinate grid with axes, integer labels, tile
 * bitmaps and coloured points. The view keeps an offset (oX, oY), the grid point shown at its
 * centre, and tileSize, the pixels per grid unit; the four conversion methods map between pixels
 * and grid units with these and with clipBounds, which onDraw refreshes on every draw. Panning
 * reports the new offset to the listener, zooming passes the new size to the container, and both
 * invalidate the view. onDraw needs setGridContainer and setGridPoints to have been called first.
 */
package us.valvalia.graphingcalc.grid;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;

import us.valvalia.graphingcalc.math.Point;

public class GridDisplay extends View {

    /**
     * Receives the new offset in grid units after every pan or panTo.
     */
    public interface GridListener {
        public void onPan(double offsetX, double offsetY);
    }

    private GridListener                        gridListener;
    /**
     * Grid coordinates drawn at the view's centre.
     */
    private double                              oX = 0, oY = 0;
    /**
     * tileSize is pixels per grid unit, gridStep the spacing of drawn grid lines in grid units,
     * and density the screen's dots per inch.
     */
    private int                                 tileSize = 50, gridStep = 1, density;
    private Rect                                clipBounds;
    private Paint                               gridLabel = new Paint(),
                                                gridLine = new Paint(),
                                                axisLine = new Paint(),
                                                pointColor = new Paint();
    private GridContainer                       gridContainer;
    private ArrayList<Point>                    gridPoints;

    public GridDisplay(Context context, AttributeSet attrs) {
        super(context, attrs);
        gridLabel.setColor(Color.WHITE);
        gridLine.setColor(Color.DKGRAY);
        axisLine.setColor(Color.WHITE);
        pointColor.setColor(Color.GREEN);

        gridListener = null;
        clipBounds = null;
        gridContainer = null;
        gridPoints = null;

        // Sizes scale with screen density: at 160 dpi the label text size is 12.8 px and a grid
        // unit is 32 px wide.
        density = getResources().getDisplayMetrics().densityDpi;
        gridLabel.setTextSize(density * 0.08f);
        tileSize = (int) (0.2 * density);
    }

    // { Coordinate Conversion Methods }

    private double toGridX(int pixelX) {
        // Screen x runs rightward like grid x: with centerX 200, tileSize 50 and oX 0, pixel 250
        // maps to 1.0.
        return oX + ((pixelX - clipBounds.centerX()) / (double) tileSize);
    }

    private double toGridY(int pixelY) {
        // Screen y grows downward, so the sign is reversed: with centerY 300, pixel 250 maps to oY
        // + 1.0.
        return oY + ((clipBounds.centerY() - pixelY) / (double) tileSize);
    }

    private int toPixelX(double gridX) {
        // The cast truncates toward zero, so results are whole pixels.
        return (int) (clipBounds.centerX() + tileSize * (gridX - oX));
    }

    private int toPixelY(double gridY) {
        return (int) (clipBounds.centerY() - tileSize * (gridY - oY));
    }

    // { Navigation Methods }

    public double getOffsetX() {
        return oX;
    }

    public double getOffsetY() {
        return oY;
    }

    public void setGridListener(GridListener gridListener) {
        this.gridListener = gridListener;
    }

    public void setGridContainer(GridContainer gridContainer) {
        this.gridContainer = gridContainer;
        this.gridContainer.setResolution(tileSize);
    }

    public void setGridPoints(ArrayList<Point> gridPoints) {
        this.gridPoints = gridPoints;
    }

    /**
     * Relative pans move by a pixel delta converted into grid units, with y negated because screen
     * y runs downward; absolute pans set the offset from pixel values divided by tileSize, without
     * that flip.
     */
    public void pan(int x, int y, boolean relative) {
        if (relative) {
            oX += x / (double) tileSize;
            oY -= y / (double) tileSize;
        } else {
            oX = x / (double) tileSize;
            oY = y / (double) tileSize;
        }

        invalidate();

        if (gridListener != null)
            gridListener.onPan(oX, oY);
    }

    public void panTo(double x, double y) {
        oX = x;
        oY = y;

        invalidate();

        if (gridListener != null)
            gridListener.onPan(oX, oY);
    }

    /**
     * The size is clamped to 35 through 400 pixels per unit; below the starting size of
     * 0.2*density only every fifth grid line is drawn. At 320 dpi the threshold is 64, so tileSize
     * 50 gives gridStep 5.
     */
    public void zoom(int delta, boolean relative) {
        if (relative)
            tileSize += delta;
        else
            tileSize = delta;

        if (tileSize < 35)
            tileSize = 35;
        else if (tileSize > 400)
            tileSize = 400;

        if (tileSize < (int) (density * 0.2f))
            gridStep = 5;
        else
            gridStep = 1;

        // Passing the new size to the container also bumps its updateIndex, which lets tile users
        // see that existing tiles are stale.
        gridContainer.setResolution(tileSize);
        invalidate();
    }

    // { State Display Methods }

    private boolean drawTile(Canvas canvas, GridContainer.TileAddress tileAddress) {
        if (gridContainer == null)
            return false;

        // getTile never creates tiles, so addresses without one are skipped and the method returns
        // false.
        GridTile gridTile = gridContainer.getTile(tileAddress);

        if (gridTile == null)
            return false;

        RectF tileCoordinates = tileAddress.getTileCoordinates();
        Rect displayCoordinates = new Rect();
        displayCoordinates.left = toPixelX(tileCoordinates.left);
        displayCoordinates.right = toPixelX(tileCoordinates.right);
        // The tile's top is its larger grid y, which maps to the smaller pixel y, so the rectangle
        // comes out in normal screen order.
        displayCoordinates.top = toPixelY(tileCoordinates.top);
        displayCoordinates.bottom = toPixelY(tileCoordinates.bottom);

        Bitmap tileBitmap = gridTile.getBitmap();
        if (tileBitmap != null)
            canvas.drawBitmap(tileBitmap, null, displayCoordinates, null);

        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        double focusX, focusY;

        // black background
        canvas.drawColor(Color.BLACK);
        // Must be set before any conversion below, since all four conversion methods read
        // clipBounds.
        clipBounds = canvas.getClipBounds();

        // The visible grid area is published on the container; top comes from the screen's top
        // edge and so holds the larger grid y.
        gridContainer.focusArea.left = (float) toGridX(clipBounds.left);
        gridContainer.focusArea.right = (float) toGridX(clipBounds.right);
        gridContainer.focusArea.top = (float) toGridY(clipBounds.top);
        gridContainer.focusArea.bottom = (float) toGridY(clipBounds.bottom);

        // draw x lines
        for (int x = clipBounds.left; x < clipBounds.right; x ++) {
            focusX = toGridX(x);

            // A vertical line goes at a pixel column whose grid x has just reached a new integer:
            // with tileSize 50, centerX 200 and oX 0.01, column 250 gives 1.01 and column 249
            // gives 0.99, so ceil and floor both give 1.
            if (Math.ceil(toGridX(x - 1)) == Math.floor(focusX)) {
                if (Math.floor(focusX) == 0)
                    canvas.drawLine(x, clipBounds.top, x, clipBounds.bottom, axisLine);
                else if ((Math.floor(focusX) / gridStep) == Math.round(Math.floor(focusX) / gridStep))
                    canvas.drawLine(x, clipBounds.top, x, clipBounds.bottom, gridLine);
                else
                    continue;

                int gridAxisPixel = toPixelY(0);
                String xLabel = "" + (int) Math.round(focusX);

                // The label sits on the x axis but is clamped to the bottom edge, or to one text
                // height below the top, when the axis is off screen.
                if (gridAxisPixel > clipBounds.bottom)
                    canvas.drawText(xLabel, x, clipBounds.bottom, gridLabel);
                else if (gridAxisPixel < 0.08f * density)
                    canvas.drawText(xLabel, x, 0.08f * density, gridLabel);
                else
                    canvas.drawText(xLabel, x, gridAxisPixel, gridLabel);
            }
        }

        // draw y lines
        for (int y = clipBounds.bottom; y > clipBounds.top; y --) {
            focusY = toGridY(y);

            // Same test as for x lines, comparing with the pixel below, which has the smaller grid
            // y.
            if (Math.ceil(toGridY(y + 1)) == Math.floor(focusY)) {
                if (Math.floor(focusY) == 0)
                    canvas.drawLine(clipBounds.left, y, clipBounds.right, y, axisLine);
                else if ((Math.floor(focusY) / gridStep) == Math.round(Math.floor(focusY) / gridStep))
                    canvas.drawLine(clipBounds.left, y, clipBounds.right, y, gridLine);
                else
                    continue;

                int gridAxisPixel = toPixelX(0);
                String yLabel = "" + (int) Math.round(focusY);

                // Label width is estimated at 0.04*density per character, so labels near the right
                // edge are pulled back inside the view; when the axis is left of the view they go
                // at x=0.
                if (gridAxisPixel > clipBounds.right - 0.04f * density * yLabel.length())
                    canvas.drawText(yLabel, clipBounds.right - 0.04f * density * yLabel.length(), y, gridLabel);
                else if (gridAxisPixel < 0)
                    canvas.drawText(yLabel, 0, y, gridLabel);
                else
                    canvas.drawText(yLabel, gridAxisPixel, y, gridLabel);
            }
        }

        // draw tiles
        GridContainer.TileAddress tileAddress = gridContainer.new TileAddress();

        // The loops step one grid unit from 1.1 units beyond each edge of the visible area, so
        // every tile that is even partly visible gets visited.
        for (double x = gridContainer.focusArea.left - 1.1; x < gridContainer.focusArea.right + 1.1; x ++) {
            for (double y = gridContainer.focusArea.bottom - 1.1; y < gridContainer.focusArea.top + 1.1; y ++) {
                tileAddress.initByGridCoordinates(x, y);
                drawTile(canvas, tileAddress);
            }
        }

        // draw points
        for (int index = 0; index < gridPoints.size(); index ++) {
            // Points with a NaN coordinate are skipped; the paint takes each point's own colour,
            // and the radius is 0.03*density pixels.
            if (!Double.isNaN(gridPoints.get(index).getX()) && !Double.isNaN(gridPoints.get(index).getY())) {
                pointColor.setColor(gridPoints.get(index).getColor());

                canvas.drawCircle(
                        toPixelX(gridPoints.get(index).getX()),
                        toPixelY(gridPoints.get(index).getY()),
                        0.03f * density,
                        pointColor
                );
            }
        }
    }
    
}
