/*
 * Robolectric tests for the expression-analysis screens: plotting one point, building a table, and
 * finding zeros, intersections, a minimum and a maximum. Each test puts expressions into the
 * shared AppData, launches the main screen and goes through the analyze-expressions menu to one
 * analysis screen. It then waits until the sweep has ended, which shows as the plot button being
 * enabled again, and reads the screen's list or text. Results are compared as "(x, y)" strings
 * against the rows shown and against appData().points after Plot is pressed. Most tests end by
 * checking that a half-typed range number plus a change of expression starts no new sweep.
 */
package us.valvalia.graphingcalc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static us.valvalia.graphingcalc.Screens.appData;
import static us.valvalia.graphingcalc.Screens.await;
import static us.valvalia.graphingcalc.Screens.click;
import static us.valvalia.graphingcalc.Screens.text;
import static us.valvalia.graphingcalc.Screens.type;

import android.app.Activity;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import us.valvalia.graphingcalc.analysis.expressions.CreateTable;
import us.valvalia.graphingcalc.analysis.expressions.FindIntersections;
import us.valvalia.graphingcalc.analysis.expressions.FindMaximum;
import us.valvalia.graphingcalc.analysis.expressions.FindMinimum;
import us.valvalia.graphingcalc.analysis.expressions.FindZeros;
import us.valvalia.graphingcalc.analysis.expressions.PlotPoint;
import us.valvalia.graphingcalc.math.Point;

@RunWith(RobolectricTestRunner.class)
public class AnalysisTest {

    /**
     * A fresh Screens helper for each test; launch, open, back and top are called on it to move
     * between activities.
     */
    private final Screens screens = new Screens();

    /** Opens an analysis from the expressions tab, with these expressions plotted. */
    private <T extends Activity> T analyze(int button, Class<T> type, String... expressions) {
        // Expressions go into AppData before launch, so every screen opened afterwards already
        // finds them.
        for (String text : expressions)
            appData().expressions.add(MainActivityTest.expression(text));
        MainActivity main = screens.launch();
        // Goes through two menus: the main screen's analyze button, then the chosen analysis
        // button on the menu that opens.
        click(main, R.id.mainactivity_btn_analyzeexpression);
        click(screens.open(AnalyzeExpressions.class), button);
        return screens.open(type);
    }

    /** Waits for the sweep, which keeps the plot button disabled while it runs, to end. */
    private static void awaitSweep(Activity screen, int plot) {
        Button button = screen.findViewById(plot);
        // Blocks until the plot button is enabled again; the label must then read the plot string.
        await(button::isEnabled);
        assertEquals(screen.getString(R.string.btn_plot), button.getText().toString());
    }

