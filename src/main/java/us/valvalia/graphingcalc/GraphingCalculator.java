package us.valvalia.graphingcalc;

import android.app.Application;

// The Application class, which holds the one AppData that every activity shares
public class GraphingCalculator extends Application {

    /**
     * Held in memory only, so a new process starts with a new AppData.
     */
    private AppData appData = new AppData();

    public AppData getAppData() {
        return appData;
    }
}
