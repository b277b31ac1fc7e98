/*
 * Lets the user build one graph expression as text with on-screen keys or a hardware keyboard,
 * then stores it in the shared app data list. onCreate picks the ExpressionContainer to edit from
 * the ITEM_INDEX extra and fills the views from it. A negative index gives a fresh container, and
 * any other index gives the list entry at that index. Every button goes to onClick and every
 * mapped hardware key to onKeyUp. Both append text through keyPress or trim the last character.
 * The angle mode, and the color returned from ColorDialog through onActivityResult, are written to
 * the container at once, while the text is handed to it only when Enter is pressed.
 */
package us.valvalia.graphingcalc;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TabHost;

import us.valvalia.graphingcalc.math.Expression;
import us.valvalia.graphingcalc.math.ExpressionContainer;

/**
 * The activity is the click listener for all of its own buttons, so onClick tells them apart by
 * view id alone.
 */
public class ExpressionEditor extends Activity implements View.OnClickListener {
    
    // VARIABLES
    private AppData appData;
    
    /**
     * Tab host with a Basic and an Advanced tab, each showing one section of the key layout.
     */
    private TabHost tabHost;
    private TabHost.TabSpec tabSpecBasic;
    private TabHost.TabSpec tabSpecAdvanced;    
    
    /**
     * Text field holding the expression being built; each key edit replaces its whole text.
     */
    private EditExpression edtExpression;
    /**
     * Enter commits the text, Cancel leaves, and Color opens ColorDialog; the Color button's text
     * color shows the expression's current color.
     */
    private Button btnEnter;
    private Button btnCancel;
    private Button btnColor;
    
    /**
     * The container being edited, either new or taken from appData.expressions at itemIndex. It
     * receives color and mode changes at once, and the text on Enter.
     */
    private ExpressionContainer itemClass;
    
    // KEY BUTTONS
    private Button btnBackspace,
    btnKeyPlus, btnKeyMinus, btnKeyTimes, btnKeyDivide, btnKeyPower,
    btnKeyX, btnKeyDecimal, btnKeyOpen, btnKeyClose, btnKeyMode,
    btnKey1, btnKey2, btnKey3,
    btnKey4, btnKey5, btnKey6,
    btnKey7, btnKey8, btnKey9,
    btnKey0,
    btnKeySqrt, btnKeyCbrt, btnKeyAbs, btnKeySin, btnKeyCos,
    btnKeyTan, btnKeyAsin, btnKeyAcos,
    btnKeyAtan, btnKeyLn, btnKeyLog, btnKeyPi, btnKeyTau, btnKeyE;
    
    /**
     * Index into appData.expressions from the launching intent; any negative value means a new
     * expression, which Enter appends instead of replacing an entry.
     */
    private int itemIndex;
    
    // METHODS
    
    // Method to append literals
    private void keyPress(String literal) {
        // Always appends at the end of the current text, whatever the cursor position, by
        // rebuilding the whole string and setting it back. Example: text "sin(" plus literal "x"
        // gives "sin(x".
        String newExpression = edtExpression.getText().toString() + literal;
        edtExpression.setText(newExpression);
    }
    
