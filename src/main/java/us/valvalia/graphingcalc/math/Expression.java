/*
 * Parses an infix formula in x into a flat list of terms, checks it, and evaluates it for a given
 * x. parse first scans for allowed characters and balanced parentheses, then splits the text into
 * number, name, function-call and closing terms, each carrying the operator before it. evaluate
 * works on copies: it collapses each outermost call by evaluating its contents as a
 * sub-expression, substitutes x and named constants, then folds powers, then multiplication and
 * division, then addition and subtraction, each left to right. Trig functions follow the radian or
 * degree mode.
 */
package us.valvalia.graphingcalc.math;

import java.util.ArrayList;

public class Expression {
	/**
	 * Replaced by parse; evaluate only reads it, working on copies.
	 */
	private ArrayList<Term> terms = new ArrayList<Term>();

	/**
	 * Starts as 0, which is MODE_RADIAN.
	 */
	private byte mode;
	public static final byte MODE_RADIAN = 0;
	public static final byte MODE_DEGREE = 1;

	/**
	 * An empty name is a bare bracket group and passes the value through; an unknown name gives
	 * NaN, which validate uses to reject it. In degree mode inverse trig results come back in
	 * degrees, so asin(1) gives 90.
	 */
	private double runFunction(String function, double value) {
		if (function.isEmpty())
			return value;

		if (function.equalsIgnoreCase("abs"))
			return Math.abs(value);

		if (function.equalsIgnoreCase("sqrt"))
			return Math.sqrt(value);

		if (function.equalsIgnoreCase("cbrt"))
			return Math.cbrt(value);

		if (function.equalsIgnoreCase("sin")) {
			if (mode == MODE_RADIAN)
				return Math.sin(value);
			if (mode == MODE_DEGREE)
				return Math.sin(Math.toRadians(value));
		} else if (function.equalsIgnoreCase("cos")) {
			if (mode == MODE_RADIAN)
				return Math.cos(value);
			if (mode == MODE_DEGREE)
				return Math.cos(Math.toRadians(value));
		} else if (function.equalsIgnoreCase("tan")) {
			if (mode == MODE_RADIAN)
				return Math.tan(value);
			if (mode == MODE_DEGREE)
				return Math.tan(Math.toRadians(value));
		} else if (function.equalsIgnoreCase("asin")) {
			if (mode == MODE_RADIAN)
				return Math.asin(value);
			if (mode == MODE_DEGREE)
				return Math.toDegrees(Math.asin(value));
		} else if (function.equalsIgnoreCase("acos")) {
			if (mode == MODE_RADIAN)
				return Math.acos(value);
			if (mode == MODE_DEGREE)
				return Math.toDegrees(Math.acos(value));
		} else if (function.equalsIgnoreCase("atan")) {
			if (mode == MODE_RADIAN)
				return Math.atan(value);
			if (mode == MODE_DEGREE)
				return Math.toDegrees(Math.atan(value));
		} else if (function.equalsIgnoreCase("ln")) {
			return Math.log(value);
		} else if (function.equalsIgnoreCase("log")) {
			return Math.log10(value);
		} else if (function.equalsIgnoreCase("fac")) {
			// Rounds up and drops the sign before the product, so fac(3.2) gives 4*3*2*1 = 24 and
			// fac(-3) gives 3*2*1 = 6.
			double result = Math.abs(Math.ceil(value));

			for (int i = ((int) result) - 1; i > 0; i--)
				result *= i;

			return result;
		}

		return Double.NaN;
	}

	/**
	 * Names other than pi, tau and e give NaN, which makes evaluate return NaN for the whole
	 * formula.
	 */
	private double getConstant(String string) {
		if (string.equalsIgnoreCase("pi")) {
			return 3.14159265;
		} else if (string.equalsIgnoreCase("tau")) {
			return 6.2831853;
		} else if (string.equalsIgnoreCase("e")) {
			return 2.71828;
		}
		return Double.NaN;
	}

	public void setMode(byte _mode) {
		// Values above MODE_DEGREE are ignored, leaving the mode unchanged.
		if (_mode > MODE_DEGREE)
			return;

		mode = _mode;
	}

