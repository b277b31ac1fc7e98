package us.valvalia.graphingcalc.grid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.graphics.RectF;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import us.valvalia.graphingcalc.AppData;
import us.valvalia.graphingcalc.math.ExpressionContainer;

@RunWith(RobolectricTestRunner.class)
public class GridTest {

    /**
     * Pixels are matched exactly against this ARGB value.
     */
    private static final int GREEN = 0xFF00FF00;

    @Test
    public void tileAddressesByQuadrant() {
        GridContainer grid = new GridContainer();
        // Negative x and positive y fall in the NP list; the tile spans x -3 to -2 and y 0 to 1,
        // with top above bottom.
        GridContainer.TileAddress address = grid.new TileAddress(-2.3, 0.5);
        assertEquals(GridContainer.TileAddress.NP_LIST, address.l);
        assertEquals(new RectF(-3, 1, -2, 0), address.getTileCoordinates());
        // x = 0 counts as positive.
        assertEquals(new RectF(0, 0, 1, -1), grid.new TileAddress(0.0, -0.5).getTileCoordinates());
        // A negative whole coordinate belongs to the tile beyond it: y = -2.0 lands in -3 to -2.
        assertEquals(new RectF(-1, -2, 0, -3), grid.new TileAddress(-0.5, -2.0).getTileCoordinates());
        assertEquals(GridContainer.TileAddress.PP_LIST, grid.new TileAddress(0.0, 0.0).l);

        // a lookup never grows the lists; expanding fills the gaps on the way
        assertNull(grid.getTile(address));
        // Set before expanding, so the new tile's bitmap is 8 pixels wide.
        grid.setResolution(8);
        GridTile tile = grid.expandToAddress(address);
        assertSame(tile, grid.getTile(address));
        assertEquals(3, grid.getList(GridContainer.TileAddress.NP_LIST).size());
        grid.expandToAddress(grid.new TileAddress(-2.5, 2.5));
        assertNotNull(grid.getTile(grid.new TileAddress(-2.5, 1.5)));
        // Expanding filled the tile between the targets in their column, but not the one nearer
        // the origin in their row.
        assertNull(grid.getTile(grid.new TileAddress(-0.5, 0.5)));
        assertEquals(8, tile.getBitmap().getWidth());
        // A code that names no quadrant gives null.
        assertNull(grid.getList((byte) 0));
    }

    /** Renders the expression into the tile at (0, 0) to (1, 1), 8 pixels a unit. */
    private static GridTile render(String text) {
        AppData data = new AppData();
        ExpressionContainer expression = new ExpressionContainer();
        expression.set(text);
        data.expressions.add(expression);
        GridTile tile = new GridTile(8);
        TileRenderer.renderTile(data, data.gridContainer.new TileAddress(0.5, 0.5), tile);
        return tile;
    }

    /** The rows of one column of the tile that hold the colour, as a string of 0 and 1 from the top. */
    private static String column(GridTile tile, int x) {
        StringBuilder rows = new StringBuilder();
        for (int y = 0; y < 8; y++)
            rows.append(tile.getBitmap().getPixel(x, y) == GREEN ? '1' : '0');
        return rows.toString();
    }

    @Test
    public void tileRendererDrawsEachColumnsRows() {
        // y = x: rows 8 - i down to 9 - i at column i, each pixel drawn 2 by 2
        GridTile line = render("x");
        assertEquals("00000011", column(line, 2));
        assertEquals("00001111", column(line, 4));
        assertEquals("00000000", column(line, 0));
        // a flat curve at 0.5 fills row 4 and the row below it, in every column
        assertEquals("00001100", column(render("0.5"), 0));
        assertEquals("00001100", column(render("0.5"), 7));
        // a steep curve, one unit between columns 4 and 5, is one unbroken run
        GridTile steep = render("8x-4");
        assertEquals("11111111", column(steep, 5));
        // At column 3 the curve is at y = -1, below the tile.
        assertEquals("00000000", column(steep, 3));
        // a curve beside the tile leaves it clear, and a new render clears the old curve
        assertEquals("00000000", column(render("x+5"), 4));
        // Rendering with no expressions into the used tile must clear what was drawn before.
        TileRenderer.renderTile(new AppData(), new GridContainer().new TileAddress(0.5, 0.5), line);
        assertEquals("00000000", column(line, 4));
    }
}
