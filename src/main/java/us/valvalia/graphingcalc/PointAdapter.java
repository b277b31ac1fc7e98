/*
 * Fills a ListView with points, each row showing a color swatch, the point's text and an error
 * icon when either coordinate is NaN.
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

import us.valvalia.graphingcalc.math.Point;

public class PointAdapter extends ArrayAdapter<Point> {
    private Context mContext;
    private ArrayList<Point> points;

    public PointAdapter(Context context, ArrayList<Point> points) {
        // Layout resource 0 is passed because getView inflates its own row layout; the same list
        // is kept so rows read straight from it.
        super(context, 0, points);

        mContext = context;
        this.points = points;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are recycled: a row is inflated only when convertView is null, and otherwise the
        // old row is refilled.
        if(convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout._menu_listitem, parent, false);
        }

        Point item = points.get(position);

        View listItemColor = convertView.findViewById(R.id.listitem_color);
        TextView listItemString = (TextView) convertView.findViewById(R.id.listitem_string);
        ImageView listItemError = (ImageView) convertView.findViewById(R.id.listitem_error);

        listItemColor.setBackgroundColor(item.getColor());
        listItemString.setText(item.toString());
        // Both branches set the icon because a recycled row may still show it from a point with
        // NaN coordinates.
        if(Double.isNaN(item.getX()) || Double.isNaN(item.getY())) {
            listItemError.setVisibility(View.VISIBLE);
        }
        else {
            listItemError.setVisibility(View.INVISIBLE);
        }

        return convertView;
    }
}