    /**
     * Builds the screen in a fixed order: setContentView must run before any findViewById lookup,
     * and the container must be chosen before the views are filled from it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout._activity_expressioneditor);
        // Shared application data from the GraphingCalculator application object; its expressions
        // list is what Enter changes.
        appData = ((GraphingCalculator)getApplication()).getAppData();
        // Get itemIndex from intent
        itemIndex = this.getIntent().getExtras().getInt("ITEM_INDEX");
        // Bundle.getInt returns 0 when ITEM_INDEX is absent, which would select the first entry;
        // an index of 2 selects the third entry of the list.
        if (itemIndex < 0) {    // Create new expression class if index is invalid
            itemClass = new ExpressionContainer();
        } else {
            // Get expression class from appData if index is valid
            itemClass = appData.expressions.get(itemIndex);
        }
        
        tabHost = (TabHost) findViewById(R.id.expressioneditor_th_tabhost);
        // setup() is required before adding tabs to a TabHost obtained with findViewById; addTab
        // cannot work without it.
        tabHost.setup();
        
        // The tag strings only name the tabs inside the TabHost; setContent ties each tab to its
        // layout section of keys.
        tabSpecBasic = tabHost.newTabSpec("expressioneditor_tab_basic");
        tabSpecAdvanced = tabHost.newTabSpec("expressioneditor_tab_advanced");

        tabSpecBasic.setIndicator(getString(R.string.tab_basic));
        tabSpecAdvanced.setIndicator(getString(R.string.tab_advanced));
        tabSpecBasic.setContent(R.id.expressioneditor_tab_basic);
        tabSpecAdvanced.setContent(R.id.expressioneditor_tab_advanced);

        tabHost.addTab(tabSpecBasic);
        tabHost.addTab(tabSpecAdvanced);
        
        // Get pointers to different elements of the layout
        edtExpression = (EditExpression) findViewById(R.id.expressioneditor_edt_expression);
        btnEnter = (Button) findViewById(R.id.expressioneditor_btn_enter);
        btnCancel = (Button) findViewById(R.id.expressioneditor_btn_cancel);
        btnColor = (Button) findViewById(R.id.expressioneditor_btn_color);
        
        btnBackspace = (Button) findViewById(R.id.expressioneditor_btn_backspace);
        btnKeyPlus = (Button) findViewById(R.id.expressioneditor_btn_keyPlus);
        btnKeyMinus = (Button) findViewById(R.id.expressioneditor_btn_keyMinus);
        btnKeyTimes = (Button) findViewById(R.id.expressioneditor_btn_keyTimes);
        btnKeyDivide = (Button) findViewById(R.id.expressioneditor_btn_keyDivide);
        btnKeyPower = (Button) findViewById(R.id.expressioneditor_btn_keyPower);
        btnKeyX = (Button) findViewById(R.id.expressioneditor_btn_keyX);
        btnKeyDecimal = (Button) findViewById(R.id.expressioneditor_btn_keyDecimal);
        btnKeyOpen = (Button) findViewById(R.id.expressioneditor_btn_keyOpen);
        btnKeyClose = (Button) findViewById(R.id.expressioneditor_btn_keyClose);
        btnKeyMode = (Button) findViewById(R.id.expressioneditor_btn_keyMode);
        
        btnKey1 = (Button) findViewById(R.id.expressioneditor_btn_key1);
        btnKey2 = (Button) findViewById(R.id.expressioneditor_btn_key2);
        btnKey3 = (Button) findViewById(R.id.expressioneditor_btn_key3);
        btnKey4 = (Button) findViewById(R.id.expressioneditor_btn_key4);
        btnKey5 = (Button) findViewById(R.id.expressioneditor_btn_key5);
        btnKey6 = (Button) findViewById(R.id.expressioneditor_btn_key6);
        btnKey7 = (Button) findViewById(R.id.expressioneditor_btn_key7);
        btnKey8 = (Button) findViewById(R.id.expressioneditor_btn_key8);
        btnKey9 = (Button) findViewById(R.id.expressioneditor_btn_key9);
        btnKey0 = (Button) findViewById(R.id.expressioneditor_btn_key0);
        
        // ADVANCED KEYS
        btnKeySqrt = (Button) findViewById(R.id.expressioneditor_btn_keySqrt);
        btnKeyCbrt = (Button) findViewById(R.id.expressioneditor_btn_keyCbrt);
        btnKeyAbs = (Button) findViewById(R.id.expressioneditor_btn_keyAbs);
        btnKeySin = (Button) findViewById(R.id.expressioneditor_btn_keySin);
        btnKeyCos = (Button) findViewById(R.id.expressioneditor_btn_keyCos);
        btnKeyTan = (Button) findViewById(R.id.expressioneditor_btn_keyTan);
        btnKeyAsin = (Button) findViewById(R.id.expressioneditor_btn_keyAsin);
        btnKeyAcos = (Button) findViewById(R.id.expressioneditor_btn_keyAcos);
        btnKeyAtan = (Button) findViewById(R.id.expressioneditor_btn_keyAtan);
        btnKeyLn = (Button) findViewById(R.id.expressioneditor_btn_keyLn);
        btnKeyLog = (Button) findViewById(R.id.expressioneditor_btn_keyLog);
        btnKeyPi = (Button) findViewById(R.id.expressioneditor_btn_keyPi);
        btnKeyTau = (Button) findViewById(R.id.expressioneditor_btn_keyTau);
        btnKeyE = (Button) findViewById(R.id.expressioneditor_btn_keyE);
        
        // An existing expression opens showing its string form; Enter later passes the edited text
        // back through set.
        edtExpression.setText(itemClass.toString());
        // Every button registered here must have a case in onClick, or clicking it does nothing.
        btnEnter.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
        btnColor.setOnClickListener(this);
        
        // Shows the initial color; onResume repeats this after each return from ColorDialog.
        btnColor.setTextColor(itemClass.getColor());
        
        btnBackspace.setOnClickListener(this);
        btnKeyPlus.setOnClickListener(this);
        btnKeyMinus.setOnClickListener(this);
        btnKeyTimes.setOnClickListener(this);
        btnKeyDivide.setOnClickListener(this);
        btnKeyPower.setOnClickListener(this);
        btnKeyX.setOnClickListener(this);
        btnKeyDecimal.setOnClickListener(this);
        btnKeyOpen.setOnClickListener(this);
        btnKeyClose.setOnClickListener(this);
        // The mode key label is chosen from the mode stored in the container, not from the layout.
        btnKeyMode.setOnClickListener(this);
        // Radian mode shows RAD and degree mode shows DEG. Any other value leaves the button with
        // its layout text, and the mode key then does nothing.
        if (itemClass.getMode() == Expression.MODE_RADIAN) {
            btnKeyMode.setText("RAD");
        } else if (itemClass.getMode() == Expression.MODE_DEGREE) {
            btnKeyMode.setText("DEG");
        }
        
        btnKey1.setOnClickListener(this);
        btnKey2.setOnClickListener(this);
        btnKey3.setOnClickListener(this);
        btnKey4.setOnClickListener(this);
        btnKey5.setOnClickListener(this);
        btnKey6.setOnClickListener(this);
        btnKey7.setOnClickListener(this);
        btnKey8.setOnClickListener(this);
        btnKey9.setOnClickListener(this);
        btnKey0.setOnClickListener(this);
        btnKeySqrt.setOnClickListener(this);
        btnKeyCbrt.setOnClickListener(this);
        btnKeyAbs.setOnClickListener(this);
        btnKeySin.setOnClickListener(this);
        btnKeyCos.setOnClickListener(this);
        btnKeyTan.setOnClickListener(this);
        btnKeyAsin.setOnClickListener(this);
        btnKeyAcos.setOnClickListener(this);
        btnKeyAtan.setOnClickListener(this);
        btnKeyLn.setOnClickListener(this);
        btnKeyLog.setOnClickListener(this);
        btnKeyPi.setOnClickListener(this);
        btnKeyTau.setOnClickListener(this);
        btnKeyE.setOnClickListener(this);
    }
    
    /**
     * When returning from ColorDialog, onActivityResult runs before onResume, so this refresh
     * shows the color just chosen.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Change color of color button
        btnColor.setTextColor(itemClass.getColor());
    }
    
    // Override function to process result from ColorDialog
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Only result code 1 updates the color, and the request code is not checked. Any other
        // result code leaves the color unchanged.
        if (resultCode == 1) {
            itemClass.setColor(intent.getExtras().getInt("RESULT_COLOR"));
        }
    }
    
    /**
     * Dispatches on view id: Enter commits, Cancel leaves, Color opens the dialog, backspace
     * trims, and each other key appends its literal through keyPress.
     */
    @Override
    public void onClick(View v) {
        StringBuilder s;
        switch(v.getId()) {
        // The text is written into itemClass before it is stored, so the list entry holds the new
        // text before the activity finishes. With itemIndex -1 the container is appended at the
        // end of the list; with itemIndex 3 it replaces entry 3.
        case R.id.expressioneditor_btn_enter:
            // Set expression class with values from fields
            itemClass.set(edtExpression.getText().toString());
            // If given a negative index, it is a new expression
            if (itemIndex < 0) {
                // Add new expression to expression list
                appData.expressions.add(itemClass);
            } else {
                // Set appData's expression list at index with object
                appData.expressions.set(itemIndex, itemClass);
            }
            // Finish activity
            finish();
            break;
        // Cancel stores no text, but color or mode changes already made on itemClass are not
        // undone.
        case R.id.expressioneditor_btn_cancel:
            // Finish activity
            finish();
            break;
        // Opens ColorDialog with request code 1; its answer arrives later in onActivityResult.
        case R.id.expressioneditor_btn_color:
            Intent intent = new Intent(this, ColorDialog.class);
            startActivityForResult(intent, 1);
            break;
        // Removes one character, not a whole token: "sin(" becomes "sin". On empty text the else
        // branch sets the empty string back, so there is no out-of-range substring.
        case R.id.expressioneditor_btn_backspace:
            // Create a backspace working string
            s = new StringBuilder();
            // Copy the current expression into the working string
            s.append(edtExpression.getText().toString());
            if (s.length() > 0) {
                // Set text in edit text to substring of working string
                edtExpression.setText(s.substring(0,s.length()-1));
            } else {
                // Set text in edit text to substring of working string
                edtExpression.setText(s.substring(0));
            }
            break;
        case R.id.expressioneditor_btn_keyPlus:
            keyPress("+");
            break;
        case R.id.expressioneditor_btn_keyMinus:
            keyPress("-");
            break;
        case R.id.expressioneditor_btn_keyTimes:
            keyPress("*");
            break;
        case R.id.expressioneditor_btn_keyDivide:
            keyPress("/");
            break;
        case R.id.expressioneditor_btn_keyPower:
            keyPress("^");
            break;
        case R.id.expressioneditor_btn_keyX:
            keyPress("x");
            break;
        case R.id.expressioneditor_btn_keyDecimal:
            keyPress(".");
            break;
        case R.id.expressioneditor_btn_keyOpen:
            keyPress("(");
            break;
        case R.id.expressioneditor_btn_keyClose:
            keyPress(")");
            break;
        // Toggles between radians and degrees and keeps the button label in step. The change is made on
        // itemClass right away, not when Enter is pressed.
        case R.id.expressioneditor_btn_keyMode:
            if (itemClass.getMode() == Expression.MODE_RADIAN) {
                // Set mode to degrees
                itemClass.setMode(Expression.MODE_DEGREE);
                // Change text of button to DEG
                btnKeyMode.setText("DEG");
            } else if (itemClass.getMode() == Expression.MODE_DEGREE) {
                // Set mode to radians
                itemClass.setMode(Expression.MODE_RADIAN);
                // Change text of button to RAD
                btnKeyMode.setText("RAD");
            }
            break;
        case R.id.expressioneditor_btn_key1:
            keyPress("1");
            break;
        case R.id.expressioneditor_btn_key2:
            keyPress("2");
            break;
        case R.id.expressioneditor_btn_key3:
            keyPress("3");
            break;
        case R.id.expressioneditor_btn_key4:
            keyPress("4");
            break;
        case R.id.expressioneditor_btn_key5:
            keyPress("5");
            break;
        case R.id.expressioneditor_btn_key6:
            keyPress("6");
            break;
        case R.id.expressioneditor_btn_key7:
            keyPress("7");
            break;
        case R.id.expressioneditor_btn_key8:
            keyPress("8");
            break;
        case R.id.expressioneditor_btn_key9:
            keyPress("9");
            break;
        case R.id.expressioneditor_btn_key0:
            keyPress("0");
            break;
        // ADVANCED KEYS
        case R.id.expressioneditor_btn_keySqrt:
            // Function keys append the name with an opening bracket, so the user types the
            // argument and closes it with the ")" key. The constant keys below append bare names
            // "pi", "tau" and "e".
            keyPress("sqrt(");
            break;
        case R.id.expressioneditor_btn_keyCbrt:
            keyPress("cbrt(");
            break;
        case R.id.expressioneditor_btn_keyAbs:
            keyPress("abs(");
            break;
        case R.id.expressioneditor_btn_keySin:
            keyPress("sin(");
            break;
        case R.id.expressioneditor_btn_keyCos:
            keyPress("cos(");
            break;
        case R.id.expressioneditor_btn_keyTan:
            keyPress("tan(");
            break;
        case R.id.expressioneditor_btn_keyAsin:
            keyPress("asin(");
            break;
        case R.id.expressioneditor_btn_keyAcos:
            keyPress("acos(");
            break;
        case R.id.expressioneditor_btn_keyAtan:
            keyPress("atan(");
            break;
        case R.id.expressioneditor_btn_keyLn:
            keyPress("ln(");
            break;
        case R.id.expressioneditor_btn_keyLog:
            keyPress("log(");
            break;
        case R.id.expressioneditor_btn_keyPi:
            keyPress("pi");
            break;
        case R.id.expressioneditor_btn_keyTau:
            keyPress("tau");
            break;
        case R.id.expressioneditor_btn_keyE:
            keyPress("e");
            break;
        }
    }
    
