/*
 * Action menu for one entry of the shared AppData expression list, chosen by the "ITEM_INDEX"
 * extra. Edit opens ExpressionEditor with the same index. Color starts ColorDialog for a result
 * and applies the returned color. Delete removes the entry. Edit and delete finish at once; the
 * color path finishes only when result code 1 comes back.
 */
package us.valvalia.graphingcalc;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;

public class ExpressionDialog extends Activity implements OnClickListener {

	private Button btnEdit;
	private Button btnColor;
	private Button btnDelete;

	private AppData appData;
	private int itemIndex;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout._activity_expressiondialog);
		appData = ((GraphingCalculator) getApplication()).getAppData();

		// The launching Intent must carry extras, or getExtras() is null. A negative index closes
		// the dialog before any view is set up.
		itemIndex = getIntent().getExtras().getInt("ITEM_INDEX");

		if (itemIndex < 0) {
			finish();
			return;
		}

		setTitle(appData.expressions.get(itemIndex).toString());

		btnEdit = (Button) findViewById(R.id.expressiondialog_btn_edit);
		btnColor = (Button) findViewById(R.id.expressiondialog_btn_color);
		btnDelete = (Button) findViewById(R.id.expressiondialog_btn_delete);

		btnEdit.setOnClickListener(this);
		btnColor.setOnClickListener(this);
		btnDelete.setOnClickListener(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// requestCode is not checked, since ColorDialog is the only activity started for a result.
		// A cancelled pick leaves the dialog open.
		if (resultCode == 1) {
			appData.expressions.get(itemIndex).setColor(data.getExtras().getInt("RESULT_COLOR"));
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
			case R.id.expressiondialog_btn_edit:
				intent = new Intent(this, ExpressionEditor.class);
				intent.putExtra("ITEM_INDEX", itemIndex);
				startActivity(intent);
				// Finishing right after startActivity means Back from the editor skips this
				// dialog.
				finish();
				break;
			case R.id.expressiondialog_btn_color:
				intent = new Intent(this, ColorDialog.class);
				startActivityForResult(intent, 1);
				break;
			case R.id.expressiondialog_btn_delete:
				// remove(int) shifts later entries down; deleting index 2 of 5 moves the old index
				// 3 to 2.
				appData.expressions.remove(itemIndex);
				finish();
				break;
		}
	}
}
