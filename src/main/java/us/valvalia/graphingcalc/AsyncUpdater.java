package us.valvalia.graphingcalc;

import android.os.AsyncTask;

import java.util.ArrayList;

import us.valvalia.graphingcalc.grid.GridContainer;
import us.valvalia.graphingcalc.grid.GridTile;
import us.valvalia.graphingcalc.grid.TileRenderer;

// This class runs as a background task that renders the tiles around the focus area at the current resolution,
// and unloads the tiles that are too far away from it.
public class AsyncUpdater extends AsyncTask<AppData, Integer, Integer> {

    // The running status of the Updater
    private boolean run = false;

    // An interface for notifying when the Updater starts, updates its progress, and ends
    public interface UpdaterEventListener {
        /**
         * All three callbacks come through the AsyncTask hooks below, so they run on the UI
         * thread, not the worker.
         */
        public void onUpdaterStart();
        public void onUpdaterProgress(int progress);
        public void onUpdaterEnd();
    }
    /**
     * Null is allowed; every callback is skipped until a listener is set.
     */
    private UpdaterEventListener updaterEventListener = null;

    // Gets the running status
    public boolean isRunning() {
        return this.run;
    }

    // Sets the listener
    public void setUpdaterEventListener(UpdaterEventListener updaterEventListener) {
        this.updaterEventListener = updaterEventListener;
    }

