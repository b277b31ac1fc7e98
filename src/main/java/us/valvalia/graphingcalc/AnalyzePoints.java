package us.valvalia.graphingcalc;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import us.valvalia.graphingcalc.analysis.points.LinearRegression;
import us.valvalia.graphingcalc.analysis.points.QuadraticRegression;

// The Activity on which the user can pick an action related to the user-inputted points
public class AnalyzePoints extends Activity implements View.OnClickListener {

    /**
     * Only its points list is read here, to decide whether a regression has enough data.
     */
    private AppData appData;

    // The button that selects the "linear regression through points" action
    private Button btnLinearRegression;

    // The button that selects the "quadratic regression through points" action
    private Button btnQuadraticRegression;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout._activity_analyzepoints);

        // Get the global application data through the GraphingCalculator Application
        appData = ((GraphingCalculator)getApplication()).getAppData();

        // Get the components
        btnLinearRegression = (Button)findViewById(R.id.analyzeexpressions_btn_linear);
        // These ids carry the analyzeexpressions prefix although they sit in the points layout;
        // changing them means changing the layout too.
        btnQuadraticRegression = (Button)findViewById(R.id.analyzeexpressions_btn_quadratic);

        // Attach listeners
        btnLinearRegression.setOnClickListener(this);
        btnQuadraticRegression.setOnClickListener(this);
    }

    // Called when a button is clicked (listener must be attached)
    @Override
    public void onClick(View view) {
        switch(view.getId()) {

            // Start the LinearRegression activity, if the user has plotted at least two points
            case R.id.analyzeexpressions_btn_linear:
                // A line is only defined by two or more points; with fewer, a toast is shown and
                // this screen stays open.
                if(appData.points.size() < 2)
                    Toast.makeText(this, getString(R.string.need_two_point), Toast.LENGTH_LONG).show();
                else {
                    startActivity(new Intent(this, LinearRegression.class));
                    finish();
                }
                break;

            // Start the QuadraticRegression activity, if the user has plotted at least three points
            case R.id.analyzeexpressions_btn_quadratic:
                // A quadratic needs at least three points, one more than the linear case.
                if(appData.points.size() < 3)
                    Toast.makeText(this, getString(R.string.need_thr_point), Toast.LENGTH_LONG).show();
                else {
                    startActivity(new Intent(this, QuadraticRegression.class));
                    // This chooser closes once a regression starts, so going back skips it.
                    finish();
                }
                break;
        }
    }
}
