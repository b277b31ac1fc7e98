/*
 * Robolectric tests for the main screen: its three tabs and the graph at start, panning by drag,
 * zooming by pinch and by buttons, the return button and its go-to menu, and clearing both lists.
 * The grid's resolution is the number of pixels per grid unit, so the tests build touch moves from
 * it and read positions back as "(x, y)" text. The static helpers tile, holds and expression are
 * shared with the other test classes; tile and holds read the rendered bitmaps of
 * appData().gridContainer.
 */
package us.valvalia.graphingcalc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static us.valvalia.graphingcalc.Screens.appData;
import static us.valvalia.graphingcalc.Screens.awaitUpdater;
import static us.valvalia.graphingcalc.Screens.click;
import static us.valvalia.graphingcalc.Screens.tab;
import static us.valvalia.graphingcalc.Screens.text;
import static us.valvalia.graphingcalc.Screens.type;

import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TabHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import us.valvalia.graphingcalc.grid.GridContainer;
import us.valvalia.graphingcalc.grid.GridDisplay;
import us.valvalia.graphingcalc.grid.GridTile;
import us.valvalia.graphingcalc.math.ExpressionContainer;
import us.valvalia.graphingcalc.math.Point;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private final Screens screens = new Screens();

    /**
     * Looks up the tile that holds grid point (x, y); TileAddress is an inner class, so it is
     * created through the grid.
     */
    static GridTile tile(double x, double y) {
        GridContainer grid = appData().gridContainer;
        return grid.getTile(grid.new TileAddress(x, y));
    }

    /** Whether any pixel of the tile has the colour. */
    static boolean holds(GridTile tile, int color) {
        // Scans the bitmap column by column and stops at the first pixel with the colour; it
        // returns false only after checking every pixel.
        for (int x = 0; x < tile.getBitmap().getWidth(); x++)
            for (int y = 0; y < tile.getBitmap().getHeight(); y++)
                if (tile.getBitmap().getPixel(x, y) == color)
                    return true;
        return false;
    }

    /**
     * Builds an ExpressionContainer from text through set.
     */
    static ExpressionContainer expression(String text) {
        ExpressionContainer expression = new ExpressionContainer();
        expression.set(text);
        return expression;
    }

    /** A touch on the screen, at the given x, y of each finger in the window. */
    private static MotionEvent touch(int action, float... xy) {
        // The values are read in x, y pairs, one pair for each finger; an odd last value is
        // ignored.
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            // Fingers get pointer ids 0, 1, … in the order of their pairs.
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        // Down and event times are 0, meta and button state are 0, the x and y precision are 1,
        // and the device id, edge flags and flags are 0.
        return MotionEvent.obtain(0, 0, action, count, properties, coords, 0, 0, 1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0);
    }

    @Test
    public void startsWithThreeTabsAndTheGrid() {
        MainActivity main = screens.launch();
        GridContainer grid = appData().gridContainer;

        TabHost tabs = main.findViewById(R.id.mainactivity_th_tabhost);
        // The graph, expressions and points tabs, with the graph tab shown first.
        assertEquals(3, tabs.getTabWidget().getTabCount());
        assertEquals(0, tabs.getCurrentTab());
        assertTrue(main.findViewById(R.id.mainactivity_grd_display) instanceof GridDisplay);
        assertEquals("(0.0, 0.0)", text(main, R.id.mainactivity_txt_gridposition));
        // the updater has ended and rendered the tiles around the origin at the current zoom
        assertEquals(View.INVISIBLE, main.findViewById(R.id.mainactivity_spr_updater).getVisibility());
        GridTile tile = tile(0.5, -0.5);
        assertTrue(tile.isUpdated(grid.updateIndex));
        // Each tile's bitmap is as wide as the resolution, one grid unit of pixels.
        assertEquals(grid.getResolution(), tile.getBitmap().getWidth());
    }

    @Test
    public void dragPansPinchAndButtonsZoomReturnGoesHome() {
        MainActivity main = screens.launch();
        GridContainer grid = appData().gridContainer;
        View display = main.findViewById(R.id.mainactivity_grd_display);
        int[] at = new int[2];
        display.getLocationInWindow(at);
        // The display's centre in window coordinates, which is where the activity's touch events
        // are placed.
        float x = at[0] + display.getWidth() / 2f, y = at[1] + display.getHeight() / 2f;
        // Pixels per grid unit at the start, used to turn grid units into drag distances.
        int zoom = grid.getResolution();

        // a drag of two grid units left and one down
        main.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, x, y));
        main.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, x - 2 * zoom, y + zoom));
        main.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, x - 2 * zoom, y + zoom));
        // Moving the content 2 * zoom px left and zoom px down moves the view to x = 2, y = 1.
        assertEquals("(2.0, 1.0)", text(main, R.id.mainactivity_txt_gridposition));

        // a pinch whose second finger moves 100 px further out, 5 px a move, zooms in by 10 steps
        int second = MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
        main.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, x, y));
        main.dispatchTouchEvent(touch(second, x, y, x + 50, y));
        // The spread goes from 50 to 150 in steps of 5 px, 21 moves in all.
        for (int spread = 50; spread <= 150; spread += 5)
            main.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, x, y, x + spread, y));
        main.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), x, y, x + 150, y));
        main.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, x, y));
        assertEquals(zoom + 10, grid.getResolution());
        awaitUpdater(main);
        // Once the updater ends, the tile at the new position is redrawn at the new width.
        assertEquals(zoom + 10, tile(2.5, 1.5).getBitmap().getWidth());

        click(main, R.id.mainactivity_btn_zoomin);
        // One zoom-in step adds 5 to the resolution: zoom + 10 becomes zoom + 15, and two
        // zoom-outs bring it to zoom + 5.
        assertEquals(zoom + 15, grid.getResolution());
        click(main, R.id.mainactivity_btn_zoomout);
        click(main, R.id.mainactivity_btn_zoomout);
        assertEquals(zoom + 5, grid.getResolution());
        // Zooming leaves the position unchanged.
        assertEquals("(2.0, 1.0)", text(main, R.id.mainactivity_txt_gridposition));

        click(main, R.id.mainactivity_btn_return);
        assertEquals("(0.0, 0.0)", text(main, R.id.mainactivity_txt_gridposition));
        awaitUpdater(main);
    }

    @Test
    public void longPressOnReturnGoesToATypedPosition() {
        MainActivity main = screens.launch();
        GridDisplay display = main.findViewById(R.id.mainactivity_grd_display);
        // Pans directly, without touch events, so the menu has a position other than the origin.
        display.panTo(2, 1);

        assertTrue(main.findViewById(R.id.mainactivity_btn_return).performLongClick());
        GotoMenu menu = screens.open(GotoMenu.class);
        // The go-to fields open filled with the current position.
        assertEquals("2.0", text(menu, R.id.gotomenu_edt_x));
        assertEquals("1.0", text(menu, R.id.gotomenu_edt_y));
        type(menu, R.id.gotomenu_edt_x, "3.5");
        type(menu, R.id.gotomenu_edt_y, "-1.25");
        click(menu, R.id.gotomenu_btn_enter);
        screens.back();
        assertEquals("(3.5, -1.25)", text(main, R.id.mainactivity_txt_gridposition));
        // The display's offset follows the typed x, not only the position text.
        assertEquals(3.5, display.getOffsetX(), 0);

        // a field that is no number
        main.findViewById(R.id.mainactivity_btn_return).performLongClick();
        menu = screens.open(GotoMenu.class);
        type(menu, R.id.gotomenu_edt_x, "-");
        click(menu, R.id.gotomenu_btn_enter);
        screens.back();
        assertEquals("(3.5, -1.25)", text(main, R.id.mainactivity_txt_gridposition));
        // The unparsable x changes nothing, and y also keeps -1.25 even though its field held a
        // number.
        assertEquals(-1.25, display.getOffsetY(), 0);
    }

    @Test
    public void clearExpressionsEmptiesTheListAndTheGraph() {
        appData().expressions.add(expression("x"));
        appData().expressions.add(expression("x^2"));
        MainActivity main = screens.launch();
        // The graph drawn at launch has green pixels where y = x passes (0.5, 0.5).
        assertTrue(holds(tile(0.5, 0.5), 0xFF00FF00));
        tab(main, R.id.mainactivity_th_tabhost, 1);
        // Both expression rows are laid out as list children.
        assertEquals(2, ((ListView) main.findViewById(R.id.mainactivity_lst_expressions)).getChildCount());

        click(main, R.id.mainactivity_btn_clearexpression);
        assertTrue(appData().expressions.isEmpty());
        assertEquals(0, ((ListView) main.findViewById(R.id.mainactivity_lst_expressions)).getChildCount());
        awaitUpdater(main);
        // Once the updater ends, the cleared graph has no green left in that tile.
        assertFalse(holds(tile(0.5, 0.5), 0xFF00FF00));
    }

    @Test
    public void clearPointsEmptiesTheList() {
        appData().points.add(new Point(1, 2, 0xFFFF0000));
        appData().points.add(new Point(-1, 0, 0xFFFF0000));
        MainActivity main = screens.launch();
        tab(main, R.id.mainactivity_th_tabhost, 2);
        // Tab 2 holds the points list, with one row for each point.
        assertEquals(2, ((ListView) main.findViewById(R.id.mainactivity_lst_points)).getChildCount());

        click(main, R.id.mainactivity_btn_clearpoint);
        assertTrue(appData().points.isEmpty());
        assertEquals(0, ((ListView) main.findViewById(R.id.mainactivity_lst_points)).getChildCount());
        awaitUpdater(main);
    }
}
