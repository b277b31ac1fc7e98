/*
 * Represents one piece of a parsed formula: its text value, its kind, and the operator joining it
 * to the term before it, with a flag for whether that operator is written out. Expression builds
 * terms while parsing, checks them with validate, and during evaluation merges numerical
 * neighbours with combine, which stores each result back as decimal text.
 */
package us.valvalia.graphingcalc.math;

public class Term {
	/**
	 * Digits for numbers, letters for names and function names, empty for closing markers and bare
	 * groups.
	 */
	protected String value;

	/**
	 * Applied between the previous term and this one; OPERATION_NULL for a formula's first term
	 * and a call's first argument term.
	 */
	protected byte op;
	/**
	 * False for multiplications inferred from juxtaposition; read only by toString.
	 */
	protected boolean opVisible;

	protected byte valueType;

	public static final byte OPERATION_NULL = 0;
	public static final byte OPERATION_POWER = 1;
	public static final byte OPERATION_MULTIPLICATION = 2;
	public static final byte OPERATION_DIVISION = 3;
	public static final byte OPERATION_ADDITION = 4;
	public static final byte OPERATION_SUBTRACTION = 5;

	public static final byte TYPE_NULL = 0;
	public static final byte TYPE_NUMERICAL = 1;
	public static final byte TYPE_ALPHABETICAL = 2;
	public static final byte TYPE_FUNCTION = 3;
	public static final byte TYPE_TERMINATE = 4;

	public Term() {
		op = OPERATION_NULL;
		opVisible = true;
		valueType = TYPE_NULL;
		value = "";
	}

	/**
	 * Copies all four fields; the value is an immutable string, so changing the copy leaves the
	 * original alone.
	 */
	public Term(Term clone) {
		op = clone.op;
		opVisible = clone.opVisible;
		valueType = clone.valueType;
		value = clone.value;
	}

	public void setOp(byte _op) {
		op = _op;
	}

	public void setOpVisible(boolean _opVisible) {
		opVisible = _opVisible;
	}

	public void setType(byte _type) {
		valueType = _type;
	}

	public void setValue(String _value) {
		value = _value;
	}

	public byte getOp() {
		return op;
	}

	public boolean getOpVisible() {
		return opVisible;
	}

	public byte getType() {
		return valueType;
	}

	public String getValue() {
		return value;
	}

	public void appendValue(char c) {
		value += c;
	}

	/**
	 * Folds term into this one using term's operator and keeps the result as text, so 6 combined
	 * with /4 leaves 1.5. Returns false without change when the kinds differ or the operator is
	 * OPERATION_NULL; a value that is not a number makes parseDouble throw NumberFormatException.
	 */
	public boolean combine(Term term) {
		if (term.getType() != getType())
			return false;

		switch (term.getOp()) {
		case OPERATION_POWER:
			setValue(Double.toString(Math.pow(Double.parseDouble(getValue()), Double.parseDouble(term.getValue()))));
			break;
		case OPERATION_MULTIPLICATION:
			setValue(Double.toString(Double.parseDouble(getValue()) * Double.parseDouble(term.getValue())));
			break;
		case OPERATION_DIVISION:
			setValue(Double.toString(Double.parseDouble(getValue()) / Double.parseDouble(term.getValue())));
			break;
		case OPERATION_ADDITION:
			setValue(Double.toString(Double.parseDouble(getValue()) + Double.parseDouble(term.getValue())));
			break;
		case OPERATION_SUBTRACTION:
			setValue(Double.toString(Double.parseDouble(getValue()) - Double.parseDouble(term.getValue())));
			break;
		default:
			return false;
		}

		return true;
	}

	/**
	 * TYPE_NULL is never valid; numbers and names need a non-empty value, a function may be empty
	 * (a bare bracket group), and a closing marker must be empty.
	 */
	public boolean validate() {
		switch (valueType) {
		case TYPE_NULL:
			return false;
		case TYPE_NUMERICAL:
			if (value.isEmpty())
				return false;

			for (int i = 0; i < value.length(); i++) {
				char c = value.charAt(i);

				// Only digits and '.' are allowed, and a leading minus sign before at least one of
				// them, as parse makes for a '-' that follows another operator.
				if (!Character.isDigit(c) && c != '.' && !(c == '-' && i == 0 && value.length() > 1))
					return false;
			}
			return true;
		case TYPE_ALPHABETICAL:
			if (value.isEmpty())
				return false;

			for (int i = 0; i < value.length(); i++) {
				if (!Character.isLetter(value.charAt(i)))
					return false;
			}
			return true;
		case TYPE_FUNCTION:
			if (value.isEmpty())
				return true;

			for (int i = 0; i < value.length(); i++) {
				if (!Character.isLetter(value.charAt(i)))
					return false;
			}
			return true;
		case TYPE_TERMINATE:
			if (value.isEmpty())
				return true;

			return false;
		}
		return false;
	}

	/**
	 * Writes the visible operator, then the value, then "(" for a function or ")" for a closing
	 * marker, so a function term sin with a hidden multiplication prints as sin(.
	 */
	@Override
	public String toString() {
		String str = "";

		if (opVisible) {
			switch (op) {
			case OPERATION_POWER:
				str += "^";
				break;
			case OPERATION_MULTIPLICATION:
				str += "*";
				break;
			case OPERATION_DIVISION:
				str += "/";
				break;
			case OPERATION_ADDITION:
				str += "+";
				break;
			case OPERATION_SUBTRACTION:
				str += "-";
				break;
			}
		}

		str += value;

		switch (valueType) {
		case TYPE_FUNCTION:
			str += "(";
			break;
		case TYPE_TERMINATE:
			str += ")";
			break;
		}

		return str;
	}
}
