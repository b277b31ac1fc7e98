/*
 * Fits a least-squares line y = m x + b to every point in the shared point list once, when the
 * screen opens, and shows the point count, slope and intercept. runAlgorithm fills N, m and b and
 * sets up the Plot button; onClick then turns those saved values into an expression string and
 * appends it to the shared expression list.
 */
package us.valvalia.graphingcalc.analysis.points;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import us.valvalia.graphingcalc.AppData;
import us.valvalia.graphingcalc.GraphingCalculator;
import us.valvalia.graphingcalc.R;
import us.valvalia.graphingcalc.math.ExpressionContainer;

public class LinearRegression extends Activity implements View.OnClickListener {

    private AppData appData;

    /**
     * Results of the last fit, kept so onClick can build the expression without recomputing.
     */
    private int N;
    private double m, b;

    private Button btnPlot;
    private TextView txtN, txtM, txtB;

    private void runAlgorithm() {
        double sx=0, sy=0, sxy=0, sx2=0;

        // The sums are taken in one pass over the points as they are at this moment; points added
        // later are not reflected until the activity is created again.
        N = appData.points.size();

        for (int i=0; i<N; i++) {
            double x = appData.points.get(i).getX();
            double y = appData.points.get(i).getY();

            sx += x;
            sy += y;
            sxy += x*y;
            sx2 += Math.pow(x, 2);
        }

        // Closed-form least-squares slope. For (0,1),(1,3),(2,5): N=3, sx=3, sy=9, sxy=13, sx2=5,
        // so m=(39-27)/(15-9)=2. With no points, or with all x equal, the denominator is 0 and m
        // becomes NaN or infinite; there is no line then, and Plot is disabled.
        m = (N*sxy - sx*sy)/(N*sx2 - Math.pow(sx, 2));
        // Intercept from the means: continuing the example, b = (9 - 2*3)/3 = 1, giving y = 2x +
        // 1.
        b = (sy - m*sx)/N;

        btnPlot.setText("Plot " + Double.toString(m) + "x+" + Double.toString(b));
        // Testing m alone is enough: N is 0 only when m is already NaN, and otherwise a finite m
        // gives a finite b.
        btnPlot.setEnabled(!Double.isNaN(m) && !Double.isInfinite(m));
        txtN.setText("N = " + Integer.toString(N));
        txtM.setText("m = " + Double.toString(m));
        txtB.setText("b = " + Double.toString(b));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout._activity_linearregression);
        appData = ((GraphingCalculator) this.getApplication()).getAppData();

        btnPlot = (Button) findViewById(R.id.linearregression_btn_plot);
        txtN = (TextView) findViewById(R.id.linearregression_txt_n);
        txtM = (TextView) findViewById(R.id.linearregression_txt_m);
        txtB = (TextView) findViewById(R.id.linearregression_txt_b);

        btnPlot.setOnClickListener(this);

        txtN.setText("N = ");
        txtM.setText("m = ");
        txtB.setText("b = ");

        // runAlgorithm writes into btnPlot and the text views, so it must run after they are found
        // above.
        runAlgorithm();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.linearregression_btn_plot:
                ExpressionContainer newExpression = new ExpressionContainer();
                // Builds text such as "2.0x+1.0" from the stored doubles.
                newExpression.set(Double.toString(m) + "x+" + Double.toString(b));
                appData.expressions.add(newExpression);

                // Disabling the button stops repeated taps from adding the same expression again.
                btnPlot.setEnabled(false);
                btnPlot.setText("Plotted " + Double.toString(m) + "x+" + Double.toString(b));
        }
    }
}
