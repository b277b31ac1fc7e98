/*
 * Offers edit, recolor and delete for the point at ITEM_INDEX in the shared AppData list. Edit
 * hands the same index to PointEditor and closes. Color asks ColorDialog with request code 1 and
 * applies the chosen color on result code 1. Delete removes the point, and each completed action
 * closes the dialog.
 */
package us.valvalia.graphingcalc;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

public class PointDialog extends Activity implements View.OnClickListener {
    // data
    private AppData appData;
    private int itemIndex;

    // controls
    private Button btnEdit;
    private Button btnColor;
    private Button btnDelete;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout._activity_pointdialog);

        appData = ((GraphingCalculator) getApplication()).getAppData();

        Bundle extras = getIntent().getExtras();
        itemIndex = extras.getInt("ITEM_INDEX");
        // A negative index names no existing point, so the dialog closes, and return stops
        // onCreate before the list lookup and view setup.
        if(itemIndex < 0) {
            finish();
            return;
        }

        setTitle(appData.points.get(itemIndex).toString());

        btnEdit = (Button) findViewById(R.id.pointdialog_btn_edit);
        btnColor = (Button) findViewById(R.id.pointdialog_btn_color);
        btnDelete = (Button) findViewById(R.id.pointdialog_btn_delete);

        btnEdit.setOnClickListener(this);
        btnColor.setOnClickListener(this);
        btnDelete.setOnClickListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(resultCode == 1) {
            // The color is set on the point held in the list itself; any other result code leaves
            // the dialog open.
            appData.points.get(itemIndex).setColor(data.getExtras().getInt("RESULT_COLOR"));

            finish();
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent;

        switch(v.getId()) {
            case R.id.pointdialog_btn_edit:
                intent = new Intent(this, PointEditor.class);
                intent.putExtra("ITEM_INDEX", itemIndex);
                startActivity(intent);

                // Finishing right after starting the editor means that closing the editor goes
                // straight back to the main screen.
                finish();

                break;
            case R.id.pointdialog_btn_color:
                intent = new Intent(this, ColorDialog.class);
                startActivityForResult(intent, 1);

                break;
            case R.id.pointdialog_btn_delete:
                // remove(int) removes by position and shifts later points down by one.
                appData.points.remove(itemIndex);

                finish();

                break;
        }
    }
}
