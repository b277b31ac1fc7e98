/*
 * Lets the user pick one of seven fixed colors and returns it to the activity that started it for
 * a result. onCreate finds seven buttons, gives each black text and a background of its own color,
 * and makes this activity their click listener. onClick maps the clicked button's id to the
 * matching Color constant, puts it in the "RESULT_COLOR" extra with result code 1, and finishes.
 * Closing without a click sends the default cancelled result, so no color is delivered.
 */
package us.valvalia.graphingcalc;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;

public class ColorDialog extends Activity implements OnClickListener {

	private Button btnGreen;
	private Button btnRed;
	private Button btnBlue;
	private Button btnWhite;
	private Button btnMagenta;
	private Button btnCyan;
	private Button btnYellow;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must define all seven ids; if one is missing, findViewById gives null and the
		// setOnClickListener call below throws.
		setContentView(R.layout._activity_colordialog);

		btnGreen = (Button) findViewById(R.id.colordialog_btn_green);
		btnRed = (Button) findViewById(R.id.colordialog_btn_red);
		btnBlue = (Button) findViewById(R.id.colordialog_btn_blue);
		btnWhite = (Button) findViewById(R.id.colordialog_btn_white);
		btnMagenta = (Button) findViewById(R.id.colordialog_btn_magenta);
		btnCyan = (Button) findViewById(R.id.colordialog_btn_cyan);
		btnYellow = (Button) findViewById(R.id.colordialog_btn_yellow);

		// Each background uses the same Color constant that onClick returns for that id, so the
		// swatch shown is the value picked.
		btnGreen.setOnClickListener(this);
		btnGreen.setTextColor(Color.BLACK);
		btnGreen.setBackgroundColor(Color.GREEN);
		btnRed.setOnClickListener(this);
		btnRed.setTextColor(Color.BLACK);
		btnRed.setBackgroundColor(Color.RED);
		btnBlue.setOnClickListener(this);
		btnBlue.setTextColor(Color.BLACK);
		btnBlue.setBackgroundColor(Color.BLUE);
		btnWhite.setOnClickListener(this);
		btnWhite.setTextColor(Color.BLACK);
		btnWhite.setBackgroundColor(Color.WHITE);
		btnMagenta.setOnClickListener(this);
		btnMagenta.setTextColor(Color.BLACK);
		btnMagenta.setBackgroundColor(Color.MAGENTA);
		btnCyan.setOnClickListener(this);
		btnCyan.setTextColor(Color.BLACK);
		btnCyan.setBackgroundColor(Color.CYAN);
		btnYellow.setOnClickListener(this);
		btnYellow.setTextColor(Color.BLACK);
		btnYellow.setBackgroundColor(Color.YELLOW);
	}

	@Override
	public void onClick(View v) {
		Intent data;
		// An id not listed matches no case, so no result is set and the dialog stays open.
		switch (v.getId()) {
			case R.id.colordialog_btn_green:
				data = new Intent();
				data.putExtra("RESULT_COLOR", Color.GREEN);
				ColorDialog.this.setResult(1, data);
				finish();
				break;
			case R.id.colordialog_btn_red:
				data = new Intent();
				data.putExtra("RESULT_COLOR", Color.RED);
				ColorDialog.this.setResult(1, data);
				finish();
				break;
			case R.id.colordialog_btn_blue:
				data = new Intent();
				data.putExtra("RESULT_COLOR", Color.BLUE);
				ColorDialog.this.setResult(1, data);
				finish();
				break;
			case R.id.colordialog_btn_white:
				data = new Intent();
				data.putExtra("RESULT_COLOR", Color.WHITE);
				ColorDialog.this.setResult(1, data);
				finish();
				break;
			case R.id.colordialog_btn_magenta:
				data = new Intent();
				data.putExtra("RESULT_COLOR", Color.MAGENTA);
				ColorDialog.this.setResult(1, data);
				finish();
				break;
			case R.id.colordialog_btn_cyan:
				data = new Intent();
				data.putExtra("RESULT_COLOR", Color.CYAN);
				ColorDialog.this.setResult(1, data);
				finish();
				break;
			case R.id.colordialog_btn_yellow:
				data = new Intent();
				data.putExtra("RESULT_COLOR", Color.YELLOW);
				ColorDialog.this.setResult(1, data);
				finish();
				break;
		}
	}
}