	public byte getMode() {
		return mode;
	}

	public void parse(String input) throws ExpressionException {
		int level = 0;

		// This pass only checks characters and parenthesis depth and throws before terms is
		// cleared, so a rejected string leaves the previous term list in place.
		for (int i = 0; i < input.length(); i++) {
			char c = input.charAt(i);

			if (Character.isDigit(c) || c == '.' || Character.isLetter(c)) {
				continue;
			}

			switch (c) {
			case '(':
				level++;
				break;
			case ')':
				level--;
				if (level < 0)
					throw new ExpressionException(3, "Parentheses used improperly.");
				break;
			case '+':
			case '-':
			case '/':
			case '*':
			case '^':
			case ' ':
				break;
			default:
				throw new ExpressionException(ExpressionException.INVALID_CHARACTERS, "Invalid characters were detected in the input string.");
			}
		}

		if (level != 0)
			throw new ExpressionException(3, "Parentheses used improperly.");

		// segment is the term being built; it is added to terms when a character starts a
		// different kind of term.
		Term segment = new Term();
		terms.clear();

		for (int i = 0; i < input.length(); i++) {
			char c = input.charAt(i);
			if (c == ' ')
				continue;

			// A digit after letters starts a new number joined by a hidden multiplication, so x2
			// reads as x*2; letters after digits do the same, so 2x reads as 2*x.
			if (Character.isDigit(c) || c == '.') {
				if (segment.getType() == Term.TYPE_NULL) {
					segment.setType(Term.TYPE_NUMERICAL);
				} else if (segment.getType() == Term.TYPE_ALPHABETICAL) {
					terms.add(segment);
					segment = new Term();
					segment.setType(Term.TYPE_NUMERICAL);
					segment.setOp(Term.OPERATION_MULTIPLICATION);
					segment.setOpVisible(false);
				}

				segment.appendValue(c);
			} else if (Character.isLetter(c)) {
				if (segment.getType() == Term.TYPE_NULL) {
					segment.setType(Term.TYPE_ALPHABETICAL);
				} else if (segment.getType() == Term.TYPE_NUMERICAL) {
					terms.add(segment);
					segment = new Term();
					segment.setType(Term.TYPE_ALPHABETICAL);
					segment.setOp(Term.OPERATION_MULTIPLICATION);
					segment.setOpVisible(false);
				}

				segment.appendValue(c);
			} else if (c == '(') {
				// The pending letters become a function name, or an empty-named group is made when
				// nothing is pending; after a number, the number is kept and a hidden
				// multiplication joins an empty group, so 2(x) reads as 2*(x).
				if (segment.getType() == Term.TYPE_NULL) {
					segment.setType(Term.TYPE_FUNCTION);
					terms.add(segment);

					segment = new Term();
				} else if (segment.getType() == Term.TYPE_ALPHABETICAL) {
					segment.setType(Term.TYPE_FUNCTION);
					terms.add(segment);

					segment = new Term();
				} else {
					terms.add(segment);

					segment = new Term();
					segment.setType(Term.TYPE_FUNCTION);
					segment.setOp(Term.OPERATION_MULTIPLICATION);
					segment.setOpVisible(false);
					terms.add(segment);

					segment = new Term();
				}

			} else if (c == ')') {
				// Flushes any pending term, then adds a closing marker that evaluate counts to
				// find where a call ends.
				if (segment.getType() != Term.TYPE_NULL) {
					terms.add(segment);
					segment = new Term();
				}

				segment.setType(Term.TYPE_TERMINATE);
				terms.add(segment);
				segment = new Term();
			} else if (c == '^') {
				// A pending value or operator is flushed first, so each binary operator starts the
				// term that follows it: in 2^3 the 3 carries OPERATION_POWER.
				if (segment.getType() != Term.TYPE_NULL || segment.getOp() != Term.OPERATION_NULL) {
					terms.add(segment);
					segment = new Term();
				}

				segment.setOp(Term.OPERATION_POWER);
				segment.setOpVisible(true);
			} else if (c == '*') {
				if (segment.getType() != Term.TYPE_NULL || segment.getOp() != Term.OPERATION_NULL) {
					terms.add(segment);
					segment = new Term();
				}

				segment.setOp(Term.OPERATION_MULTIPLICATION);
				segment.setOpVisible(true);
			} else if (c == '/') {
				if (segment.getType() != Term.TYPE_NULL || segment.getOp() != Term.OPERATION_NULL) {
					terms.add(segment);
					segment = new Term();
				}

				segment.setOp(Term.OPERATION_DIVISION);
				segment.setOpVisible(true);
			} else if (c == '+') {
				if (segment.getType() != Term.TYPE_NULL || segment.getOp() != Term.OPERATION_NULL) {
					terms.add(segment);
					segment = new Term();
				}

				segment.setOp(Term.OPERATION_ADDITION);
				segment.setOpVisible(true);
			} else if (c == '-') {
				// An operator-only segment is kept, so the branch below can make the '-' its sign.
				if (segment.getType() != Term.TYPE_NULL) {
					terms.add(segment);
					segment = new Term();
				}

				// With no operator yet, '-' is subtraction; after another operator, as in 2*-3, it
				// becomes a number's leading sign, giving a term *-3.
				if (segment.getOp() == Term.OPERATION_NULL) {
					segment.setOp(Term.OPERATION_SUBTRACTION);
					segment.setOpVisible(true);
				} else {
					segment.setType(Term.TYPE_NUMERICAL);
					segment.appendValue('-');
				}
			}
		}

		// Flushes the last term, including a trailing operator with no value, which validate then
		// rejects.
		if (segment.getType() != Term.TYPE_NULL || segment.getOp() != Term.OPERATION_NULL)
			terms.add(segment);
	}

