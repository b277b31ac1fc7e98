/*
 * Fills list rows from ExpressionContainer objects using the _menu_listitem layout. Each row shows
 * a color swatch, the expression's text, and an error icon that appears only when the expression
 * is not ready.
 */
package us.valvalia.graphingcalc;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import us.valvalia.graphingcalc.math.ExpressionContainer;

public class ExpressionAdapter extends ArrayAdapter<ExpressionContainer> {

	private Context mContext;
	private ArrayList<ExpressionContainer> expressions;

	public ExpressionAdapter(Context context, ArrayList<ExpressionContainer> objects) {
		// The resource id is 0 because getView inflates its own layout, so the base class never
		// builds rows itself.
		super(context, 0, objects);
		mContext = context;
		expressions = objects;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused as is. A new row is inflated with attachToRoot false, so the
		// list attaches it.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout._menu_listitem,
					parent, false);
		}

		ExpressionContainer expression = expressions.get(position);

		final View color = convertView.findViewById(R.id.listitem_color);
		final TextView string = (TextView) convertView.findViewById(R.id.listitem_string);
		final ImageView error = (ImageView) convertView.findViewById(R.id.listitem_error);

		color.setBackgroundColor(expression.getColor());
		string.setText(expression.toString());
		// INVISIBLE rather than GONE keeps the icon's space, so the row layout does not shift
		// between ready and not-ready rows.
		if (expression.isReady()) {
			error.setVisibility(View.INVISIBLE);
		}
		else {
			error.setVisibility(View.VISIBLE);
		}

		return convertView;
	}
}
