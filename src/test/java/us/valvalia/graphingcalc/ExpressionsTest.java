/*
 * Robolectric tests for the expressions tab: typing a new expression with both keypads and a
 * hardware keyboard, editing one by a tap, the long-press menu and the expression counts the
 * analyze menu needs. Each test seeds appData().expressions when it needs to, launches the main
 * screen on tab 1 and drives ExpressionEditor, ExpressionDialog or ColorDialog. It returns with
 * screens.back() and checks both the stored ExpressionContainer objects and the rows of the main
 * list. Most tests end by waiting on the main screen's updater.
 */
package us.valvalia.graphingcalc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static us.valvalia.graphingcalc.MainActivityTest.expression;
import static us.valvalia.graphingcalc.MainActivityTest.holds;
import static us.valvalia.graphingcalc.MainActivityTest.tile;
import static us.valvalia.graphingcalc.Screens.appData;
import static us.valvalia.graphingcalc.Screens.awaitUpdater;
import static us.valvalia.graphingcalc.Screens.click;
import static us.valvalia.graphingcalc.Screens.row;
import static us.valvalia.graphingcalc.Screens.tab;
import static us.valvalia.graphingcalc.Screens.tapRow;
import static us.valvalia.graphingcalc.Screens.text;

import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import us.valvalia.graphingcalc.analysis.expressions.PlotPoint;
import us.valvalia.graphingcalc.math.ExpressionContainer;

@RunWith(RobolectricTestRunner.class)
public class ExpressionsTest {

    private final Screens screens = new Screens();

