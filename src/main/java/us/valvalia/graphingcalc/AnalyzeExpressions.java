package us.valvalia.graphingcalc;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import us.valvalia.graphingcalc.analysis.expressions.CreateTable;
import us.valvalia.graphingcalc.analysis.expressions.FindIntersections;
import us.valvalia.graphingcalc.analysis.expressions.FindMaximum;
import us.valvalia.graphingcalc.analysis.expressions.FindMinimum;
import us.valvalia.graphingcalc.analysis.expressions.FindZeros;
import us.valvalia.graphingcalc.analysis.expressions.PlotPoint;

// The Activity on which the user can pick an action related to the plotted expressions
public class AnalyzeExpressions extends Activity implements View.OnClickListener {

    /**
     * Shared with the rest of the app through GraphingCalculator; the size checks in onClick read
     * its expression list, so it must be set in onCreate before any click can arrive.
     */
    private AppData appData;

    // Button to select the 'plot a point on an expression' action
    private Button btnPlotPoint;

    // Button to select the 'create a table of values for an expression' action
    private Button btnCreateTable;

    // Button to select the 'find the intersections between two expressions' action
    private Button btnFindIntersections;

    // Button to select the 'find the zeros of an expression' action
    private Button btnFindZeros;

    // Button to select the 'find the local minimums of an expression' action
    private Button btnFindMin;

    // Button to select the 'find the local maximums of an expression' action
    private Button btnFindMax;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout has to be set before findViewById, or every lookup below returns null and the
        // listener calls throw.
        setContentView(R.layout._activity_analyzeexpressions);

        // Get the global application data through the GraphingCalculator Application
        appData = ((GraphingCalculator)getApplication()).getAppData();

        // Get the components
        btnPlotPoint = (Button)findViewById(R.id.analyzeexpressions_btn_plotpoint);
        btnCreateTable = (Button)findViewById(R.id.analyzeexpressions_btn_createtable);
        btnFindIntersections = (Button)findViewById(R.id.analyzeexpressions_btn_findintersections);
        btnFindZeros = (Button)findViewById(R.id.analyzeexpressions_btn_findzeros);
        btnFindMin = (Button)findViewById(R.id.analyzeexpressions_btn_findmin);
        btnFindMax = (Button)findViewById(R.id.analyzeexpressions_btn_findmax);

        // Attach listeners
        btnPlotPoint.setOnClickListener(this);
        btnCreateTable.setOnClickListener(this);
        btnFindIntersections.setOnClickListener(this);
        btnFindZeros.setOnClickListener(this);
        btnFindMin.setOnClickListener(this);
        btnFindMax.setOnClickListener(this);
    }

    // Called when a button is clicked (listener must be attached)
    @Override
    public void onClick(View view) {
        // Every button shares this one listener, so the view id picks the action; an id not listed
        // here does nothing.
        switch(view.getId()) {

            // Start the PlotPoint activity, if the user has plotted an expression
            case R.id.analyzeexpressions_btn_plotpoint:
                // With no plotted expression the toast is shown and this screen stays open, so the
                // user can go back and plot one.
                if(appData.expressions.size() < 1)
                    Toast.makeText(this, getString(R.string.need_one_expression), Toast.LENGTH_LONG).show();
                else {
                    startActivity(new Intent(this, PlotPoint.class));
                    // Closing this chooser means going back from the chosen tool skips this
                    // screen.
                    finish();
                }
                break;

            // Start the CreateTable activity, if the user has plotted an expression
            case R.id.analyzeexpressions_btn_createtable:
                if(appData.expressions.size() < 1)
                    Toast.makeText(this, getString(R.string.need_one_expression), Toast.LENGTH_LONG).show();
                else {
                    startActivity(new Intent(this, CreateTable.class));
                    finish();
                }
                break;

            // Start the FindIntersections activity, if the user has plotted at least two expressions
            case R.id.analyzeexpressions_btn_findintersections:
                // Intersections need two expressions to compare, so the bar is 2 here instead of
                // 1, with its own message.
                if(appData.expressions.size() < 2)
                    Toast.makeText(this, getString(R.string.need_two_expression), Toast.LENGTH_LONG).show();
                else {
                    startActivity(new Intent(this, FindIntersections.class));
                    finish();
                }
                break;

            // Start the FindZeros activity, if the user has plotted an expression
            case R.id.analyzeexpressions_btn_findzeros:
                if(appData.expressions.size() < 1)
                    Toast.makeText(this, getString(R.string.need_one_expression), Toast.LENGTH_LONG).show();
                else {
                    startActivity(new Intent(this, FindZeros.class));
                    finish();
                }
                break;

            // Start the FindMinimum activity, if the user has plotted an expression
            case R.id.analyzeexpressions_btn_findmin:
                if(appData.expressions.size() < 1)
                    Toast.makeText(this, getString(R.string.need_one_expression), Toast.LENGTH_LONG).show();
                else {
                    startActivity(new Intent(this, FindMinimum.class));
                    finish();
                }
                break;

            // Start the FindMaximum activity, if the user has plotted an expression
            case R.id.analyzeexpressions_btn_findmax:
                if(appData.expressions.size() < 1)
                    Toast.makeText(this, getString(R.string.need_one_expression), Toast.LENGTH_LONG).show();
                else {
                    startActivity(new Intent(this, FindMaximum.class));
                    finish();
                }
                break;
        }
    }

}
