/*
 * Finds where two chosen expressions cross between a lower and an upper x bound. It samples both
 * every 0.01 and records a point whenever the one on top changes or the two values are equal. The
 * two spinners and the two bound fields feed startAnalyzer, which starts a new AsyncAnalyzer or
 * resets the running one. onAnalyzerStart checks the bounds and the pair on the UI thread, and
 * onAnalyze compares the two values at each x on the background thread, appending crossings to
 * points. onAnalyzerEnd then shows the list, from which the plot button copies the points into the
 * shared app data.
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

public class FindIntersections extends Activity implements TextWatcher, View.OnClickListener,
        AdapterView.OnItemSelectedListener, AsyncAnalyzer.AnalyzerEventListener {

    private AppData appData;
    private AsyncAnalyzer asyncAnalyzer;

    private Spinner spnExpressionA, spnExpressionB;
    private EditText edtLowerX, edtUpperX;
    private Button btnPlot;

    private ListView lstPoints;

    private TabHost tabHost;

    private TabHost.TabSpec tabSpecParameters, tabSpecIntersections;

    /**
     * Each stays -1 until its spinner reports a selection; a sweep needs both set and different.
     */
    private int itemIndexA = -1, itemIndexB = -1;

    private ArrayList<Point> points;
    private boolean pointsPlotted;

    /**
     * With the fixed 0.01 step, the default span of 40 means about 4000 samples of each
     * expression.
     */
    private double lowerX = -20.0, upperX = 20.0;

    /**
     * The step is fixed and nonzero, so unlike the table no zero check is needed before a reset. A
     * finished analyzer is replaced, because an AsyncTask executes only once.
     */
    private void startAnalyzer()
    {
        if(asyncAnalyzer == null)
        {
            asyncAnalyzer = new AsyncAnalyzer();
            asyncAnalyzer.setAnalyzerEventListener(this);
            asyncAnalyzer.setAnalyzerParams(lowerX, upperX, 0.01);
            asyncAnalyzer.execute(appData);
        }
        else
        {
            if(asyncAnalyzer.isRunning())
            {
                asyncAnalyzer.setAnalyzerParams(lowerX, upperX, 0.01);
                asyncAnalyzer.reset();
            }
            else if(!asyncAnalyzer.isRunning())
            {
                asyncAnalyzer = new AsyncAnalyzer();
                asyncAnalyzer.setAnalyzerEventListener(this);
                asyncAnalyzer.setAnalyzerParams(lowerX, upperX, 0.01);
                asyncAnalyzer.execute(appData);
            }
        }
    }

    private void updateUI()
    {
        // A copy, since the next sweep refills points on the background thread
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

        setContentView(R.layout._activity_findintersections);

        appData = ((GraphingCalculator)getApplication()).getAppData();

        pointsPlotted = false;

        points = new ArrayList<>();

        tabHost = (TabHost)findViewById(R.id.findintersections_th_tabhost);
        tabHost.setup();

        tabSpecParameters = tabHost.newTabSpec("findintersections_tab_parameters");
        tabSpecIntersections = tabHost.newTabSpec("findintersections_tab_intersections");

        tabSpecParameters.setIndicator(getString(R.string.tab_parameters));
        tabSpecIntersections.setIndicator(getString(R.string.tab_intersections));

        tabSpecParameters.setContent(R.id.findintersections_tab_parameters);
        tabSpecIntersections.setContent(R.id.findintersections_tab_intersections);

        tabHost.addTab(tabSpecParameters);
        tabHost.addTab(tabSpecIntersections);

        spnExpressionA = (Spinner)findViewById(R.id.findintersections_spn_a);
        spnExpressionB = (Spinner)findViewById(R.id.findintersections_spn_b);

        edtLowerX = (EditText)findViewById(R.id.findintersections_edt_lowerx);
        edtUpperX = (EditText)findViewById(R.id.findintersections_edt_upperx);

        btnPlot = (Button)findViewById(R.id.findintersections_btn_plot);

        lstPoints = (ListView)findViewById(R.id.findintersections_lst_points);

        spnExpressionA.setOnItemSelectedListener(this);
        spnExpressionA.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, appData.expressions));
        spnExpressionA.setSelection(0);

        spnExpressionB.setOnItemSelectedListener(this);
        spnExpressionB.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, appData.expressions));
        // B starts on the second entry, so by default the two spinners differ and onAnalyzerStart
        // accepts the pair.
        spnExpressionB.setSelection(1);

        edtLowerX.setText(Double.toString(lowerX));
        edtUpperX.setText(Double.toString(upperX));

        edtLowerX.addTextChangedListener(this);
        edtUpperX.addTextChangedListener(this);

        btnPlot.setOnClickListener(this);

        updateUI();
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

        if(parent.getId() == R.id.findintersections_spn_a)
        {
            itemIndexA = position;
        }
        else if(parent.getId() == R.id.findintersections_spn_b)
        {
            itemIndexB = position;
        }

        // A sweep starts only once both spinners have reported, so the first of the two callbacks
        // alone starts nothing.
        if(itemIndexA >= 0 && itemIndexB >= 0) startAnalyzer();

    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

        // Emptying points leaves the list on screen as it is, since its adapter holds a copy.
        points.clear();
    }

    @Override
    public void onClick(View v) {

        if(v.getId() == R.id.findintersections_btn_plot)
        {
            // The button is disabled before copying, so the same crossings cannot be appended
            // again until a new sweep ends.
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

        // Empty fields return early, so a bound being retyped does not restart the sweep.
        if(edtLowerX.getText().toString().isEmpty() || edtUpperX.getText().toString().isEmpty())
            return;

        // Partial input such as "-" or "." is not a number yet
        try
        {
            lowerX = Double.parseDouble(edtLowerX.getText().toString());
            upperX = Double.parseDouble(edtUpperX.getText().toString());
        }
        catch(NumberFormatException e)
        {
            return;
        }

        startAnalyzer();
    }

    /**
     * init marks whether the first sample of a sweep has been taken; bIsGreater is true while B's
     * value is above A's, as of the first sample or the last crossing.
     */
    boolean init, bIsGreater;
    ExpressionContainer expressionA, expressionB;

    @Override
    public boolean onAnalyzerStart() {

        btnPlot.setEnabled(false);
        lstPoints.setVisibility(View.INVISIBLE);

        if(edtLowerX.getText().toString().isEmpty() || edtUpperX.getText().toString().isEmpty())
            return false;

        // Partial input such as "-" or "." is not a number yet
        try
        {
            lowerX = Double.parseDouble(edtLowerX.getText().toString());
            upperX = Double.parseDouble(edtUpperX.getText().toString());
        }
        catch(NumberFormatException e)
        {
            return false;
        }

        if(lowerX > upperX)
        {
            double temp = lowerX;
            lowerX = upperX;
            upperX = temp;
            updateUI();
        }

        // Params are set before the pair check, so the analyzer holds the ordered bounds even when
        // this sweep is refused.
        asyncAnalyzer.setAnalyzerParams(lowerX, upperX, 0.01);

        // An expression compared with itself would give equal values at each sample and so a point
        // at each x. The sweep is therefore refused when both spinners hold the same index, or
        // when either is unset.
        if(itemIndexA == itemIndexB || itemIndexA < 0 || itemIndexB < 0)
            return false;

        points.clear();

        bIsGreater = false;
        init = false;

        expressionA = appData.expressions.get(itemIndexA);
        expressionB = appData.expressions.get(itemIndexB);

        return true;
    }

    @Override
    public void onAnalyzerReset() {
        // Runs on the background thread after a reset. Crossings from the old range are dropped,
        // and init is cleared so the first new sample sets bIsGreater again, and the jump back to
        // lower is not taken as a crossing.
        points.clear();
        bIsGreater = false;
        init = false;
        expressionA = appData.expressions.get(itemIndexA);
        expressionB = appData.expressions.get(itemIndexB);
    }

    @Override
    public void onAnalyzerProgress(double progress) {

        // Runs on the UI thread, e.g. progress 0.5 shows "50.0%"; the button stays disabled until
        // onAnalyzerEnd.
        btnPlot.setEnabled(false);
        btnPlot.setText(Double.toString(Math.round(progress * 100)) + "%");
    }

    @Override
    public void onAnalyzerEnd() {

        // Runs after every sweep, also one that was refused, so the list and the plot button come
        // back.
        pointsPlotted = false;
        lstPoints.setVisibility(View.VISIBLE);

        updateUI();
    }

    @Override
    public void onAnalyze(double x) {

        double y1 = expressionA.evaluate(x);
        double y2 = expressionB.evaluate(x);

        // The first sample only records which side is above; with nothing before it, it cannot be
        // a crossing. E.g. y1 2 and y2 5 set bIsGreater true.
        if(!init)
        {
            init = true;
            if(y1 < y2) bIsGreater = true;
            else bIsGreater = false;
        }
        else
        {
            // Exact equality records a point without flipping the flag, so where the values meet
            // and part the same way, one point is added.
            if(y1 == y2)
            {
                Point point = new Point(x, y1, Color.GREEN);
                point.round();
                points.add(point);
            }
            else if(y1 < y2)
            {
                // B has just risen above A. E.g. after y1 5.1 and y2 5.0, the sample y1 4.9 and y2
                // 5.0 flips the flag to true and records (x, 4.9) at the first x past the
                // crossing.
                if(!bIsGreater)
                {
                    bIsGreater = !bIsGreater;
                    Point point = new Point(x, y1, Color.GREEN);
                    point.round();
                    points.add(point);
                }
            }
            else if(bIsGreater)
            {
                // Here y1 is above y2 while B was above before, so A has risen past B. The flag
                // flips back, and the first x past the crossing is recorded with A's value, up to
                // one 0.01 step from where the two actually meet.
                bIsGreater = !bIsGreater;
                Point point = new Point(x, y1, Color.GREEN);
                point.round();
                points.add(point);
            }
        }
    }

    @Override
    public void afterTextChanged(Editable s) { }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

}