    /**
     * Collects the string of every adapter item in list order, so rows can be compared against
     * literal "(x, y)" strings.
     */
    private static List<String> shown(Activity screen, int list) {
        ListView listView = screen.findViewById(list);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < listView.getAdapter().getCount(); i++)
            rows.add(listView.getAdapter().getItem(i).toString());
        return rows;
    }

    /** Types a partial number into a range field, then picks another expression: no sweep starts. */
    private static void pickWithAPartialNumber(Activity screen, int field, int spinner, int position, int plot) {
        // "-" alone is not yet a number, so the range is left half-typed when the other expression
        // is picked; awaitSweep then requires the plot button to be enabled with its plot label.
        type(screen, field, "-");
        ((Spinner) screen.findViewById(spinner)).setSelection(position);
        awaitSweep(screen, plot);
    }

    /**
     * The string form of every plotted point, in the order the points were added.
     */
    private static List<String> plotted() {
        List<String> points = new ArrayList<>();
        for (Point point : appData().points)
            points.add(point.toString());
        return points;
    }

    @Test
    public void plotPointGivesYAtATypedX() {
        // Position 1 of the spinner selects x^2-4, the second expression given.
        PlotPoint screen = analyze(R.id.analyzeexpressions_btn_plotpoint, PlotPoint.class, "x", "x^2-4");
        ((Spinner) screen.findViewById(R.id.plotpoint_spn_expressionselector)).setSelection(1);
        // Lets the spinner's selection be handled before either button is tried.
        Screens.idle();
        // with no number for x, neither button acts
        click(screen, R.id.plotpoint_btn_calculate);
        assertEquals(screen.getString(R.string.invalid_input), ShadowToast.getTextOfLatestToast());
        click(screen, R.id.plotpoint_btn_plot);
        assertTrue(screen.findViewById(R.id.plotpoint_btn_plot).isEnabled());
        assertEquals(List.of(), plotted());
        assertEquals("(-, -)", text(screen, R.id.plotpoint_txt_point));

        // x = 3 gives 3^2-4 = 5, shown as "(3.0, 5.0)".
        type(screen, R.id.plotpoint_edt_x, "3");
        click(screen, R.id.plotpoint_btn_calculate);
        assertEquals("(3.0, 5.0)", text(screen, R.id.plotpoint_txt_point));

        // Plot adds the calculated point and disables itself, so the same result is not added
        // twice from this screen.
        click(screen, R.id.plotpoint_btn_plot);
        assertEquals(List.of("(3.0, 5.0)"), plotted());
        assertFalse(screen.findViewById(R.id.plotpoint_btn_plot).isEnabled());
    }

    @Test
    public void createTableListsPointsByTheIncrement() {
        // The first expression, x^2, is selected by default.
        CreateTable screen = analyze(R.id.analyzeexpressions_btn_createtable, CreateTable.class, "x^2", "x");
        awaitSweep(screen, R.id.createtable_btn_plot);
        List<String> table = shown(screen, R.id.createtable_lst_points);
        // The default sweep runs from -20 to 20 by 1, so (20 - -20) / 1 + 1 = 41 rows, from (-20,
        // 400) to (20, 400).
        assertEquals(41, table.size());
        assertEquals("(-20.0, 400.0)", table.get(0));
        assertEquals("(20.0, 400.0)", table.get(40));

        // Each field edit starts a new sweep, so the test waits for it before typing into the next
        // field.
        type(screen, R.id.createtable_edt_lowerx, "0");
        awaitSweep(screen, R.id.createtable_btn_plot);
        type(screen, R.id.createtable_edt_upperx, "2");
        awaitSweep(screen, R.id.createtable_btn_plot);
        type(screen, R.id.createtable_edt_increments, "0.5");
        awaitSweep(screen, R.id.createtable_btn_plot);
        // From 0 to 2 by 0.5 gives five x values, each with y = x^2.
        List<String> expected = List.of("(0.0, 0.0)", "(0.5, 0.25)", "(1.0, 1.0)", "(1.5, 2.25)", "(2.0, 4.0)");
        assertEquals(expected, shown(screen, R.id.createtable_lst_points));

        // Plot adds every table row to the points, in table order.
        click(screen, R.id.createtable_btn_plot);
        assertEquals(expected, plotted());

        // a zero increment starts no sweep, and the table stays
        type(screen, R.id.createtable_edt_increments, "0");
        awaitSweep(screen, R.id.createtable_btn_plot);
        assertEquals(expected, shown(screen, R.id.createtable_lst_points));

        // a step typed while a long sweep runs: zero keeps that sweep, a negative one counts by
        // its size, and either way the sweep ends
        TextView increments = screen.findViewById(R.id.createtable_edt_increments);
        // A step of 0.0001 from 0 to 2 means 20001 rows, long enough that the next value arrives
        // while that sweep is still running.
        increments.setText("0.0001");
        increments.setText("0");
        awaitSweep(screen, R.id.createtable_btn_plot);
        increments.setText("0.0001");
        increments.setText("-0.5");
        awaitSweep(screen, R.id.createtable_btn_plot);
        // After the negative step the list again holds the same five rows as before.
        assertEquals(expected, shown(screen, R.id.createtable_lst_points));

        // Position 1 is the expression x; the half-typed lower bound must leave the x^2 table as
        // it was.
        pickWithAPartialNumber(screen, R.id.createtable_edt_lowerx, R.id.createtable_spn_expression, 1, R.id.createtable_btn_plot);
        assertEquals(expected, shown(screen, R.id.createtable_lst_points));
    }

    /** Whether each found point lies within one step (0.01) of one of the expected x. */
    private static void assertNear(List<String> found, double... xs) {
        // Both asserts carry the whole found list as their message, so a failure shows every
        // point.
        assertEquals(found.toString(), xs.length, found.size());
        for (int i = 0; i < xs.length; i++) {
            // The x is the text between "(" and the first comma; the 0.0101 tolerance is the 0.01
            // step plus a little for rounding.
            double x = Double.parseDouble(found.get(i).substring(1, found.get(i).indexOf(',')));
            assertEquals(found.toString(), xs[i], x, 0.0101);
        }
    }

    @Test
    public void findZerosOfAParabola() {
        FindZeros screen = analyze(R.id.analyzeexpressions_btn_findzeros, FindZeros.class, "x^2-4", "x");
        awaitSweep(screen, R.id.findzeros_btn_plot);
        List<String> zeros = shown(screen, R.id.findzeros_lst_points);
        // x^2-4 is zero at x = -2 and x = 2.
        assertNear(zeros, -2, 2);
        // The first zero is reported with y exactly 0.0, not just near it.
        assertTrue(zeros.get(0).endsWith(", 0.0)"));

        // Plot adds exactly the listed zeros, in list order.
        click(screen, R.id.findzeros_btn_plot);
        assertEquals(zeros, plotted());
        pickWithAPartialNumber(screen, R.id.findzeros_edt_lowerx, R.id.findzeros_spn_expression, 1, R.id.findzeros_btn_plot);
    }

    @Test
    public void findIntersectionsOfTwoCurves() {
        FindIntersections screen = analyze(R.id.analyzeexpressions_btn_findintersections, FindIntersections.class, "x^2-4", "x");
        awaitSweep(screen, R.id.findintersections_btn_plot);
        List<String> crossings = shown(screen, R.id.findintersections_lst_points);
        // x^2-4 = x at x = (1 -+ sqrt(17)) / 2
        assertNear(crossings, (1 - Math.sqrt(17)) / 2, (1 + Math.sqrt(17)) / 2);

        // Plot adds exactly the listed crossings, in list order.
        click(screen, R.id.findintersections_btn_plot);
        assertEquals(crossings, plotted());
        // The spinner here picks the first of the two expressions being intersected.
        pickWithAPartialNumber(screen, R.id.findintersections_edt_lowerx, R.id.findintersections_spn_a, 1, R.id.findintersections_btn_plot);
    }

    @Test
    public void findMinimumAndMaximum() {
        FindMinimum lowest = analyze(R.id.analyzeexpressions_btn_findmin, FindMinimum.class, "x^2-4", "4-x^2");
        awaitSweep(lowest, R.id.findminimum_btn_plot);
        // The lowest point of x^2-4 over the default range is its vertex (0, -4), shown after the
        // lowest-point label.
        assertEquals(lowest.getString(R.string.lowest_point) + "(0.0, -4.0)", text(lowest, R.id.findminimum_txt_point));
        click(lowest, R.id.findminimum_btn_plot);
        assertEquals(List.of("(0.0, -4.0)"), plotted());
        pickWithAPartialNumber(lowest, R.id.findminimum_edt_lowerx, R.id.findminimum_spn_expression, 1, R.id.findminimum_btn_plot);

        // Finishes the minimum screen and returns to the same main screen, so the maximum is
        // reached through the menus again.
        lowest.finish();
        screens.back();
        MainActivity main = (MainActivity) screens.top();
        click(main, R.id.mainactivity_btn_analyzeexpression);
        click(screens.open(AnalyzeExpressions.class), R.id.analyzeexpressions_btn_findmax);
        FindMaximum highest = screens.open(FindMaximum.class);
        awaitSweep(highest, R.id.findmaximum_btn_plot);
        ((Spinner) highest.findViewById(R.id.findmaximum_spn_expression)).setSelection(1);
        awaitSweep(highest, R.id.findmaximum_btn_plot);
        assertEquals(highest.getString(R.string.highest_point) + "(0.0, 4.0)", text(highest, R.id.findmaximum_txt_point));
        click(highest, R.id.findmaximum_btn_plot);
        // Points plotted from both screens stay in AppData, the minimum first.
        assertEquals(List.of("(0.0, -4.0)", "(0.0, 4.0)"), plotted());
        // Position 0 goes back to x^2-4, this time with a half-typed lower bound.
        pickWithAPartialNumber(highest, R.id.findmaximum_edt_lowerx, R.id.findmaximum_spn_expression, 0, R.id.findmaximum_btn_plot);
    }

    @Test
    public void withNoExpressionsARangeEditStartsNoSweep() {
        // as when Android brings a screen back after it ended the app, whose expressions were in
        // memory only
        int[][] fields = {{R.id.createtable_edt_lowerx, R.id.createtable_btn_plot}, {R.id.findzeros_edt_lowerx, R.id.findzeros_btn_plot},
                {R.id.findminimum_edt_lowerx, R.id.findminimum_btn_plot}, {R.id.findmaximum_edt_lowerx, R.id.findmaximum_btn_plot}};
        // These four screens are paired index by index with the field and plot button rows of the
        // array above.
        List<Class<? extends Activity>> types = List.of(CreateTable.class, FindZeros.class, FindMinimum.class, FindMaximum.class);
        for (int i = 0; i < fields.length; i++) {
            // Each screen is built straight from Robolectric, not through the menus, while AppData
            // holds no expressions.
            Activity screen = Robolectric.buildActivity(types.get(i)).setup().get();
            type(screen, fields[i][0], "1");
            // An enabled plot button with its plot label shows that typing "1" left no sweep
            // running.
            awaitSweep(screen, fields[i][1]);
        }
    }
}
