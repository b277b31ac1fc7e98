/*
 * Edits or creates a point. An ITEM_INDEX below 0 starts from a new Point; any other index edits
 * the point at that index in the shared list directly. The fields show the current coordinates.
 * Enter checks the text, parses both values and writes them to the point, then either adds it to
 * the list or puts it back at its index before closing. The color button opens ColorDialog, whose
 * result recolors the point being edited, and onResume refreshes the button's text color.
 */
package us.valvalia.graphingcalc;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import us.valvalia.graphingcalc.math.Point;

public class PointEditor extends Activity implements View.OnClickListener {
    // data
    private AppData appData;
    private int itemIndex;
    private Point itemClass;

    // controls
    private EditText edtX;
    private EditText edtY;
    private Button btnEnter;
    private Button btnColor;
    private Button btnCancel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout._activity_pointeditor);

        appData = ((GraphingCalculator) getApplication()).getAppData();

        Bundle extras = getIntent().getExtras();
        itemIndex = extras.getInt("ITEM_INDEX");
        if(itemIndex < 0) {
            itemClass = new Point();
        }
        else {
            // This is the object held in the list itself, so setX, setY and setColor change the
            // stored point; a color chosen here stays even if Cancel is pressed.
            itemClass = appData.points.get(itemIndex);
        }

        edtX = (EditText) findViewById(R.id.pointeditor_edt_x);
        edtY = (EditText) findViewById(R.id.pointeditor_edt_y);
        btnEnter = (Button) findViewById(R.id.pointeditor_btn_enter);
        btnColor = (Button) findViewById(R.id.pointeditor_btn_color);
        btnCancel = (Button) findViewById(R.id.pointeditor_btn_cancel);

        edtX.setText(Double.toString(itemClass.getX()));
        edtY.setText(Double.toString(itemClass.getY()));

        btnEnter.setOnClickListener(this);
        btnColor.setOnClickListener(this);
        btnColor.setTextColor(itemClass.getColor());
        btnCancel.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs after onActivityResult when ColorDialog closes, so the button shows the newly
        // chosen color.
        btnColor.setTextColor(itemClass.getColor());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(resultCode == 1) {
            itemClass.setColor(data.getExtras().getInt("RESULT_COLOR"));
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        boolean invalidInput = false;
        String tempString;

        switch(v.getId()) {
            case R.id.pointeditor_btn_enter:
                // verify edtX input for correctness
                tempString = edtX.getText().toString();
                // Only digits, '.' and '-' pass, so text such as 1e3 or NaN is rejected here.
                // '--1' passes this check and is caught by parseDouble below.
                for(int i = 0; i < tempString.length(); i++) {
                    char ch = tempString.charAt(i);
                    if(!Character.isDigit(ch) && ch != '.' && ch != '-') {
                        invalidInput = true;
                        break;
                    }
                }

                // verify edtY input for correctness
                tempString = edtY.getText().toString();
                // The same check for Y; invalidInput stays true if X already failed.
                for(int i = 0; i < tempString.length(); i++) {
                    char ch = tempString.charAt(i);
                    if(!Character.isDigit(ch) && ch != '.' && ch != '-') {
                        invalidInput = true;
                        break;
                    }
                }

                if(invalidInput) {
                    Toast.makeText(this, getString(R.string.invalid_input), Toast.LENGTH_LONG).show();
                }
                else {
                    double x;
                    double y;
                    // Both values are parsed before either is stored, so a failure leaves the
                    // point unchanged.
                    try {
                        x = Double.parseDouble(edtX.getText().toString());
                        y = Double.parseDouble(edtY.getText().toString());
                    }
                    catch(NumberFormatException e) {
                        // e.g. empty input or misplaced '.' / '-'
                        Toast.makeText(this, getString(R.string.invalid_input), Toast.LENGTH_LONG).show();
                        // break leaves the switch without finishing, so the editor stays open for
                        // correction.
                        break;
                    }

                    itemClass.setX(x);
                    itemClass.setY(y);

                    // A new point is appended to the list. An existing one is set back at its
                    // index, and it is the same object the edits were made to.
                    if(itemIndex < 0) {
                        appData.points.add(itemClass);
                    }
                    else {
                        appData.points.set(itemIndex, itemClass);
                    }

                    finish();
                }

                break;
            case R.id.pointeditor_btn_color:
                intent = new Intent(this, ColorDialog.class);
                // Request code 1; onActivityResult applies the color only on result code 1.
                startActivityForResult(intent, 1);

                break;
            case R.id.pointeditor_btn_cancel:
                finish();

                break;
        }
    }
}