    /**
     * Maps hardware key releases to the same text edits as the on-screen keys. Each mapped key
     * returns true so the event stops here, and any other key goes to the default handling. Acting
     * on release adds one entry per press.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Create a backspace working string
        StringBuilder s;
        // Handle keystrokes
        switch (keyCode) {
        // Letters are appended in lower case whether or not Shift is held, since Shift is not
        // checked for them.
        case KeyEvent.KEYCODE_A:
            keyPress("a");
            return true;
        case KeyEvent.KEYCODE_B:
            keyPress("b");
            return true;
        case KeyEvent.KEYCODE_C:
            keyPress("c");
            return true;
        case KeyEvent.KEYCODE_D:
            keyPress("d");
            return true;
        case KeyEvent.KEYCODE_E:
            keyPress("e");
            return true;
        case KeyEvent.KEYCODE_F:
            keyPress("f");
            return true;
        case KeyEvent.KEYCODE_G:
            keyPress("g");
            return true;
        case KeyEvent.KEYCODE_H:
            keyPress("h");
            return true;
        case KeyEvent.KEYCODE_I:
            keyPress("i");
            return true;
        case KeyEvent.KEYCODE_J:
            keyPress("j");
            return true;
        case KeyEvent.KEYCODE_K:
            keyPress("k");
            return true;
        case KeyEvent.KEYCODE_L:
            keyPress("l");
            return true;
        case KeyEvent.KEYCODE_M:
            keyPress("m");
            return true;
        case KeyEvent.KEYCODE_N:
            keyPress("n");
            return true;
        case KeyEvent.KEYCODE_O:
            keyPress("o");
            return true;
        case KeyEvent.KEYCODE_P:
            keyPress("p");
            return true;
        case KeyEvent.KEYCODE_Q:
            keyPress("q");
            return true;
        case KeyEvent.KEYCODE_R:
            keyPress("r");
            return true;
        case KeyEvent.KEYCODE_S:
            keyPress("s");
            return true;
        case KeyEvent.KEYCODE_T:
            keyPress("t");
            return true;
        case KeyEvent.KEYCODE_U:
            keyPress("u");
            return true;
        case KeyEvent.KEYCODE_V:
            keyPress("v");
            return true;
        case KeyEvent.KEYCODE_W:
            keyPress("w");
            return true;
        case KeyEvent.KEYCODE_X:
            keyPress("x");
            return true;
        case KeyEvent.KEYCODE_Y:
            keyPress("y");
            return true;
        case KeyEvent.KEYCODE_Z:
            keyPress("z");
            return true;
        // Shift changes only some digit keys, to the symbols above them on a US layout: Shift+0
        // gives ")", Shift+6 "^", Shift+8 "*" and Shift+9 "(". Shift with any other digit is
        // consumed and adds nothing, so Shift+1 adds no "!".
        case KeyEvent.KEYCODE_0:
            if (event.isShiftPressed()) keyPress(")");
            else keyPress("0");
            return true;
        case KeyEvent.KEYCODE_1:
            if (event.isShiftPressed()) return true;
            keyPress("1");
            return true;
        case KeyEvent.KEYCODE_2:
            if (event.isShiftPressed()) return true;
            keyPress("2");
            return true;
        case KeyEvent.KEYCODE_3:
            if (event.isShiftPressed()) return true;
            keyPress("3");
            return true;
        case KeyEvent.KEYCODE_4:
            if (event.isShiftPressed()) return true;
            keyPress("4");
            return true;
        case KeyEvent.KEYCODE_5:
            if (event.isShiftPressed()) return true;
            keyPress("5");
            return true;
        case KeyEvent.KEYCODE_6:
            if (event.isShiftPressed()) keyPress("^");
            else keyPress("6");
            return true;
        case KeyEvent.KEYCODE_7:
            if (event.isShiftPressed()) return true;
            keyPress("7");
            return true;
        case KeyEvent.KEYCODE_8:
            if (event.isShiftPressed()) keyPress("*");
            else keyPress("8");
            return true;
        case KeyEvent.KEYCODE_9:
            if (event.isShiftPressed()) keyPress("(");
            else keyPress("9");
            return true;
        // Shift with period, minus or slash is swallowed, so characters such as ">", "_" or "?"
        // never reach the text.
        case KeyEvent.KEYCODE_PERIOD:
            if (event.isShiftPressed()) return true;
            keyPress(".");
            return true;
        case KeyEvent.KEYCODE_MINUS:
            if (event.isShiftPressed()) return true;
            keyPress("-");
            return true;
        // Plain "=" is consumed and adds nothing; "+" comes only from Shift+equals or the numpad
        // key.
        case KeyEvent.KEYCODE_EQUALS:
            if (event.isShiftPressed()) keyPress("+");
            return true;
        case KeyEvent.KEYCODE_SLASH:
            if (event.isShiftPressed()) return true;
            keyPress("/");
            return true;
        // Numpad keys ignore Shift and map straight to digits, operators and the decimal point.
        case KeyEvent.KEYCODE_NUMPAD_0:
            keyPress("0");
            return true;
        case KeyEvent.KEYCODE_NUMPAD_1:
            keyPress("1");
            return true;
        case KeyEvent.KEYCODE_NUMPAD_2:
            keyPress("2");
            return true;
        case KeyEvent.KEYCODE_NUMPAD_3:
            keyPress("3");
            return true;
        case KeyEvent.KEYCODE_NUMPAD_4:
            keyPress("4");
            return true;
        case KeyEvent.KEYCODE_NUMPAD_5:
            keyPress("5");
            return true;
        case KeyEvent.KEYCODE_NUMPAD_6:
            keyPress("6");
            return true;
        case KeyEvent.KEYCODE_NUMPAD_7:
            keyPress("7");
            return true;
        case KeyEvent.KEYCODE_NUMPAD_8:
            keyPress("8");
            return true;
        case KeyEvent.KEYCODE_NUMPAD_9:
            keyPress("9");
            return true;
        case KeyEvent.KEYCODE_NUMPAD_ADD:
            keyPress("+");
            return true;
        case KeyEvent.KEYCODE_NUMPAD_SUBTRACT:
            keyPress("-");
            return true;
        case KeyEvent.KEYCODE_NUMPAD_MULTIPLY:
            keyPress("*");
            return true;
        case KeyEvent.KEYCODE_NUMPAD_DIVIDE:
            keyPress("/");
            return true;
        case KeyEvent.KEYCODE_NUMPAD_DOT:
            keyPress(".");
            return true;
        // Same trim as the on-screen backspace: one character comes off the end, and empty text
        // stays empty.
        case KeyEvent.KEYCODE_DEL:
            // Create a backspace working string
            s = new StringBuilder();
            // Copy the current expression into the working string
            s.append(edtExpression.getText().toString());
            if (s.length() > 0) {
                // Set text in edit text to substring of working string
                edtExpression.setText(s.substring(0,s.length()-1));
            } else {
                // Set text in edit text to substring of working string
                edtExpression.setText(s.substring(0));
            }
            return true;
        }
        // Unmapped keys, such as Back, get the platform's default handling.
        return super.onKeyUp(keyCode, event);
    }
}
