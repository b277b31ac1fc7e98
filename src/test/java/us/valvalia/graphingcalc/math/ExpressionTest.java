/*
 * Checks expression parsing and evaluation through ExpressionContainer. Each case sets a text,
 * requires isReady, then evaluates it at one x and compares the result. The cases cover signed
 * numbers after operators, precedence, implied multiplication, functions and constants, angle
 * modes, and texts that fail to parse or give no value.
 */
package us.valvalia.graphingcalc.math;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ExpressionTest {

    private static ExpressionContainer container(String text) {
        ExpressionContainer container = new ExpressionContainer();
        container.set(text);
        return container;
    }

    /**
     * Fails the test, naming the text, when the text does not parse, so a NaN below means a parsed
     * expression with no value.
     */
    private static double at(String text, double x) {
        ExpressionContainer container = container(text);
        assertTrue(text + " is ready", container.isReady());
        return container.evaluate(x);
    }

    @Test
    public void negativeNumberAfterAnOperator() {
        // A minus right after an operator is read as a sign: 2*2 + (-1) = 3.
        assertEquals(3.0, at("2.0x+-1.0", 2), 0);
        assertEquals(0.5, at("x^-1", 2), 0);
        assertEquals(3.0, at("x--1", 2), 0);
        assertEquals(-2.0, at("x*-1", 2), 0);
        assertFalse(container("x+-").isReady());
        // A text that is not ready evaluates to NaN rather than throwing.
        assertTrue(Double.isNaN(container("x+-").evaluate(2)));
        // unchanged
        assertEquals(5.0, at("2x+1", 2), 0);
        assertEquals(-2.0, at("-x", 2), 0);
        assertEquals(9.0, at("3x^2-2x+1", 2), 0);
    }

    @Test
    public void orderOfOperatorsAndHiddenMultiplication() {
        assertEquals(14.0, at("2+3*x^2", 2), 0);
        // Division groups from the left, (8/2)/4 = 1, not 8/(2/4) = 16; subtraction likewise gives
        // (1-4)+2 = -1.
        assertEquals(1.0, at("8/2/4", 0), 0);
        assertEquals(-1.0, at("1-4+2", 0), 0);
        assertEquals(64.0, at("(2^3)^2", 0), 0);
        // A number before x or before a bracket multiplies it: 2*2 + 2 = 6.
        assertEquals(6.0, at("2x+x", 2), 0);
        assertEquals(6.0, at("2(x+1)", 2), 0);
        assertEquals(18.0, at("2(3(x+1))", 2), 0);
        assertEquals(2.0, at("((x))", 2), 0);
        assertEquals(5.0, at(" 2 x + 1", 2), 0);
    }

    @Test
    public void functionsConstantsAndModes() {
        assertEquals(3.0, at("sqrt(x)", 9), 0);
        assertEquals(2.0, at("cbrt(x)", 8), 0);
        assertEquals(5.0, at("abs(x-7)", 2), 0);
        assertEquals(2.0, at("log(x)+ln(1)", 100), 0);
        assertEquals(6.0, at("fac(x)", 3), 0);
        // At x = -4, abs gives 4, and 4 - 4 = 0, so the root is 0, not NaN.
        assertEquals(0.0, at("sqrt(abs(x)-4)", -4), 0);
        assertEquals(6.28318530, at("2pi", 0), 1e-8);
        assertEquals(at("tau", 0), at("2pi", 0), 1e-7);
        // e must equal 2.71828 exactly, with no tolerance.
        assertEquals(2.71828, at("e", 0), 0);

        ExpressionContainer sine = container("sin(x)");
        assertEquals(0.0, sine.evaluate(Math.PI), 1e-12);
        sine.setMode(Expression.MODE_DEGREE);
        assertEquals(0.5, sine.evaluate(30), 1e-12);
        // An unknown mode byte is ignored, and the degree mode set before stays.
        sine.setMode((byte) 7);
        assertEquals(Expression.MODE_DEGREE, sine.getMode());
        ExpressionContainer arc = container("atan(x)");
        arc.setMode(Expression.MODE_DEGREE);
        assertEquals(45.0, arc.evaluate(1), 1e-12);
        ExpressionContainer nested = container("abs(sin(x))");
        nested.setMode(Expression.MODE_DEGREE);
        assertEquals(1.0, nested.evaluate(90), 1e-12);
    }

    @Test
    public void errorsAndValuesOutsideTheDomain() {
        for (String bad : new String[] {"x)", "(x", "x$2", "foo(x)", "x+", "+"})
            assertFalse(bad, container(bad).isReady());
        assertTrue(Double.isNaN(container("foo(x)").evaluate(1)));
        // ready, but with no value
        assertTrue(Double.isNaN(at("sqrt(x)", -1)));
        // An unknown name such as y still parses, but it evaluates to NaN.
        assertTrue(Double.isNaN(at("y+1", 0)));
        // a set that fails after a good one leaves no value behind
        ExpressionContainer container = container("x");
        container.set("x)");
        assertTrue(Double.isNaN(container.evaluate(1)));
        assertEquals("x)", container.toString());
    }
}
