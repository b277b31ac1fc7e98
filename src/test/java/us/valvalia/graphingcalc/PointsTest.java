/*
 * Robolectric tests for the points tab and the regressions: creating and editing a point, the
 * long-press menu, the point counts the analyze menu needs, and linear and quadratic fits that are
 * plotted as new expressions. Each test seeds appData().points through launchOnPoints, opens
 * screens through the main screen's buttons and checks AppData and the list rows. The regression
 * tests use points that lie exactly on a line or a parabola, so the shown coefficients are exact.
 */
package us.valvalia.graphingcalc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static us.valvalia.graphingcalc.Screens.appData;
import static us.valvalia.graphingcalc.Screens.awaitUpdater;
import static us.valvalia.graphingcalc.Screens.click;
import static us.valvalia.graphingcalc.Screens.row;
import static us.valvalia.graphingcalc.Screens.tab;
import static us.valvalia.graphingcalc.Screens.tapRow;
import static us.valvalia.graphingcalc.Screens.text;
import static us.valvalia.graphingcalc.Screens.type;

import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import us.valvalia.graphingcalc.analysis.points.LinearRegression;
import us.valvalia.graphingcalc.analysis.points.QuadraticRegression;
import us.valvalia.graphingcalc.math.ExpressionContainer;
import us.valvalia.graphingcalc.math.Point;

@RunWith(RobolectricTestRunner.class)
public class PointsTest {

    private final Screens screens = new Screens();

    private MainActivity launchOnPoints(double... xy) {
        // The values are read as x, y pairs, each becoming a green point.
        for (int i = 0; i < xy.length; i += 2)
            appData().points.add(new Point(xy[i], xy[i + 1], 0xFF00FF00));
        MainActivity main = screens.launch();
        // Tab 2 of the main tab host holds the points list.
        tab(main, R.id.mainactivity_th_tabhost, 2);
        return main;
    }

    @Test
    public void newPointWithItsColourAndATapEditsIt() {
        MainActivity main = launchOnPoints();
        click(main, R.id.mainactivity_btn_newpoint);
        PointEditor editor = screens.open(PointEditor.class);
        // A new point's editor opens with x set to 0.0.
        assertEquals("0.0", text(editor, R.id.pointeditor_edt_x));
        type(editor, R.id.pointeditor_edt_x, "1.5");
        type(editor, R.id.pointeditor_edt_y, "-2");
        click(editor, R.id.pointeditor_btn_color);
        click(screens.open(ColorDialog.class), R.id.colordialog_btn_cyan);
        screens.back();
        // The colour button's text takes the chosen colour, here cyan.
        assertEquals(0xFF00FFFF, ((Button) editor.findViewById(R.id.pointeditor_btn_color)).getCurrentTextColor());
        click(editor, R.id.pointeditor_btn_enter);
        screens.back();

        Point point = appData().points.get(0);
        // The typed "-2" is stored as a double, shown as -2.0.
        assertEquals("(1.5, -2.0)", point.toString());
        assertEquals(0xFF00FFFF, point.getColor());
        assertEquals("(1.5, -2.0)", text(row(main, R.id.mainactivity_lst_points, 0), R.id.listitem_string));

        // letters are refused and nothing is added
        click(main, R.id.mainactivity_btn_newpoint);
        editor = screens.open(PointEditor.class);
        // "NaN" is refused, even though Java's Double.parseDouble accepts that text.
        type(editor, R.id.pointeditor_edt_y, "NaN");
        click(editor, R.id.pointeditor_btn_enter);
        assertEquals(editor.getString(R.string.invalid_input), ShadowToast.getTextOfLatestToast());
        // After the refusal the editor stays open until Cancel.
        assertFalse(editor.isFinishing());
        click(editor, R.id.pointeditor_btn_cancel);
        screens.back();
        assertEquals(1, appData().points.size());

        tapRow(main, R.id.mainactivity_lst_points, 0);
        editor = screens.open(PointEditor.class);
        assertEquals("1.5", text(editor, R.id.pointeditor_edt_x));
        type(editor, R.id.pointeditor_edt_y, "3");
        click(editor, R.id.pointeditor_btn_enter);
        screens.back();
        // The tap edits the same Point object in place instead of adding a new one.
        assertSame(point, appData().points.get(0));
        assertEquals("(1.5, 3.0)", text(row(main, R.id.mainactivity_lst_points, 0), R.id.listitem_string));
        awaitUpdater(main);
    }

