/*
 * Lets the user pick a saved expression and an x range, finds the lowest sampled value of that
 * expression, and can add that point to the shared plotted points. Editing either bound or
 * choosing a spinner item calls startAnalyzer, which creates, resets or replaces an AsyncAnalyzer
 * that this activity listens to. onAnalyzerStart or onAnalyzerReset prepares the state, onAnalyze
 * receives x values and keeps the lowest point, onAnalyzerProgress writes a percentage on the Plot
 * button, and onAnalyzerEnd rounds and shows the result. The point, pointsInit and expression
 * fields carry the search between these callbacks.
 */
package us.valvalia.graphingcalc.analysis.expressions;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import us.valvalia.graphingcalc.AppData;
import us.valvalia.graphingcalc.GraphingCalculator;
import us.valvalia.graphingcalc.R;
import us.valvalia.graphingcalc.analysis.AsyncAnalyzer;
import us.valvalia.graphingcalc.math.ExpressionContainer;
import us.valvalia.graphingcalc.math.Point;

public class FindMinimum extends Activity implements TextWatcher, View.OnClickListener, AdapterView.OnItemSelectedListener,
        AsyncAnalyzer.AnalyzerEventListener
{
    /**
     * Holds the saved expressions listed in the spinner and the shared points list that Plot
     * appends to.
     */
    private AppData appData;
    /**
     * Created lazily by startAnalyzer; stays null until the first selection or bound edit.
     */
    private AsyncAnalyzer asyncAnalyzer;

    private Spinner spnExpression;
    private EditText edtLowerX;
    private EditText edtUpperX;
    private Button btnPlot;
    private TextView txtPoint;

    /**
     * Spinner position of the chosen expression, read when a scan starts or resets.
     */
    private int itemIndex = 0;
    /**
     * Default range of -20 to 20, copied into the text boxes by onCreate.
     */
    private double lowerX = -20;
    private double upperX = 20;
    /**
     * Set by Plot and cleared by onAnalyzerEnd; while true the button stays disabled with the
     * plotted label.
     */
    private boolean pointsPlotted;

    /**
     * Fetched once per scan or reset so onAnalyze need not look it up for every sample.
     */
    ExpressionContainer expression;
    /**
     * False until the first sample of the current scan has seeded point.
     */
    private boolean pointsInit;
    /**
     * Lowest point so far; a new instance is made on each start or reset, so a Point already in
     * appData.points is left as it was.
     */
    private Point point;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout._activity_findminimum);

        // Get persistent data
        appData = ((GraphingCalculator)getApplication()).getAppData();
        pointsPlotted = false;
        point = new Point();

        // Get references to UI elements
        spnExpression = (Spinner)findViewById(R.id.findminimum_spn_expression);
        edtLowerX = (EditText)findViewById(R.id.findminimum_edt_lowerx);
        edtUpperX = (EditText)findViewById(R.id.findminimum_edt_upperx);
        btnPlot = (Button)findViewById(R.id.findminimum_btn_plot);
        txtPoint = (TextView)findViewById(R.id.findminimum_txt_point);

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

    /**
     * No analyzer yet: create and run one; running: pass the new range and reset it; finished:
     * replace it with a new instance instead of executing it again.
     */
    private void startAnalyzer()
    {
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

    private void updateUI()
    {
        // The point's own toString provides the coordinates shown after the lowest-point label.
        txtPoint.setText(getString(R.string.lowest_point) + point.toString());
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
            case (R.id.findminimum_spn_expression):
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
        point = new Point(); // Reset point
        updateUI();
    }

    public void onClick(View v)
    {
        switch (v.getId())
        {
            case (R.id.findminimum_btn_plot):
                // Setting the flag before adding disables Plot, so the same point cannot be added
                // twice before a new scan ends.
                pointsPlotted = true;
                updateUI();
                appData.points.add(point);
                break;
        }
    }

    public void onTextChanged(CharSequence s, int start, int before, int count)
    {
        // An empty box skips the scan, so clearing a bound to retype it does nothing until both
        // hold numbers.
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
     * Returns false when no expressions exist or a bound is empty or unparsable; otherwise
     * re-reads and orders the bounds and starts a fresh result.
     */
    public boolean onAnalyzerStart()
    {
        btnPlot.setEnabled(false);

        // No scan without an expression to scan
        if (appData.expressions.isEmpty() || edtLowerX.getText().toString().isEmpty() || edtUpperX.getText().toString().isEmpty())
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

        // Reversed bounds are swapped; entering 5 and -3 scans -3 to 5, while the text boxes keep
        // the typed order.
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

        point = new Point();
        pointsInit = false;
        expression = appData.expressions.get(itemIndex);

        return true;
    }

    /**
     * Clears the result like onAnalyzerStart but skips re-reading the bounds, which startAnalyzer
     * already passed before calling reset.
     */
    public void onAnalyzerReset()
    {
        point = new Point();
        pointsInit = false;
        expression = appData.expressions.get(itemIndex);
    }

    public void onAnalyzerProgress(double fractionComplete)
    {
        btnPlot.setEnabled(false);
        // Math.round returns a long that Double.toString widens, so 0.4237 displays as "42.0%".
        btnPlot.setText(Double.toString(Math.round(fractionComplete * 100)) + "%");
    }

    public void onAnalyzerEnd()
    {
        // Only the final point is rounded, so the comparisons in onAnalyze use the unrounded
        // values.
        point.round();

        // Clearing the flag re-enables Plot for the new result.
        pointsPlotted = false;
        updateUI();
    }

    /**
     * The first sample seeds point; later only a strictly smaller y replaces it, so ties keep the
     * earliest x. For y = 2, -1, -1 at x = 0, 0.01, 0.02 the result is (0.01, -1).
     */
    public void onAnalyze(double x)
    {
        double y = expression.evaluate(x);

        if (pointsInit)
        {
            if (y < point.getY())
            {
                point.setX(x);
                point.setY(y);
            }
        }
        else
        {
            pointsInit = true;
            point.setX(x);
            point.setY(y);
        }
    }
}
