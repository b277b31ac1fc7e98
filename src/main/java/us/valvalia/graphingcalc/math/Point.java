package us.valvalia.graphingcalc.math;

/**
 * One plotted point: its coordinates and colour. A new point sits at the origin in the default
 * expression colour.
 */
public class Point {
	private double x = 0, y = 0;
	/**
	 * Opaque green in ARGB, the colour the tests expect for a new point or expression.
	 */
	private int color = 0xFF00FF00;

	public Point() {
	}

	public Point(double x, double y, int color) {
		this.x = x;
		this.y = y;
		this.color = color;
	}

	public double getX() {
		return x;
	}

	public void setX(double x) {
		this.x = x;
	}

	public double getY() {
		return y;
	}

	public void setY(double y) {
		this.y = y;
	}

	public int getColor() {
		return color;
	}

	public void setColor(int color) {
		this.color = color;
	}

	/**
	 * Rounds both coordinates to 3 decimal places, half up like Math.round; floor keeps NaN and
	 * infinite values as they are, where Math.round would turn NaN into 0.
	 */
	public void round() {
		// 10^3 keeps 3 places: 1.23456 becomes floor(1234.56 + 0.5) / 1000 = 1.235.
		double multiplier = Math.pow(10, 3);
		x = Math.floor(x * multiplier + 0.5) / multiplier;
		y = Math.floor(y * multiplier + 0.5) / multiplier;
	}

	@Override
	public String toString() {
		// Double.toString prints whole values with ".0", so (3, 5) reads "(3.0, 5.0)", the form
		// the tests compare.
		return "(" + Double.toString(x) + ", " + Double.toString(y) + ")";
	}
}
