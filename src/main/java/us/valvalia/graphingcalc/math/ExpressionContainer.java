/*
 * Pairs a formula's source text with its parsed Expression and a drawing colour that defaults to
 * opaque green. set stores the text and reparses at once; any parse or validation failure is
 * recorded in a flag, and evaluate then returns NaN without calling the expression.
 */
package us.valvalia.graphingcalc.math;

public class ExpressionContainer {
	private int color = 0xFF00FF00;
	private String string = "";
	private Expression expression = new Expression();
	private boolean errors;

	public void parse() {
		// Cleared first, so a successful parse undoes an earlier failure.
		errors = false;
		try {
			expression.parse(string);
			expression.validate();
		} catch (ExpressionException e) {
			errors = true;
			e.printStackTrace();
		}
	}

	public boolean isReady() {
		return !errors;
	}

	public double evaluate(double x) {
		return isReady() ? expression.evaluate(x) : Double.NaN;
	}

	public void set(String string) {
		this.string = string;
		parse();
	}

	public byte getMode() {
		return expression.getMode();
	}

	public void setMode(byte _mode) {
		expression.setMode(_mode);
	}

	public void setColor(int _color) {
		color = _color;
	}

	public int getColor() {
		return color;
	}

	@Override
	public String toString() {
		return string;
	}
}
