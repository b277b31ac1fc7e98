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

    private static double at(String text, double x) {
        ExpressionContainer container = container(text);
        assertTrue(text + " is ready", container.isReady());
        return container.evaluate(x);
    }

    @Test
    public void negativeNumberAfterAnOperator() {
        assertEquals(3.0, at("2.0x+-1.0", 2), 0);
        assertEquals(0.5, at("x^-1", 2), 0);
        assertEquals(3.0, at("x--1", 2), 0);
        assertEquals(-2.0, at("x*-1", 2), 0);
        assertFalse(container("x+-").isReady());
        assertTrue(Double.isNaN(container("x+-").evaluate(2)));
        // unchanged
        assertEquals(5.0, at("2x+1", 2), 0);
        assertEquals(-2.0, at("-x", 2), 0);
        assertEquals(9.0, at("3x^2-2x+1", 2), 0);
    }
}
