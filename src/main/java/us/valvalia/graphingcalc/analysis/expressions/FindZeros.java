/*
 * Lets the user pick a saved expression and an x range, finds where its sampled values hit zero or
 * change sign, lists those x positions on a second tab, and can add them to the shared plotted
 * points. Editing a bound or choosing a spinner item calls startAnalyzer, which creates, resets or
 * replaces an AsyncAnalyzer whose callbacks this activity implements. onAnalyzerStart or
 * onAnalyzerReset clears the previous zeros, onAnalyze receives x values and records crossings,
 * onAnalyzerProgress shows a percentage on Plot, and onAnalyzerEnd reveals the refreshed list. The
 * init, aboveZero, expression and points fields carry the crossing search from one onAnalyze call
 * to the next, and the list stays hidden from the start to the end of a scan.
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

public class FindZeros extends Activity implements TextWatcher, View.OnClickListener, AdapterView.OnItemSelectedListener,
        AsyncAnalyzer.AnalyzerEventListener
{
    /**
     * Holds the saved expressions for the spinner and the shared points list that Plot appends to.
     */
    private AppData appData;
    /**
     * Created lazily by startAnalyzer; null until the first selection or bound edit.
     */
    private AsyncAnalyzer asyncAnalyzer;

    private TabHost tabHost;
    private TabHost.TabSpec tabSpecParameters;
    private TabHost.TabSpec tabSpecIntersections;

    private Spinner spnExpression;
    private EditText edtLowerX;
    private EditText edtUpperX;
    private Button btnPlot;
    private ListView lstPoints;

    /**
     * Starts at -1 so onAnalyzerStart refuses to scan until the spinner has reported a position.
     */
    private int itemIndex = -1;
    private double lowerX = -20;
    private double upperX = 20;
    /**
     * Set by Plot and cleared by onAnalyzerEnd; while true the button stays disabled with the
     * plotted label.
     */
    private boolean pointsPlotted;
    /**
     * Zeros of the current scan, cleared in place at each start or reset.
     */
    private ArrayList<Point> points;

    /**
     * Fetched once per scan or reset so onAnalyze does not look it up per sample.
     */
    ExpressionContainer expression;
    /**
     * False until the first sample of a scan has set aboveZero.
     */
    boolean init;
    /**
     * Side of the x-axis last recorded; a first sample of exactly 0 counts as above.
     */
    boolean aboveZero;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout._activity_findzeros);

        // Get persistent data
        appData = ((GraphingCalculator)getApplication()).getAppData();
        pointsPlotted = false;
        points = new ArrayList<>();

        // Get references to UI elements
        tabHost = (TabHost)findViewById(R.id.findzeros_th_tabhost);
        // A TabHost obtained with findViewById must have setup() called before any tab is added.
        tabHost.setup();
        tabSpecParameters = tabHost.newTabSpec("findzeros_tab_parameters");
        tabSpecIntersections = tabHost.newTabSpec("findzeros_tab_intersections");

        tabSpecParameters.setIndicator(getString(R.string.tab_parameters));
        tabSpecIntersections.setIndicator(getString(R.string.tab_intersections));

        // Each tab shows an existing view from the layout, chosen by id.
        tabSpecParameters.setContent(R.id.findzeros_tab_parameters);
        tabSpecIntersections.setContent(R.id.findzeros_tab_intersections);

        tabHost.addTab(tabSpecParameters);
        tabHost.addTab(tabSpecIntersections);

        spnExpression = (Spinner)findViewById(R.id.findzeros_spn_expression);
        edtLowerX = (EditText)findViewById(R.id.findzeros_edt_lowerx);
        edtUpperX = (EditText)findViewById(R.id.findzeros_edt_upperx);
        btnPlot = (Button)findViewById(R.id.findzeros_btn_plot);
        lstPoints = (ListView)findViewById(R.id.findzeros_lst_points);

        // Populate UI elements
        spnExpression.setOnItemSelectedListener(this);
        spnExpression.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, appData.expressions));
        spnExpression.setSelection(0); // Default to first saved expression
        edtLowerX.setText(Double.toString(lowerX));
        edtUpperX.setText(Double.toString(upperX));

        // Hook up callbacks to UI elements
        edtLowerX.addTextChangedListener(this);
        edtUpperX.addTextChangedListener(this);
        btnPlot.setOnClickListener(this);

        // Update UI
        updateUI();
    }

    // Handle multiple asynchronous analyzing threads
    private void startAnalyzer()
    {
        // No analyzer yet: create and run one; running: pass the new range and reset it; finished:
        // replace it with a fresh instance rather than executing it again.
        if (asyncAnalyzer == null)
        {
            asyncAnalyzer = new AsyncAnalyzer();
            asyncAnalyzer.setAnalyzerEventListener(this);
            asyncAnalyzer.setAnalyzerParams(lowerX, upperX, 0.01);
            asyncAnalyzer.execute(appData);
        }
        else
        {
            if (asyncAnalyzer.isRunning())
            {
                asyncAnalyzer.setAnalyzerParams(lowerX, upperX, 0.01);
                asyncAnalyzer.reset();
            }
            else if (!asyncAnalyzer.isRunning())
            {
                asyncAnalyzer = new AsyncAnalyzer();
                asyncAnalyzer.setAnalyzerEventListener(this);
                asyncAnalyzer.setAnalyzerParams(lowerX, upperX, 0.01);
                asyncAnalyzer.execute(appData);
            }
        }
    }

    // Update UI elements with fresh points
    private void updateUI()
    {
        // A new adapter is set on each update to show a copy of the current contents of points,
        // which the next scan refills on the background thread.
        lstPoints.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<>(points)));

        if (pointsPlotted)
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

    public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
    {
        switch (parent.getId())
        {
            case (R.id.findzeros_spn_expression):
                itemIndex = position;
                break;
        }

        if (itemIndex >= 0)
        {
            startAnalyzer();
        }
    }

    public void onNothingSelected(AdapterView<?> parent)
    {
        // Clears the stored zeros only; the list on screen keeps its copy until updateUI next
        // runs.
        points.clear();
    }

    public void onClick(View v)
    {
        switch (v.getId())
        {
            case (R.id.findzeros_btn_plot):
                // Setting the flag first disables Plot, so the same zeros cannot be added twice
                // before a new scan ends.
                pointsPlotted = true;
                updateUI();
                // Points are copied one by one, so the points.clear() at the next scan start
                // leaves the plotted ones in appData.points.
                for (int i = 0; i < points.size(); i++)
                {
                    appData.points.add(points.get(i));
                }
                break;
        }
    }

    public void onTextChanged(CharSequence s, int start, int before, int count)
    {
        // An empty box skips the scan, so clearing a bound to retype it starts nothing.
        if (!edtLowerX.getText().toString().isEmpty() && !edtUpperX.getText().toString().isEmpty())
        {
            try
            {
                lowerX = Double.parseDouble(edtLowerX.getText().toString());
                upperX = Double.parseDouble(edtUpperX.getText().toString());
            }
            catch (NumberFormatException e)
            {
                // Incomplete number such as "-", wait for more input
                return;
            }
            startAnalyzer();
        }
    }

    public void afterTextChanged(Editable s) {}
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    /**
     * Hides the list and disables Plot first; returns false when no expression is selected or a
     * bound is empty or unparsable, leaving points unchanged.
     */
    public boolean onAnalyzerStart()
    {
        btnPlot.setEnabled(false);
        lstPoints.setVisibility(View.INVISIBLE);

        // No scan without a selected expression
        if (itemIndex < 0 || edtLowerX.getText().toString().isEmpty() || edtUpperX.getText().toString().isEmpty())
        {
            return false;
        }

        try
        {
            lowerX = Double.parseDouble(edtLowerX.getText().toString());
            upperX = Double.parseDouble(edtUpperX.getText().toString());
        }
        catch (NumberFormatException e)
        {
            // Incomplete number such as "-"
            return false;
        }

        // Reversed bounds are swapped; entering 5 and -3 scans -3 to 5 while the boxes keep the
        // typed order.
        if (lowerX > upperX)
        {
            // Swap
            double temp = upperX;
            upperX = lowerX;
            lowerX = temp;
            updateUI();
        }

        // Replaces the range startAnalyzer passed with the re-read, ordered bounds.
        asyncAnalyzer.setAnalyzerParams(lowerX, upperX, 0.01);

        // Points are cleared in place; the list on screen shows its own copy until the scan ends.
        points.clear();
        // Both flags are reset so the first sample of the new scan sets the side afresh instead of
        // comparing with the last scan's final sign.
        aboveZero = false;
        init = false;
        expression = appData.expressions.get(itemIndex);

        return true;
    }

    /**
     * Same clearing as onAnalyzerStart without re-reading the bounds, which startAnalyzer passes
     * before calling reset.
     */
    public void onAnalyzerReset()
    {
        points.clear();
        aboveZero = false;
        init = false;
        expression = appData.expressions.get(itemIndex);
    }

    public void onAnalyzerProgress(double fractionComplete)
    {
        btnPlot.setEnabled(false);
        // Math.round gives a long that Double.toString widens, so 0.4237 shows as "42.0%".
        btnPlot.setText(Double.toString(Math.round(fractionComplete * 100)) + "%");
    }

    public void onAnalyzerEnd()
    {
        pointsPlotted = false;
        // The list is shown again now that points holds the finished scan, and updateUI gives it a
        // fresh copy.
        lstPoints.setVisibility(View.VISIBLE);
        updateUI();
    }

    /**
     * Records an x whenever a sample is exactly 0 or its sign differs from aboveZero; the x stored
     * is the first sample past the crossing, rounded to three decimals and placed at y = 0 in
     * green.
     */
    public void onAnalyze(double x)
    {
        double y = expression.evaluate(x);

        // The first sample only fixes the side; even an exact 0 here is not recorded.
        if (!init)
        {
            init = true;
            if (y < 0)
            {
                aboveZero = false;
            }
            else
            {
                aboveZero = true;
            }
        }
        else
        {
            // An exact zero is recorded but aboveZero is left as it was, so if the next nonzero
            // sample lies on the other side its x is recorded too.
            if (y == 0)
            {
                // Exact zero
                double multiplier = Math.pow(10, 3);
                x = Math.round(x * multiplier) / multiplier;

                points.add(new Point(x, 0, Color.GREEN));
            }
            else
            {
                if (y < 0)
                {
                    // If below x-axis:
                    // Find zeros if starts from above x-axis
                    if (aboveZero)
                    {
                        // Flipping the side means further negative samples add nothing until
                        // values rise above zero again; y = 0.02 at x = 1.00 then -0.01 at x =
                        // 1.01 records 1.01.
                        aboveZero = !aboveZero;

                        double multiplier = Math.pow(10, 3);
                        x = Math.round(x * multiplier) / multiplier;

                        points.add(new Point(x, 0, Color.GREEN));
                    }
                }
                else
                {
                    // If above x-axis:
                    // Find zeros if starts from below x-axis
                    if (!aboveZero)
                    {
                        // Flipping the side means further positive samples add nothing until
                        // values fall below zero again; y = -0.5 at x = 2.00 then 0.3 at x = 2.01
                        // records 2.01.
                        aboveZero = !aboveZero;

                        double multiplier = Math.pow(10, 3);
                        x = Math.round(x * multiplier) / multiplier;

                        points.add(new Point(x, 0, Color.GREEN));
                    }
                }
            }
        }
    }
}