	/**
	 * Needs parse first. Every term must pass Term.validate, and any term other than the first or
	 * a closing marker must carry an operator unless it directly follows a function term, as the
	 * first term of an argument list does.
	 */
	public void validate() throws ExpressionException {
		for (int i = 0; i < terms.size(); i++) {
			Term term = terms.get(i);

			if (!term.validate()) {
				throw new ExpressionException(ExpressionException.INVALID_CHARACTERS, "Invalid values detected in parsed expression. (" + Integer.toString(i) + ")");
			} else if (term.getType() == Term.TYPE_NULL) {
				throw new ExpressionException(ExpressionException.INVALID_CHARACTERS, "Null values detected in parsed expression. (" + Integer.toString(i) + ")");
			}

			if (term.getOp() == Term.OPERATION_NULL && i > 0 && term.getType() != Term.TYPE_TERMINATE) {
				if (terms.get(i - 1).getType() != Term.TYPE_FUNCTION) {
					throw new ExpressionException(ExpressionException.INVALID_CHARACTERS, "Null operation detected in parsed expression. (" + Integer.toString(i) + ")");
				}
			}
			if (term.getType() == Term.TYPE_FUNCTION) {
				// probe the function with a sample argument to see whether it is known
				if (Double.isNaN(runFunction(term.getValue(), 1))) {
					throw new ExpressionException(ExpressionException.UNSUPPORTED_FUNCTION, "Function " + term.getValue() + " is not supported.");
				}
			}
		}
	}

