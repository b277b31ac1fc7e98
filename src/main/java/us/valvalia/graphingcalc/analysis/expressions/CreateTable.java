/*
 * Builds a table of points for one chosen expression: each x from a lower to an upper bound, in
 * fixed steps, is evaluated and the rounded (x, y) pairs are listed, and the plot button copies
 * them into the shared app data. Spinner selection and edits to the three number fields all go
 * through startAnalyzer, which either starts a fresh AsyncAnalyzer or resets the one still
 * running. The analyzer calls back into this activity. onAnalyzerStart runs on the UI thread to
 * check input and prepare state, onAnalyze and onAnalyzerReset fill or empty points on the
 * background thread, and onAnalyzerProgress and onAnalyzerEnd update the button and list on the UI
 * thread.
 */
package us.valvalia.graphingcalc.analysis.expressions;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TabHost;

import java.util.ArrayList;

import us.valvalia.graphingcalc.AppData;
import us.valvalia.graphingcalc.GraphingCalculator;
import us.valvalia.graphingcalc.R;
import us.valvalia.graphingcalc.analysis.AsyncAnalyzer;
import us.valvalia.graphingcalc.math.ExpressionContainer;
import us.valvalia.graphingcalc.math.Point;

public class CreateTable extends Activity implements TextWatcher, View.OnClickListener,
        AdapterView.OnItemSelectedListener, AsyncAnalyzer.AnalyzerEventListener {

    private AppData appData;
    private AsyncAnalyzer asyncAnalyzer;

    private Spinner spnExpression;
    private EditText edtLowerX, edtUpperX, edtIncrements;
    private Button btnPlot;

    private ListView lstPoints;

    private TabHost tabHost;

    private TabHost.TabSpec tabSpecParameters, tabSpecIntersections;

    /**
     * Stays -1 until the spinner first reports a selection; onAnalyzerStart refuses to sweep while
     * it is negative.
     */
    private int itemIndex = -1;

    /**
     * Filled by onAnalyze on the background thread and read on the UI thread by updateUI and
     * onClick; onAnalyzerStart and onAnalyzerReset empty it before each sweep.
     */
    private ArrayList<Point> points;
    /**
     * Set after the plot button has copied the current points; onAnalyzerEnd clears it so a new
     * table can be plotted.
     */
    private boolean pointsPlotted;

    /**
     * With these defaults the sweep visits -20, -19, ..., 20, so 41 rows; onAnalyzerStart replaces
     * them with parsed, ordered values.
     */
    private double lowerX = -20.0, upperX = 20.0, increments = 1.0;

    /**
     * An AsyncTask executes only once, so a finished analyzer is replaced by a new one rather than
     * run again. A running one takes the new params and a reset, and keeps its thread.
     */
    private void startAnalyzer()
    {
        if(asyncAnalyzer == null)
        {
            asyncAnalyzer = new AsyncAnalyzer();
            asyncAnalyzer.setAnalyzerEventListener(this);
            asyncAnalyzer.setAnalyzerParams(lowerX, upperX, increments);
            asyncAnalyzer.execute(appData);
        }
        else
        {
            if(asyncAnalyzer.isRunning())
            {
                // A reset does not run onAnalyzerStart, which refuses a zero step: the running
                // sweep is kept instead, so that it still ends.
                if(increments == 0.0) return;
                asyncAnalyzer.setAnalyzerParams(lowerX, upperX, increments);
                asyncAnalyzer.reset();
            }
            else if(!asyncAnalyzer.isRunning())
            {
                asyncAnalyzer = new AsyncAnalyzer();
                asyncAnalyzer.setAnalyzerEventListener(this);
                asyncAnalyzer.setAnalyzerParams(lowerX, upperX, increments);
                asyncAnalyzer.execute(appData);
            }
        }
    }

    private void updateUI()
    {
        // The adapter gets a copy of points, so the list on screen does not change under it while
        // the next sweep refills points on the background thread.
        lstPoints.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<>(points)));

        if(pointsPlotted)
        {
            btnPlot.setEnabled(false);
            btnPlot.setText(getString(R.string.plotted));
        }
        else
        {
            btnPlot.setEnabled(true);
            btnPlot.setText(getString(R.string.btn_plot));
        }
    }

    // Called when the activity is first created.
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout._activity_createtable);

        appData = ((GraphingCalculator)getApplication()).getAppData();

        pointsPlotted = false;

        points = new ArrayList<>();

        tabHost = (TabHost)findViewById(R.id.createtable_th_tabhost);
        tabHost.setup();

        tabSpecParameters = tabHost.newTabSpec("createtable_tab_parameters");
        tabSpecIntersections = tabHost.newTabSpec("createtable_tab_intersections");

        tabSpecParameters.setIndicator(getString(R.string.tab_parameters));
        tabSpecIntersections.setIndicator(getString(R.string.tab_points));

        tabSpecParameters.setContent(R.id.createtable_tab_parameters);
        tabSpecIntersections.setContent(R.id.createtable_tab_intersections);

        tabHost.addTab(tabSpecParameters);
        tabHost.addTab(tabSpecIntersections);

        spnExpression = (Spinner)findViewById(R.id.createtable_spn_expression);

        edtLowerX = (EditText)findViewById(R.id.createtable_edt_lowerx);
        edtUpperX = (EditText)findViewById(R.id.createtable_edt_upperx);
        edtIncrements = (EditText)findViewById(R.id.createtable_edt_increments);

        btnPlot = (Button)findViewById(R.id.createtable_btn_plot);

        lstPoints = (ListView)findViewById(R.id.createtable_lst_points);

        spnExpression.setOnItemSelectedListener(this);
        spnExpression.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, appData.expressions));
        spnExpression.setSelection(0);

        edtLowerX.setText(Double.toString(lowerX));
        edtUpperX.setText(Double.toString(upperX));
        edtIncrements.setText(Double.toString(increments));

        edtLowerX.addTextChangedListener(this);
        edtUpperX.addTextChangedListener(this);
        edtIncrements.addTextChangedListener(this);

        btnPlot.setOnClickListener(this);

        updateUI();
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

        // Only the expression spinner sets the index; a sweep starts once it is non-negative.
        if(parent.getId() == R.id.createtable_spn_expression) itemIndex = position;

        if(itemIndex >= 0) startAnalyzer();

    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

        // Emptying points leaves the list on screen as it is, since its adapter holds a copy.
        points.clear();
    }

    @Override
    public void onClick(View v) {

        if(v.getId() == R.id.createtable_btn_plot)
        {
            // The button is disabled before copying, so a second press cannot append the same
            // points again until a new sweep ends and re-enables it.
            pointsPlotted = true;
            updateUI();
            for(int i = 0; i < points.size(); ++i)
            {
                appData.points.add(points.get(i));
            }
        }
    }
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

        // Any empty field ends here with no sweep, so clearing a field to retype it does not
        // restart the analyzer.
        if(edtLowerX.getText().toString().isEmpty() || edtUpperX.getText().toString().isEmpty() || edtIncrements.getText().toString().isEmpty())
            return;

        // Partial input such as "-" or "." is not a number yet
        try
        {
            lowerX = Double.parseDouble(edtLowerX.getText().toString());
            upperX = Double.parseDouble(edtUpperX.getText().toString());
            increments = Double.parseDouble(edtIncrements.getText().toString());
        }
        catch(NumberFormatException e)
        {
            return;
        }

        // Each edit that parses restarts or resets the sweep, so typing "20" one digit at a time
        // asks for two sweeps.
        startAnalyzer();
    }

    /**
     * Per-sweep state, set by onAnalyzerStart and onAnalyzerReset; expression is the one onAnalyze
     * evaluates on the background thread.
     */
    boolean init, aboveZero;
    ExpressionContainer expression;

    @Override
    public boolean onAnalyzerStart() {

        btnPlot.setEnabled(false);
        lstPoints.setVisibility(View.INVISIBLE);

        // Returning false stops the sweep before any x is evaluated, as with no expression to
        // sweep.
        if(itemIndex < 0 || edtLowerX.getText().toString().isEmpty() || edtUpperX.getText().toString().isEmpty() || edtIncrements.getText().toString().isEmpty())
            return false;

        // Partial input such as "-" or "." is not a number yet
        try
        {
            lowerX = Double.parseDouble(edtLowerX.getText().toString());
            upperX = Double.parseDouble(edtUpperX.getText().toString());
            increments = Double.parseDouble(edtIncrements.getText().toString());
        }
        catch(NumberFormatException e)
        {
            return false;
        }

        // A reversed range is swapped, e.g. lower 5 and upper -3 become -3 and 5; the fields keep
        // the text as typed.
        if(lowerX > upperX)
        {
            double temp = lowerX;
            lowerX = upperX;
            upperX = temp;
            updateUI();
        }

        // A zero step is refused, since x would never pass upper. A negative one is flipped, e.g.
        // -0.5 becomes 0.5.
        if(increments == 0.0) return false;
        else if(increments < 0.0) increments = increments * -1.0;

        // Set again here, on the UI thread before doInBackground reads them, so the sweep uses the
        // cleaned values rather than those startAnalyzer passed.
        asyncAnalyzer.setAnalyzerParams(lowerX, upperX, increments);
        points.clear();


        aboveZero = false;
        init = false;

        expression = appData.expressions.get(itemIndex);

        return true;
    }

    @Override
    public void onAnalyzerReset() {
        // Runs on the background thread when a reset is taken mid-sweep, so the table restarts
        // from the new lower bound with no rows from the old range, and with the expression now
        // selected.
        points.clear();
        aboveZero = false;
        init = false;
        expression = appData.expressions.get(itemIndex);
    }

    @Override
    public void onAnalyzerProgress(double progress) {

        // Runs on the UI thread; the button stays disabled and shows a percentage instead of its
        // label until onAnalyzerEnd restores it.
        btnPlot.setEnabled(false);
        // Math.round gives a long, printed as a double, so the text reads like "50.0%".
        btnPlot.setText(Double.toString(Math.round(progress * 100)) + "%");
    }

    @Override
    public void onAnalyzerEnd() {

        // Runs on the UI thread after every sweep, also one that onAnalyzerStart refused, so the
        // list is shown again and the plot button re-enabled.
        pointsPlotted = false;
        lstPoints.setVisibility(View.VISIBLE);

        updateUI();
    }

    @Override
    public void onAnalyze(double x) {

        // Runs on the background thread once per x; every x gives one green row, with no
        // filtering.
        double y = expression.evaluate(x);

        Point point = new Point(x, y, Color.GREEN);
        point.round();
        points.add(point);

    }

    @Override
    public void afterTextChanged(Editable s) { }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

}
