/*
 * Fits a least-squares parabola y = a x^2 + b x + c to the shared points once when the screen
 * opens, shows the coefficients, and lets Plot append the fitted curve to the shared expression
 * list. runAlgorithm accumulates power sums, solves for the coefficients, rounds them and stores
 * the expression text in expressionString, which onClick reuses unchanged.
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

public class QuadraticRegression extends Activity implements View.OnClickListener {

    private AppData appData;

    private int N;
    private double a, b, c;
    /**
     * Text of the rounded fit, built by runAlgorithm and added as an expression by onClick.
     */
    private String expressionString;

    private Button btnPlot;
    private TextView txtN, txtA, txtB, txtC;

    private void runAlgorithm() {
        double sx=0, sx2=0, sx3=0, sx4=0, sy=0, sxy=0, sx2y=0, ssxy, ssx2y, ssxx, ssx2, ssxx2;

        N = appData.points.size();

        for (int i=0; i<N; i++) {
            double x = appData.points.get(i).getX();
            double y = appData.points.get(i).getY();

            sx += x;
            sy += y;
            sx2 += Math.pow(x, 2);
            sx3 += Math.pow(x, 3);
            sx4 += Math.pow(x, 4);
            sx2y += Math.pow(x, 2)*y;
            sxy += x*y;
        }

        // Sums of squares and cross-products about the means; a and b then solve the 2x2 normal
        // equations ssxx*b + ssx2*a = ssxy and ssx2*b + ssxx2*a = ssx2y by Cramer's rule.
        ssxx = sx2 - (Math.pow(sx, 2)/N);
        ssxy = sxy - ((sx*sy)/N);
        ssx2 = sx3 - ((sx2*sx)/N);
        ssx2y = sx2y - ((sx2*sy)/N);
        ssxx2 = sx4 - ((Math.pow(sx2, 2)/N));

        // a and b share one denominator. With fewer than three distinct x values it is 0 and the
        // coefficients become NaN or infinite; there is no curve then, and Plot is disabled.
        a = ((ssx2y*ssxx) - (ssxy*ssx2)) / ((ssxx*ssxx2) - (ssx2*ssx2));
        // For (0,0),(1,1),(2,4): ssxx=2, ssxy=4, ssx2=4 and ssx2y=ssxx2=26/3, so the denominator
        // is 4/3, a=(52/3-16)/(4/3)=1 and b=(104/3-104/3)/(4/3)=0.
        b = ((ssxy*ssxx2) - (ssx2y*ssx2)) / ((ssxx*ssxx2) - (ssx2*ssx2));
        // c makes the curve pass through the mean point; in the example c = 5/3 - 0 - 5/3 = 0, so
        // the fit is y = x^2.
        c = (sy/N) - (b*(sx/N)) - (a*(sx2/N));

        // Each coefficient is rounded to 3 decimals, so 1.23456 becomes 1.235. The plotted
        // expression uses these rounded values, not the exact fit. Rounding by floor keeps NaN
        // and infinity as they are.
        double roundingNumber = Math.pow(10, 3);
        a *= roundingNumber;
        a = Math.floor(a + 0.5);
        a /= roundingNumber;
        b *= roundingNumber;
        b = Math.floor(b + 0.5);
        b /= roundingNumber;
        c *= roundingNumber;
        c = Math.floor(c + 0.5);
        c /= roundingNumber;
        // A non-finite a or b always carries into c through the products above, and N = 0 makes
        // sy/N NaN, so testing c alone decides whether any curve exists.
        btnPlot.setEnabled(!Double.isNaN(c) && !Double.isInfinite(c));

        expressionString = "";

        expressionString += Double.toString(a);
        expressionString += "x^2";
        // The plus sign is added only for non-negative values, since Double.toString already puts
        // a minus sign before negatives; b = -2.5 gives "...x^2-2.5x".
        if (b >= 0)
            expressionString += "+";
        expressionString += Double.toString(b);
        expressionString += "x";
        if (c >= 0)
            expressionString += "+";
        expressionString += Double.toString(c);

        btnPlot.setText("Plot " + expressionString);
        // N goes through Double.toString, so three points read "N = 3.0".
        txtN.setText("N = " + Double.toString(N));
        txtA.setText("a = " + Double.toString(a));
        txtB.setText("b = " + Double.toString(b));
        txtC.setText("c = " + Double.toString(c));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout._activity_quadraticregression);
        appData = ((GraphingCalculator) this.getApplication()).getAppData();

        btnPlot = (Button) findViewById(R.id.quadraticregression_btn_plot);
        txtN = (TextView) findViewById(R.id.quadraticregression_txt_n);
        txtA = (TextView) findViewById(R.id.quadraticregression_txt_a);
        txtB = (TextView) findViewById(R.id.quadraticregression_txt_b);
        txtC = (TextView) findViewById(R.id.quadraticregression_txt_c);

        btnPlot.setOnClickListener(this);

        txtN.setText("N = ");
        txtA.setText("a = ");
        txtB.setText("b = ");
        txtC.setText("c = ");

        runAlgorithm();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.quadraticregression_btn_plot:
                ExpressionContainer newExpression = new ExpressionContainer();
                // Adds the same rounded text shown on the button, such as "1.0x^2+0.0x+0.0".
                newExpression.set(expressionString);
                appData.expressions.add(newExpression);

                // Disabling the button stops repeated taps from adding the curve again.
                btnPlot.setEnabled(false);
                btnPlot.setText("Plotted " + expressionString);
        }
    }
}
