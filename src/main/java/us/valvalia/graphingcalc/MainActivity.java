/*
 * Main screen with three tabs: a graph view, a list of expressions and a list of points, all drawn
 * from the AppData object held by the application and shared with the editor and dialog activities
 * started from here. Those activities get a list position as ITEM_INDEX, or -1 for a new item in
 * the editors, and change the shared lists in place. Each time this screen comes back to the
 * front, onResume rebuilds the list adapters and restarts the background updater, so the grid
 * picks up those changes. Touch events that reach the activity pan and zoom the GridDisplay, and
 * the updater runs again once the last finger lifts. Updater callbacks drive the progress
 * indicators and redraw the grid.
 */
package us.valvalia.graphingcalc;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TabHost;
import android.widget.TextView;

import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;

import us.valvalia.graphingcalc.grid.GridDisplay;

public class MainActivity extends Activity implements View.OnClickListener, View.OnLongClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, AsyncUpdater.UpdaterEventListener, GridDisplay.GridListener {
    // data
    private AppData appData;
    /**
     * Null until the first startUpdater call; replaced with a fresh instance whenever the previous
     * one has stopped or been cancelled.
     */
    private AsyncUpdater asyncUpdater;

    // tab controls
    private TabHost tabHost;
    private TabHost.TabSpec tabSpecGraph;
    private TabHost.TabSpec tabSpecExpressions;
    private TabHost.TabSpec tabSpecPoints;

    // graph tab controls
    private GridDisplay gridDisplay;
    private Button btnReturn;
    private Button btnZoomIn;
    private Button btnZoomOut;

    // expressions tab controls
    private ListView lstExpressions;
    private Button btnNewExpression;
    private Button btnClearExpression;
    private Button btnAnalyzeExpression;

    // points tab controls
    private ListView lstPoints;
    private Button btnNewPoint;
    private Button btnClearPoint;
    private Button btnAnalyzePoint;

    // shared controls
    private ProgressBar prgUpdater;
    private TextView sprUpdater;
    private TextView txtGridPosition;

    /**
     * Starts a recompute over appData unless one is already in progress. A new updater is built
     * and executed when none exists yet, or when the last one reports it is not running or was
     * cancelled. A still-running updater is left alone, so repeated calls during a computation do
     * nothing. The listener is set before execute so this activity gets the updater's callbacks
     * from the start.
     */
    private void startUpdater() {
        if(asyncUpdater == null) {
            asyncUpdater = new AsyncUpdater();
            asyncUpdater.setUpdaterEventListener(this);
            asyncUpdater.execute(appData);
        }
        else if(!asyncUpdater.isRunning() || asyncUpdater.isCancelled()) {
            asyncUpdater = new AsyncUpdater();
            asyncUpdater.setUpdaterEventListener(this);
            asyncUpdater.execute(appData);
        }
    }

