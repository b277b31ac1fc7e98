/*
 * Asks the user for an x and y position, starting from the POSITION_X and POSITION_Y doubles
 * passed in the intent, and returns them to the caller. Enter sends result code 1 with RESULT_X
 * and RESULT_Y only when both fields parse to numbers, and result code 0 otherwise. Cancel closes
 * without setting a result.
 */
package us.valvalia.graphingcalc;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

public class GotoMenu extends Activity implements View.OnClickListener {
    // VARIABLES
    AppData appData;
    
    Button btnEnter;
    Button btnCancel;
    
    EditText edtX;
    EditText edtY;
    
    // METHODS
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout._activity_gotomenu);
        appData = ((GraphingCalculator)getApplication()).getAppData();
        
        btnEnter = (Button) findViewById(R.id.gotomenu_btn_enter);
        btnCancel = (Button) findViewById(R.id.gotomenu_btn_cancel);
        
        edtX = (EditText) findViewById(R.id.gotomenu_edt_x);
        edtY = (EditText) findViewById(R.id.gotomenu_edt_y);
        
        btnEnter.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
        
        // Missing extras read as 0.0, and each value is shown through Double.toString, so 2.5
        // appears as "2.5".
        double xPosition = getIntent().getExtras().getDouble("POSITION_X");
        double yPosition = getIntent().getExtras().getDouble("POSITION_Y");
        
        edtX.setText(Double.toString(xPosition));
        edtY.setText(Double.toString(yPosition));
    }
    
    public void onClick(View v) {
        switch(v.getId()) {
        case R.id.gotomenu_btn_enter:
            // Create intent for return values
            Intent intent = new Intent();
            double positionX, positionY;
            // One bad field makes both values NaN: x "3.5" with y "abc" still returns no position.
            // parseDouble also accepts the text "NaN", which the check below turns into result 0
            // as well.
            try {
                positionX = Double.parseDouble(edtX.getText().toString());
                positionY = Double.parseDouble(edtY.getText().toString());
            } catch (NumberFormatException e) {
                // Unparsable input is treated as invalid
                positionX = Double.NaN;
                positionY = Double.NaN;
            }
            if (Double.isNaN(positionX) || Double.isNaN(positionY)) {
                setResult(0, intent);
            } else {
                intent.putExtra("RESULT_X", positionX);
                intent.putExtra("RESULT_Y", positionY);
                // Set activity result to 1
                setResult(1, intent);
            }
            // Close the activity
            finish();
            break;
        // Without setResult the caller sees the default cancelled result, 0, the same code as a
        // bad entry.
        case R.id.gotomenu_btn_cancel:
            // Close the activity
            finish();
            break;
        }
    }
}
