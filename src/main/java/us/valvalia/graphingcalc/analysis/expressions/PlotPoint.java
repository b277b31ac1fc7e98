/*
 * Lets the user pick one of the shared expressions, type an x value, and either show the resulting
 * point or add it to the shared point list in green. The spinner is backed directly by
 * appData.expressions, and its selection is mirrored in itemIndex, which both buttons read before
 * evaluating. Changing or losing the selection clears the shown point, so a displayed result
 * always belongs to the current expression.
 */
package us.valvalia.graphingcalc.analysis.expressions;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import us.valvalia.graphingcalc.AppData;
import us.valvalia.graphingcalc.GraphingCalculator;
import us.valvalia.graphingcalc.R;
import us.valvalia.graphingcalc.math.Point;

public class PlotPoint extends Activity
        implements View.OnClickListener,
                AdapterView.OnItemSelectedListener {

    private AppData appData;
    /**
     * Position of the selected expression in appData.expressions, or -1 while nothing is selected;
     * both buttons do nothing while it is negative.
     */
    private int itemIndex = -1;

    private Spinner spnExpressionSelector;
    private EditText edtX;
    private TextView txtPoint;
    private Button btnCalculate, btnPlot;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout._activity_plotpoint);
        appData = ((GraphingCalculator) this.getApplication()).getAppData();

        spnExpressionSelector = (Spinner) findViewById(R.id.plotpoint_spn_expressionselector);
        edtX = (EditText) findViewById(R.id.plotpoint_edt_x);
        txtPoint = (TextView) findViewById(R.id.plotpoint_txt_point);
        btnCalculate = (Button) findViewById(R.id.plotpoint_btn_calculate);
        btnPlot = (Button) findViewById(R.id.plotpoint_btn_plot);

        // ArrayAdapter shows each expression through its toString, and spinner positions match
        // list indexes, which is why the selected position can be used directly with
        // appData.expressions.get.
        spnExpressionSelector.setAdapter(
            new ArrayAdapter(
                this,
                android.R.layout.simple_list_item_1,
                appData.expressions
            )
        );
        spnExpressionSelector.setOnItemSelectedListener(this);

        btnCalculate.setOnClickListener(this);
        btnPlot.setOnClickListener(this);
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Only the expression spinner updates the selection; the shown point is reset because it
        // was computed for the previous expression.
        if (parent.getId() == R.id.plotpoint_spn_expressionselector) {
            itemIndex = position;
            txtPoint.setText("(-, -)");
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        itemIndex = -1;
        txtPoint.setText("(-, -)");
    }

    @Override
    public void onClick(View view) {
        double messageX, messageY;

        switch (view.getId()) {
            case R.id.plotpoint_btn_calculate:
                // Guards against no selection and an empty expression list, so get(itemIndex)
                // below receives a valid index.
                if ((itemIndex < 0) || (appData.expressions.size() == 0))
                    break;

                try {
                    messageX = Double.parseDouble(edtX.getText().toString());
                }
                catch (NumberFormatException e) {
                    // e.g. empty input or a lone '-'
                    Toast.makeText(this, getString(R.string.invalid_input), Toast.LENGTH_LONG).show();
                    break;
                }
                messageY = appData.expressions.get(itemIndex).evaluate(messageX);

                // The doubles are joined by string concatenation, so an input of 2 is shown as
                // "(2.0, y)".
                txtPoint.setText("(" + messageX + ", " + messageY + ")");
                break;
            case R.id.plotpoint_btn_plot:
                if ((itemIndex < 0) || (appData.expressions.size() == 0))
                    break;

                // x is read first, so text that is not a number leaves the button as it was.
                try {
                    messageX = Double.parseDouble(edtX.getText().toString());
                }
                catch (NumberFormatException e) {
                    Toast.makeText(this, getString(R.string.invalid_input), Toast.LENGTH_LONG).show();
                    break;
                }

                // The button is disabled only after x has parsed, and nothing in this class
                // enables it again, so one instance of this activity adds at most one point.
                btnPlot.setEnabled(false);
                btnPlot.setText(getString(R.string.plotted));

                messageY = appData.expressions.get(itemIndex).evaluate(messageX);

                // The point is appended to the shared appData.points list, the same list the
                // regression screens fit.
                appData.points.add(new Point(messageX, messageY, Color.GREEN));
                break;
        }
    }
}