    @Test
    public void longPressMenuColoursDeletesAndEdits() {
        MainActivity main = launchOnPoints(1, 2, 3, 4);

        assertTrue(row(main, R.id.mainactivity_lst_points, 0).performLongClick());
        PointDialog dialog = screens.open(PointDialog.class);
        // The dialog's title is the point's "(x, y)" string.
        assertEquals("(1.0, 2.0)", dialog.getTitle().toString());
        click(dialog, R.id.pointdialog_btn_color);
        click(screens.open(ColorDialog.class), R.id.colordialog_btn_yellow);
        screens.back();
        // Two backs close the colour dialog and then the point dialog.
        screens.back();
        assertEquals(0xFFFFFF00, appData().points.get(0).getColor());

        row(main, R.id.mainactivity_lst_points, 0).performLongClick();
        // Delete removes the first point, so (3, 4) moves up to row 0.
        click(screens.open(PointDialog.class), R.id.pointdialog_btn_delete);
        screens.back();
        assertEquals(1, appData().points.size());
        assertEquals("(3.0, 4.0)", text(row(main, R.id.mainactivity_lst_points, 0), R.id.listitem_string));

        row(main, R.id.mainactivity_lst_points, 0).performLongClick();
        click(screens.open(PointDialog.class), R.id.pointdialog_btn_edit);
        PointEditor editor = screens.open(PointEditor.class);
        // Edit in the dialog opens the editor filled with the remaining point.
        assertEquals("3.0", text(editor, R.id.pointeditor_edt_x));
        click(editor, R.id.pointeditor_btn_cancel);
        // Cancel returns straight to the main screen, with the dialog no longer above it.
        assertSame(main, screens.back());
        awaitUpdater(main);
    }

    @Test
    public void analyzeNeedsEnoughPoints() {
        MainActivity main = launchOnPoints(0, 1);
        click(main, R.id.mainactivity_btn_analyzepoint);
        AnalyzePoints analyze = screens.open(AnalyzePoints.class);

        // A linear fit needs two points; with one, a toast is shown.
        click(analyze, R.id.analyzeexpressions_btn_linear);
        assertEquals(analyze.getString(R.string.need_two_point), ShadowToast.getTextOfLatestToast());
        // With two points, the quadratic fit still needs a third.
        appData().points.add(new Point(1, 2, 0));
        click(analyze, R.id.analyzeexpressions_btn_quadratic);
        assertEquals(analyze.getString(R.string.need_thr_point), ShadowToast.getTextOfLatestToast());
        assertFalse(analyze.isFinishing());
        awaitUpdater(main);
    }

    @Test
    public void linearRegressionFitsAndPlotsALine() {
        // (0, -1), (1, 1) and (2, 3) lie on y = 2x - 1, so m = 2 and b = -1.
        MainActivity main = launchOnPoints(0, -1, 1, 1, 2, 3);
        click(main, R.id.mainactivity_btn_analyzepoint);
        click(screens.open(AnalyzePoints.class), R.id.analyzeexpressions_btn_linear);
        LinearRegression fit = screens.open(LinearRegression.class);

        assertEquals("N = 3", text(fit, R.id.linearregression_txt_n));
        assertEquals("m = 2.0", text(fit, R.id.linearregression_txt_m));
        assertEquals("b = -1.0", text(fit, R.id.linearregression_txt_b));
        click(fit, R.id.linearregression_btn_plot);
        ExpressionContainer line = appData().expressions.get(0);
        // The expression text joins the terms with "+" even when b is negative, giving "+-1.0"; at
        // x = 2 it gives 4 - 1 = 3.
        assertEquals("2.0x+-1.0", line.toString());
        assertEquals(3.0, line.evaluate(2), 0);
        // The plot button disables itself after adding the line.
        assertFalse(fit.findViewById(R.id.linearregression_btn_plot).isEnabled());
        awaitUpdater(main);
    }

    @Test
    public void linearRegressionOfPointsOnOneXHasNoLineToPlot() {
        // Both points share x = 1, so no slope can be fitted.
        launchOnPoints(1, 2, 1, 3);
        click(screens.top(), R.id.mainactivity_btn_analyzepoint);
        click(screens.open(AnalyzePoints.class), R.id.analyzeexpressions_btn_linear);
        LinearRegression fit = screens.open(LinearRegression.class);
        assertEquals("m = NaN", text(fit, R.id.linearregression_txt_m));
        // The plot button stays disabled when m is NaN.
        assertFalse(fit.findViewById(R.id.linearregression_btn_plot).isEnabled());
    }

    @Test
    public void quadraticRegressionFitsAndPlotsAParabola() {
        // (-1, 2), (0, 1), (1, 2) and (2, 5) lie on y = x^2 + 1, so a = 1, b = 0 and c = 1.
        MainActivity main = launchOnPoints(-1, 2, 0, 1, 1, 2, 2, 5);
        click(main, R.id.mainactivity_btn_analyzepoint);
        click(screens.open(AnalyzePoints.class), R.id.analyzeexpressions_btn_quadratic);
        QuadraticRegression fit = screens.open(QuadraticRegression.class);

        // N is shown here as a double, "4.0", while the linear screen shows "N = 3".
        assertEquals("N = 4.0", text(fit, R.id.quadraticregression_txt_n));
        assertEquals("a = 1.0", text(fit, R.id.quadraticregression_txt_a));
        assertEquals("b = 0.0", text(fit, R.id.quadraticregression_txt_b));
        assertEquals("c = 1.0", text(fit, R.id.quadraticregression_txt_c));
        click(fit, R.id.quadraticregression_btn_plot);
        ExpressionContainer parabola = appData().expressions.get(0);
        assertEquals("1.0x^2+0.0x+1.0", parabola.toString());
        // At x = 3 the parabola gives 9 + 0 + 1 = 10.
        assertEquals(10.0, parabola.evaluate(3), 0);
        awaitUpdater(main);
    }
}