    @Override
    protected Integer doInBackground(AppData... appData) {

        // Sleep for 500ms
        try {
            // Waits briefly before drawing, so a caller that cancels and restarts quickly can
            // cancel this run before it does any work.
            Thread.sleep(500);
        } catch(InterruptedException e) {
            e.printStackTrace();
        }

        // If we are cancelled, stop here
        if(isCancelled())
            return 0;

        // Continue to update while cycles are occurring
        int cycles = -1;
        // Starting at -1 makes sure the first pass runs. The loop repeats until a full pass
        // renders no tiles, because expandToAddress can add new tiles during a pass.
        while(cycles != 0) {

            // Reset the cycles
            cycles = 0;

            // Update the tiles up to 3.13 units outside the bounds horizontally and vertically
            for(double y = appData[0].gridContainer.focusArea.bottom - 3.13; y < appData[0].gridContainer.focusArea.top + 3.13; y++) {
                // Stepping one unit from 3.13 outside the focus area covers at least three tiles
                // past each edge. For example, with left = 0 and right = 2, x takes -3.13, -2.13
                // and so on up to 4.87.
                for(double x = appData[0].gridContainer.focusArea.left - 3.13; x < appData[0].gridContainer.focusArea.right + 3.13; x++) {

                    // If we are cancelled, exit the current loop
                    if(isCancelled())
                        break;

                    // Get the tile or create it if it doesn't exist
                    GridContainer.TileAddress tileAddress = appData[0].gridContainer.new TileAddress(x, y);
                    GridTile gridTile = appData[0].gridContainer.getTile(tileAddress);

                    // If no tile exists, expand the dimensions to reach it
                    if(gridTile == null) {
                        // A null tile here means the grid could not reach that address, so the
                        // cell is skipped, not counted.
                        gridTile = appData[0].gridContainer.expandToAddress(tileAddress);

                        // If still no tile exists, don't update
                        if(gridTile == null)
                            continue;
                    }

                    // Render the tile only if it has not been updated yet
                    gridTile.setRes(appData[0].gridContainer.getResolution());
                    // updateIndex acts as a generation number, so a tile is drawn once per index
                    // even across repeated passes.
                    if(!gridTile.isUpdated(appData[0].gridContainer.updateIndex)) {
                        TileRenderer.renderTile(appData[0], tileAddress, gridTile);

                        // Mark as updated (invalidate should not be called from here as we retain the previous tile resolution until redrawal)
                        gridTile.update(appData[0].gridContainer.updateIndex);

                        // Increase the amount of updated tiles this cycle
                        cycles++;
                    }

                    // The progress values are fixed stage markers: 25 during the fill pass, 75
                    // during cleanup and 100 at the end. They are not percentages.
                    publishProgress(25);
                }

                // If we are cancelled, exit the current loop
                if(isCancelled())
                    break;
            }

            // If we are cancelled, exit the current loop
            if(isCancelled())
                break;
        }

        // For each quadrant
        for(byte quadrant = GridContainer.TileAddress.PP_LIST; quadrant <= GridContainer.TileAddress.NN_LIST; quadrant++) {
            // This second pass walks every tile that exists, not just the ones near the view.
            // Tiles far away get unloaded, and any nearby ones the first pass missed get rendered.
            ArrayList<ArrayList<GridTile>> quadrantColumns = appData[0].gridContainer.getList(quadrant);

            // Handle being passed a non-existent quadrant
            if(quadrantColumns == null)
                continue;

            // For each column
            for(int x = 0; x < quadrantColumns.size(); x++) {

                // For each tile in the column
                for(int y = 0; y < quadrantColumns.get(x).size(); y++) {

                    // If we are cancelled, exit the current loop
                    if(isCancelled())
                        break;

                    // Get the tile
                    GridContainer.TileAddress tileAddress = appData[0].gridContainer.new TileAddress(quadrant, x, y);
                    // The address is built from indexes within the quadrant, not from plane
                    // coordinates.
                    GridTile gridTile = appData[0].gridContainer.getTile(tileAddress);

                    // Check if exists
                    if(gridTile == null)
                        continue;

                    // If the tile is too far out of view, continue to the next
                    if(tileAddress.getTileCoordinates().right < appData[0].gridContainer.focusArea.left - 5
                            || tileAddress.getTileCoordinates().left > appData[0].gridContainer.focusArea.right + 5
                            || tileAddress.getTileCoordinates().top < appData[0].gridContainer.focusArea.bottom - 5
                            || tileAddress.getTileCoordinates().bottom > appData[0].gridContainer.focusArea.top + 5) {

                        // If the tile is too far out of the specified radius, but it exists, unload the tile and continue
                        if(gridTile.getRes() != 0)
                            gridTile.setRes(0);
                        // The 5-unit unload margin is wider than the 3.13-unit render margin, so a
                        // tile right at the edge is not loaded and unloaded over and over.
                        continue;
                    }

                    // Set to resolution, and render the tile only if it has not been updated yet
                    gridTile.setRes(appData[0].gridContainer.getResolution());
                    if(!gridTile.isUpdated(appData[0].gridContainer.updateIndex)) {
                        TileRenderer.renderTile(appData[0], tileAddress, gridTile);

                        // Mark as updated (invalidate should not be called from here as we retain the previous tile resolution until redrawal)
                        gridTile.update(appData[0].gridContainer.updateIndex);
                    }

                    publishProgress(75);
                }

                // If we are cancelled, exit the current loop
                if(isCancelled())
                    break;
            }

            // If we are cancelled, exit the current loop
            if(isCancelled())
                break;
        }

        // If done
        publishProgress(100);

        // Return the amount of tiles updated in the last cycle
        return cycles;
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {
        // Progress is dropped if no listener has been set.
        if(updaterEventListener != null) {
            updaterEventListener.onUpdaterProgress(progress[0]);
        }
    }

    // Called before updating tiles
    @Override
    protected void onPreExecute() {
        // The flag is set and cleared only on the UI thread, so isRunning is reliable there. It
        // stays true after a cancel, because onPostExecute is not called then.
        run = true;
        if(updaterEventListener != null) {
            updaterEventListener.onUpdaterStart();
        }
    }

    // Called once the update has completed
    @Override
    protected void onPostExecute(Integer totalCycles) {
        // A cycles value of 0 means the work finished. If the task was cancelled, this method is
        // not called and onUpdaterEnd never fires.
        run = false;
        if(updaterEventListener != null) {
            updaterEventListener.onUpdaterEnd();
        }
    }
}
