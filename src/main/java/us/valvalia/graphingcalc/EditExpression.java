/*
 * An EditText that reports it is not a text editor, so the soft keyboard does not open
 * automatically.
 */
package us.valvalia.graphingcalc;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class EditExpression extends EditText {
	public EditExpression(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onCheckIsTextEditor() {
		return false;
	}
}