    /**
     * New adapters are built straight over appData's lists, so a row's position is the same index
     * the editors and dialogs look up through ITEM_INDEX.
     */
    private void updateLists() {
        ExpressionAdapter expressionAdapter = new ExpressionAdapter(this, appData.expressions);
        PointAdapter pointAdapter = new PointAdapter(this, appData.points);

        lstExpressions.setAdapter(expressionAdapter);
        lstPoints.setAdapter(pointAdapter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout._activity_mainactivity);

        // Every activity takes the same AppData object from the application, which is how editors
        // and dialogs share their edits with this screen.
        appData = ((GraphingCalculator) getApplication()).getAppData();
        asyncUpdater = null;

        // initialize controls
        tabHost = (TabHost) findViewById(R.id.mainactivity_th_tabhost);
        // setup() must run before tabs are added when the TabHost is found by id rather than
        // hosted by a TabActivity.
        tabHost.setup();

        tabSpecGraph = tabHost.newTabSpec("mainactivity_tab_graph");
        tabSpecExpressions = tabHost.newTabSpec("mainactivity_tab_expressions");
        tabSpecPoints = tabHost.newTabSpec("mainactivity_tab_points");

        tabSpecGraph.setIndicator(getString(R.string.tab_graph));
        tabSpecExpressions.setIndicator(getString(R.string.tab_expressions));
        tabSpecPoints.setIndicator(getString(R.string.tab_points));

        tabSpecGraph.setContent(R.id.mainactivity_tab_graph);
        tabSpecExpressions.setContent(R.id.mainactivity_tab_expressions);
        tabSpecPoints.setContent(R.id.mainactivity_tab_points);

        // Tabs appear in the order they are added: graph, expressions, points.
        tabHost.addTab(tabSpecGraph);
        tabHost.addTab(tabSpecExpressions);
        tabHost.addTab(tabSpecPoints);

        gridDisplay = (GridDisplay) findViewById(R.id.mainactivity_grd_display);
        lstExpressions = (ListView) findViewById(R.id.mainactivity_lst_expressions);
        lstPoints = (ListView) findViewById(R.id.mainactivity_lst_points);
        btnReturn = (Button) findViewById(R.id.mainactivity_btn_return);
        btnZoomIn = (Button) findViewById(R.id.mainactivity_btn_zoomin);
        btnZoomOut = (Button) findViewById(R.id.mainactivity_btn_zoomout);
        btnNewExpression = (Button) findViewById(R.id.mainactivity_btn_newexpression);
        btnClearExpression = (Button) findViewById(R.id.mainactivity_btn_clearexpression);
        btnAnalyzeExpression = (Button) findViewById(R.id.mainactivity_btn_analyzeexpression);
        btnNewPoint = (Button) findViewById(R.id.mainactivity_btn_newpoint);
        btnClearPoint = (Button) findViewById(R.id.mainactivity_btn_clearpoint);
        btnAnalyzePoint = (Button) findViewById(R.id.mainactivity_btn_analyzepoint);
        prgUpdater = (ProgressBar) findViewById(R.id.mainactivity_prg_updater);
        sprUpdater = (TextView) findViewById(R.id.mainactivity_spr_updater);
        txtGridPosition = (TextView) findViewById(R.id.mainactivity_txt_gridposition);

        // initialize values
        gridDisplay.setGridListener(this);
        // The grid gets the shared container and point list before its first zoom call.
        gridDisplay.setGridContainer(appData.gridContainer);
        gridDisplay.setGridPoints(appData.points);
        gridDisplay.zoom(0, true);

        // preset controls
        lstExpressions.setOnItemClickListener(this);
        lstExpressions.setOnItemLongClickListener(this);
        lstPoints.setOnItemClickListener(this);
        lstPoints.setOnItemLongClickListener(this);
        btnReturn.setOnClickListener(this);
        btnReturn.setOnLongClickListener(this);
        btnZoomIn.setOnClickListener(this);
        btnZoomOut.setOnClickListener(this);
        btnNewExpression.setOnClickListener(this);
        btnClearExpression.setOnClickListener(this);
        btnAnalyzeExpression.setOnClickListener(this);
        btnNewPoint.setOnClickListener(this);
        btnClearPoint.setOnClickListener(this);
        btnAnalyzePoint.setOnClickListener(this);

        // The progress indicators start hidden; onUpdaterStart shows them and onUpdaterEnd hides
        // them again. The position label reads the origin until the first onPan.
        prgUpdater.setVisibility(View.INVISIBLE);
        sprUpdater.setVisibility(View.INVISIBLE);
        txtGridPosition.setText("(0.0, 0.0)");

        // Each of the two ad views gets its own request, built with default settings.
        PublisherAdView publisherAdView1 = (PublisherAdView) findViewById(R.id.mainactivity_adv_ad1);
        PublisherAdView publisherAdView2 = (PublisherAdView) findViewById(R.id.mainactivity_adv_ad2);
        PublisherAdRequest publisherAdRequest1 = new PublisherAdRequest.Builder().build();
        PublisherAdRequest publisherAdRequest2 = new PublisherAdRequest.Builder().build();
        publisherAdView1.loadAd(publisherAdRequest1);
        publisherAdView2.loadAd(publisherAdRequest2);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every return to the front, including after an editor, dialog or GotoMenu closes.
        // The container is invalidated and the lists and updater are refreshed, so they reflect
        // whatever those activities changed.
        appData.gridContainer.invalidate();

        updateLists();
        startUpdater();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onClick(View v) {
        Intent intent;

        switch(v.getId()) {
            // graph tab
            case R.id.mainactivity_btn_return:
                // Pans back to (0, 0). Like the zoom buttons, it then starts the updater so the
                // grid is recomputed for the new view.
                gridDisplay.pan(0, 0, false);

                startUpdater();

                break;
            case R.id.mainactivity_btn_zoomin:
                // Each press zooms 5 steps in or out, in the same units the pinch gesture passes
                // in onTouchEvent.
                gridDisplay.zoom(5, true);

                startUpdater();

                break;
            case R.id.mainactivity_btn_zoomout:
                gridDisplay.zoom(-5, true);

                startUpdater();

                break;
            // expressions tab
            case R.id.mainactivity_btn_newexpression:
                intent = new Intent(this, ExpressionEditor.class);
                // -1 tells the editor to create a new item instead of editing an existing one.
                intent.putExtra("ITEM_INDEX", -1);
                startActivity(intent);

                break;
            case R.id.mainactivity_btn_clearexpression:
                // asyncUpdater is non-null here because onResume has already called startUpdater.
                // The running updater, started with appData and so with this list, is cancelled
                // before the list is cleared. startUpdater then sees it cancelled and launches a
                // new one over the empty list.
                asyncUpdater.cancel(true);

                appData.expressions.clear();
                appData.gridContainer.invalidate();

                startUpdater();
                updateLists();

                break;
            case R.id.mainactivity_btn_analyzeexpression:
                startActivity(new Intent(this, AnalyzeExpressions.class));

                break;
            // points tab
            case R.id.mainactivity_btn_newpoint:
                intent = new Intent(this, PointEditor.class);
                intent.putExtra("ITEM_INDEX", -1);
                startActivity(intent);

                break;
            case R.id.mainactivity_btn_clearpoint:
                // Clearing points follows the same invalidate, restart and relist steps as
                // clearing expressions.
                appData.points.clear();
                appData.gridContainer.invalidate();

                startUpdater();
                updateLists();

                break;
            case R.id.mainactivity_btn_analyzepoint:
                startActivity(new Intent(this, AnalyzePoints.class));

                break;
        }
    }

    @Override
    public boolean onLongClick(View v) {
        Intent intent;

        switch(v.getId()) {
            case R.id.mainactivity_btn_return:
                // A long press on Return opens GotoMenu with the current offsets and request code
                // 1, and the chosen position comes back through onActivityResult. Returning true
                // consumes the press, so no click follows.
                intent = new Intent(this, GotoMenu.class);
                intent.putExtra("POSITION_X", gridDisplay.getOffsetX());
                intent.putExtra("POSITION_Y", gridDisplay.getOffsetY());
                startActivityForResult(intent, 1);

                break;
        }

        return true;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent;

        switch(parent.getId()) {
            case R.id.mainactivity_lst_expressions:
                intent = new Intent(this, ExpressionEditor.class);
                // Tapping a row opens the editor at that list position, and the editor changes the
                // item in place.
                intent.putExtra("ITEM_INDEX", position);
                startActivity(intent);

                break;
            case R.id.mainactivity_lst_points:
                intent = new Intent(this, PointEditor.class);
                intent.putExtra("ITEM_INDEX", position);
                startActivity(intent);

                break;
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent;

        switch(parent.getId()) {
            case R.id.mainactivity_lst_expressions:
                // A long press opens the item's action dialog instead of the editor; returning
                // true stops a normal click from also firing.
                intent = new Intent(this, ExpressionDialog.class);
                intent.putExtra("ITEM_INDEX", position);
                startActivity(intent);

                break;
            case R.id.mainactivity_lst_points:
                intent = new Intent(this, PointDialog.class);
                intent.putExtra("ITEM_INDEX", position);
                startActivity(intent);

                break;
        }

        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only result code 1 carries RESULT_X and RESULT_Y, and the request code is not checked.
        // onResume runs after this, so the updater restarts for the new position.
        if(resultCode == 1) {
            gridDisplay.panTo(data.getExtras().getDouble("RESULT_X"), data.getExtras().getDouble("RESULT_Y"));
        }
    }

    // panning/zooming
    float lastX, lastX1;
    /**
     * lastX/lastY and lastX1/lastY1 are the last seen positions of the first and second pointer;
     * they are the base for pan deltas.
     */
    float lastY, lastY1;
    /**
     * Finger spread at which the last zoom step was applied; 0 means no spread has been measured
     * yet in this two-finger gesture.
     */
    float lastZ;

    /**
     * Number of fingers currently down, counted from down and up events; the updater runs again
     * only when it returns to 0.
     */
    int numPtr = 0;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);

        // ACTION_MASK strips the pointer index bits, so a second finger's down and up arrive as
        // ACTION_POINTER_DOWN and ACTION_POINTER_UP.
        int actionMasked = event.getAction() & MotionEvent.ACTION_MASK;

        switch(actionMasked) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN: {
                numPtr++;

                // Each new finger resets the pan base to pointer 0's current position, so the next
                // move does not jump.
                if(numPtr >= 1) {
                    lastX = event.getX(0);
                    lastY = event.getY(0);
                }

                if(numPtr >= 2) {
                    // With two fingers down, lastZ is reset so the first move only records the
                    // spread and does not zoom.
                    lastZ = 0;

                    lastX1 = event.getX(1);
                    lastY1 = event.getY(1);
                }

                break;
            }
            case MotionEvent.ACTION_MOVE: {
                // After one of two fingers lifts, pointer 0 may be the finger that was second. It
                // counts as that finger when it is nearer, on both axes, to the last second-finger
                // position than to the last first-finger position. In that case the pan base
                // switches to that position, so the view does not jump by the distance between the
                // fingers.
                if(numPtr == 1 && Math.abs(event.getX(0) - lastX) > Math.abs(event.getX(0) - lastX1) && Math.abs(event.getY(0) - lastY) > Math.abs(event.getY(0) - lastY1)) {
                    lastX = lastX1;
                    lastY = lastY1;
                }

                // Pans by how far pointer 0 moved since the last event, with the sign reversed: a
                // drag from x = 100 to x = 130 passes -30.
                gridDisplay.pan((int) (lastX - event.getX(0)), (int) (lastY - event.getY(0)), true);

                if(numPtr >= 2) {
                    // Straight-line distance between the two fingers.
                    float newZ = (float) Math.sqrt(Math.pow(event.getX(0) - event.getX(1), 2) + Math.pow(event.getY(0) - event.getY(1), 2));

                    if(lastZ != 0) {
                        // The cast applies to the difference before the integer division, so steps
                        // truncate toward zero. A spread from 200 to 237 px zooms 3 steps in, and
                        // a spread from 200 to 185 gives -15 / 10 = 1 step out.
                        gridDisplay.zoom((int) (newZ - lastZ) / 10, true);
                    }

                    // Only whole steps are taken from the spread, so the 7 px left over above, or
                    // moves of a few pixels each, add up over the next moves.
                    lastZ = lastZ != 0 ? lastZ + (int) (newZ - lastZ) / 10 * 10 : newZ;

                    // The second finger's position is kept for the reassignment check once either
                    // finger lifts.
                    lastX1 = event.getX(1);
                    lastY1 = event.getY(1);
                }

                // Pointer 0's position becomes the base for the next move's pan delta.
                lastX = event.getX(0);
                lastY = event.getY(0);

                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP: {
                numPtr--;

                if(numPtr == 0) {
                    // Recomputation waits until the last finger lifts instead of running on every
                    // move.
                    startUpdater();
                }

                break;
            }
        }

        // Every touch event is consumed.
        return true;
    }

    // grid listener
    @Override
    public void onPan(double x, double y) {
        // round position (x, y) to 3 decimal places
        double multiplier = Math.pow(10, 3);
        // Rounded to 3 decimals for the label: 1.23456 becomes Math.round(1234.56) / 1000 = 1.235.
        y = Math.round(y * multiplier) / multiplier;
        x = Math.round(x * multiplier) / multiplier;

        txtGridPosition.setText("(" + Double.toString(x) + ", " + Double.toString(y) + ")");
    }

    // updater listener
    @Override
    public void onUpdaterStart() {
        prgUpdater.setVisibility(View.VISIBLE);
        sprUpdater.setVisibility(View.VISIBLE);
    }

    @Override
    public void onUpdaterProgress(int progress) {
        // The grid is redrawn on each progress step, so partial results show while the updater
        // runs.
        gridDisplay.invalidate();
        prgUpdater.setProgress(progress);
    }

    @Override
    public void onUpdaterEnd() {
        // A final redraw shows the finished result before the indicators are hidden.
        gridDisplay.invalidate();
        prgUpdater.setVisibility(View.INVISIBLE);
        sprUpdater.setVisibility(View.INVISIBLE);
    }
}
