package us.valvalia.graphingcalc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TabHost;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import us.valvalia.graphingcalc.grid.GridContainer;
import us.valvalia.graphingcalc.grid.GridDisplay;
import us.valvalia.graphingcalc.grid.GridTile;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private final Screens screens = new Screens();

    @Test
    public void startsWithThreeTabsAndTheGrid() {
        MainActivity main = screens.launch();
        GridContainer grid = Screens.appData().gridContainer;

        TabHost tabs = main.findViewById(R.id.mainactivity_th_tabhost);
        assertEquals(3, tabs.getTabWidget().getTabCount());
        assertEquals(0, tabs.getCurrentTab());
        assertTrue(main.findViewById(R.id.mainactivity_grd_display) instanceof GridDisplay);
        assertEquals("(0.0, 0.0)", ((TextView) main.findViewById(R.id.mainactivity_txt_gridposition)).getText().toString());
        // the updater has rendered the tiles around the origin at the current zoom
        GridTile tile = grid.getTile(grid.new TileAddress(0.5, -0.5));
        assertTrue(tile.isUpdated(grid.updateIndex));
        assertEquals(grid.getResolution(), tile.getBitmap().getWidth());
    }
}