    /** A key pressed and let go on a hardware keyboard. */
    private static void key(ExpressionEditor editor, int code, int meta) {
        // A down event then an up event with the same key code and meta state; with shift on,
        // KEYCODE_9 types "(".
        editor.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, code, 0, meta));
        editor.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_UP, code, 0, meta));
    }

    private static String field(ExpressionEditor editor) {
        // The current text of the editor's expression field.
        return text(editor, R.id.expressioneditor_edt_expression);
    }

    private MainActivity launchOnExpressions() {
        MainActivity main = screens.launch();
        // Tab 1 of the main tab host holds the expressions list.
        tab(main, R.id.mainactivity_th_tabhost, 1);
        return main;
    }

    private ExpressionDialog longPress(MainActivity main, int index) {
        // The long press must be handled, which performLongClick reports as true, before the
        // dialog it opens is looked up.
        assertTrue(row(main, R.id.mainactivity_lst_expressions, index).performLongClick());
        return screens.open(ExpressionDialog.class);
    }

    @Test
    public void newExpressionFromBothKeypadsAndTheKeyboard() {
        MainActivity main = launchOnExpressions();
        click(main, R.id.mainactivity_btn_newexpression);
        ExpressionEditor editor = screens.open(ExpressionEditor.class);
        // A new expression starts with an empty field.
        assertEquals("", field(editor));

        // The sin key lives on the keypad's second tab; the later keys are on the first.
        tab(editor, R.id.expressioneditor_th_tabhost, 1);
        click(editor, R.id.expressioneditor_btn_keySin);
        tab(editor, R.id.expressioneditor_th_tabhost, 0);
        click(editor, R.id.expressioneditor_btn_keyX);
        click(editor, R.id.expressioneditor_btn_keyClose);
        click(editor, R.id.expressioneditor_btn_keyPlus);
        click(editor, R.id.expressioneditor_btn_key2);
        // The sin key types "sin(", so four more keys give "sin(x)+2".
        assertEquals("sin(x)+2", field(editor));
        // Backspace removes the "2", leaving "sin(x)+".
        click(editor, R.id.expressioneditor_btn_backspace);
        // the field takes no focus, so a key is typed once, by the editor, and not by the field too
        editor.findViewById(R.id.expressioneditor_edt_expression).requestFocus();
        key(editor, KeyEvent.KEYCODE_X, 0);
        key(editor, KeyEvent.KEYCODE_9, KeyEvent.META_SHIFT_ON);
        // Key X adds "x" and shift+9 adds "(", each only once.
        assertEquals("sin(x)+x(", field(editor));
        // DEL removes the one "(" just typed.
        key(editor, KeyEvent.KEYCODE_DEL, 0);
        assertEquals("sin(x)+x", field(editor));
        // The mode key switches the angle mode and now reads DEG.
        click(editor, R.id.expressioneditor_btn_keyMode);
        assertEquals("DEG", text(editor, R.id.expressioneditor_btn_keyMode));
        click(editor, R.id.expressioneditor_btn_enter);
        screens.back();

        ExpressionContainer added = appData().expressions.get(0);
        assertEquals("sin(x)+x", added.toString());
        // In degree mode sin(90) is 1, so the stored expression gives 1 + 90 = 91 at x = 90, which
        // shows that the mode is kept with the expression.
        assertEquals(91.0, added.evaluate(90), 0);
        assertEquals("sin(x)+x", text(row(main, R.id.mainactivity_lst_expressions, 0), R.id.listitem_string));
        // The error icon is hidden for an expression that parsed.
        assertEquals(View.INVISIBLE, row(main, R.id.mainactivity_lst_expressions, 0).findViewById(R.id.listitem_error).getVisibility());
        awaitUpdater(main);
        // sin(0.5 degrees) + 0.5 is about 0.509, so the curve crosses the tile at (0.5, 0.5) and
        // some pixel there must have the expression's colour.
        assertTrue(holds(tile(0.5, 0.5), added.getColor()));

        // Cancel adds nothing
        click(main, R.id.mainactivity_btn_newexpression);
        editor = screens.open(ExpressionEditor.class);
        click(editor, R.id.expressioneditor_btn_key1);
        click(editor, R.id.expressioneditor_btn_cancel);
        screens.back();
        // Only the first expression is still stored.
        assertEquals(1, appData().expressions.size());

        // an invalid expression is kept, with the error icon
        click(main, R.id.mainactivity_btn_newexpression);
        editor = screens.open(ExpressionEditor.class);
        // A lone "(" cannot be parsed, yet Enter still stores it.
        click(editor, R.id.expressioneditor_btn_keyOpen);
        click(editor, R.id.expressioneditor_btn_enter);
        screens.back();
        // The stored entry reports that it is not ready, and its row shows the error icon.
        assertFalse(appData().expressions.get(1).isReady());
        assertEquals(View.VISIBLE, row(main, R.id.mainactivity_lst_expressions, 1).findViewById(R.id.listitem_error).getVisibility());
        awaitUpdater(main);
    }

    @Test
    public void tapEditsAnExpression() {
        ExpressionContainer first = expression("x");
        appData().expressions.add(first);
        MainActivity main = launchOnExpressions();

        // A tap on the row opens the editor filled with that expression's text.
        tapRow(main, R.id.mainactivity_lst_expressions, 0);
        ExpressionEditor editor = screens.open(ExpressionEditor.class);
        assertEquals("x", field(editor));
        click(editor, R.id.expressioneditor_btn_keyPlus);
        click(editor, R.id.expressioneditor_btn_key1);
        click(editor, R.id.expressioneditor_btn_enter);
        screens.back();

        assertEquals(1, appData().expressions.size());
        // The edit changes the same ExpressionContainer in place, so x+1 gives 3 at x = 2.
        assertSame(first, appData().expressions.get(0));
        assertEquals(3.0, first.evaluate(2), 0);
        assertEquals("x+1", text(row(main, R.id.mainactivity_lst_expressions, 0), R.id.listitem_string));
        awaitUpdater(main);
    }

    @Test
    public void longPressMenuColoursDeletesAndEdits() {
        appData().expressions.add(expression("x"));
        appData().expressions.add(expression("x^2"));
        MainActivity main = launchOnExpressions();

        // The dialog's title is the text of the expression that was long-pressed.
        ExpressionDialog dialog = longPress(main, 0);
        assertEquals("x", dialog.getTitle().toString());
        click(dialog, R.id.expressiondialog_btn_color);
        ColorDialog colors = screens.open(ColorDialog.class);
        click(colors, R.id.colordialog_btn_red);
        screens.back();
        // Two backs close the colour dialog and then the expression dialog.
        screens.back();
        assertEquals(0xFFFF0000, appData().expressions.get(0).getColor());
        // The row's colour swatch shows the new red as well as the stored value.
        assertEquals(0xFFFF0000, ((ColorDrawable) row(main, R.id.mainactivity_lst_expressions, 0).findViewById(R.id.listitem_color).getBackground()).getColor());

        dialog = longPress(main, 0);
        // Delete removes the first expression, so x^2 moves up to index 0.
        click(dialog, R.id.expressiondialog_btn_delete);
        screens.back();
        assertEquals(1, appData().expressions.size());
        assertEquals("x^2", appData().expressions.get(0).toString());

        dialog = longPress(main, 0);
        // Edit in the dialog opens the editor with the expression's text already in it.
        click(dialog, R.id.expressiondialog_btn_edit);
        ExpressionEditor editor = screens.open(ExpressionEditor.class);
        assertEquals("x^2", field(editor));
        click(editor, R.id.expressioneditor_btn_cancel);
        // Cancel returns straight to the main screen, with the dialog no longer above it.
        assertSame(main, screens.back());
        awaitUpdater(main);
    }

    @Test
    public void analyzeNeedsEnoughExpressions() {
        appData().expressions.add(expression("x"));
        MainActivity main = launchOnExpressions();
        click(main, R.id.mainactivity_btn_analyzeexpression);
        AnalyzeExpressions analyze = screens.open(AnalyzeExpressions.class);

        // Intersections need two expressions; with one, a toast is shown and the menu stays open.
        click(analyze, R.id.analyzeexpressions_btn_findintersections);
        assertEquals(analyze.getString(R.string.need_two_expression), ShadowToast.getTextOfLatestToast());
        assertFalse(analyze.isFinishing());

        // With the list empty, each of the one-expression analyses must refuse.
        appData().expressions.clear();
        for (int id : new int[] {R.id.analyzeexpressions_btn_plotpoint, R.id.analyzeexpressions_btn_createtable,
                R.id.analyzeexpressions_btn_findzeros, R.id.analyzeexpressions_btn_findmin, R.id.analyzeexpressions_btn_findmax}) {
            // Resets the toasts so that each check reads the toast from this click and not an
            // earlier one.
            ShadowToast.reset();
            click(analyze, id);
            assertEquals(analyze.getString(R.string.need_one_expression), ShadowToast.getTextOfLatestToast());
        }
        assertFalse(analyze.isFinishing());

        // With one expression back, Plot Point opens its screen.
        appData().expressions.add(expression("x"));
        click(analyze, R.id.analyzeexpressions_btn_plotpoint);
        screens.open(PlotPoint.class);
        awaitUpdater(main);
    }
}