	/**
	 * Copies the terms because the steps below overwrite and remove them, and the same parsed list
	 * is evaluated for every x.
	 */
	public double evaluate(double x) {
		ArrayList<Term> workingTerms = new ArrayList<Term>();
		for (int i = 0; i < terms.size(); i++) {
			workingTerms.add(new Term(terms.get(i)));
		}

		Expression subExpression = null;
		int level = 0;
		int functionIndex = 0;

		// collapse each outermost function call into a single numerical term
		for (int i = 0; i < workingTerms.size(); i++) {
			Term term = workingTerms.get(i);

			// level counts open calls; when a closing marker brings it back to 0, the gathered
			// contents are evaluated, passed through the function, and written into the function
			// term as a number, then the contents and marker are removed and i returns to that
			// term so scanning resumes after it. For sin(x)+1 the list [sin(, x, ), +1] becomes
			// [value, +1].
			if (term.getType() == Term.TYPE_TERMINATE) {
				level--;
				if (level == 0) {
					double value = runFunction(workingTerms.get(functionIndex).getValue(), subExpression.evaluate(x));

					workingTerms.get(functionIndex).setType(Term.TYPE_NUMERICAL);
					workingTerms.get(functionIndex).setValue(Double.toString(value));
					workingTerms.subList(functionIndex + 1, i + 1).clear();

					subExpression = null;
					i = functionIndex;
				}
			}

			// Terms inside an open call, including nested calls and their closing markers, go to
			// the sub-expression, which resolves them recursively.
			if (level > 0)
				subExpression.terms.add(workingTerms.get(i));

			if (term.getType() == Term.TYPE_FUNCTION) {
				if (level == 0) {
					functionIndex = i;
					subExpression = new Expression();
					// nested calls, such as sin in abs(sin(x)), run in this expression's mode
					subExpression.setMode(mode);
				}
				level++;
			}
		}

		// x becomes the argument value and other names become constants; an unknown name makes the
		// whole result NaN.
		for (int i = 0; i < workingTerms.size(); i++) {
			if (workingTerms.get(i).getType() == Term.TYPE_ALPHABETICAL) {
				if (workingTerms.get(i).getValue().equalsIgnoreCase("x")) {
					workingTerms.get(i).setType(Term.TYPE_NUMERICAL);
					workingTerms.get(i).setValue(Double.toString(x));
				} else {
					double value = getConstant(workingTerms.get(i).getValue());
					if (Double.isNaN(value))
						return Double.NaN;

					workingTerms.get(i).setType(Term.TYPE_NUMERICAL);
					workingTerms.get(i).setValue(Double.toString(value));
				}
			}
		}

		// Powers fold left to right into the term before them, so 2^3^2 gives (2^3)^2 = 64;
		// combine returns false, and the result is NaN, when the two terms' kinds differ.
		for (int i = 1; i < workingTerms.size(); i++) {
			Term term = workingTerms.get(i);

			if (term.getOp() == Term.OPERATION_POWER) {
				if (workingTerms.get(i - 1).combine(term)) {
					workingTerms.remove(i);
					i--;
				} else {
					return Double.NaN;
				}
			}
		}

		// Multiplication and division fold the same way afterwards, so 2+3*4 leaves [2, +12].
		for (int i = 1; i < workingTerms.size(); i++) {
			Term term = workingTerms.get(i);

			if (term.getOp() == Term.OPERATION_MULTIPLICATION || term.getOp() == Term.OPERATION_DIVISION) {
				if (workingTerms.get(i - 1).combine(term)) {
					workingTerms.remove(i);
					i--;
				} else {
					return Double.NaN;
				}
			}
		}

		// Starts at 0, so a leading subtraction such as -3+x reads as 0 - 3 + x.
		double finalAnswer = 0;

		for (int i = 0; i < workingTerms.size(); i++) {
			Term term = workingTerms.get(i);

			// A term with no operator replaces the running total rather than adding to it, so it
			// is expected only as the first term.
			if (term.getOp() == Term.OPERATION_NULL) {
				finalAnswer = Double.parseDouble(term.getValue());
			} else if (term.getOp() == Term.OPERATION_ADDITION) {
				finalAnswer += Double.parseDouble(term.getValue());
			} else if (term.getOp() == Term.OPERATION_SUBTRACTION) {
				finalAnswer -= Double.parseDouble(term.getValue());
			} else {
				return Double.NaN;
			}
		}

		return finalAnswer;
	}

	/**
	 * Rebuilds text from the terms, leaving out hidden multiplications and spaces: 2x prints as
	 * 2x, not 2*x.
	 */
	@Override
	public String toString() {
		String str = "";

		for (int i = 0; i < terms.size(); i++) {
			str = str.concat(terms.get(i).toString());
		}

		return str;
	}

}
