/*
 * Carries a numeric error kind and a message for parse and validation failures; toString prefixes
 * the message with the kind's name, or with only ": " for kinds without one, such as the default
 * 0.
 */
package us.valvalia.graphingcalc.math;

public class ExpressionException extends Throwable {
	private String message;
	private int type;

	public static final int INVALID_CHARACTERS = 1;
	public static final int UNSUPPORTED_FUNCTION = 2;

	public ExpressionException() {
		type = 0;
		message = "";
	}

	public ExpressionException(int _type, String _message) {
		type = _type;
		message = _message;
	}

	@Override
	public String toString() {
		String str = "";
		switch (type) {
		case INVALID_CHARACTERS:
			str += "INVALID_CHARACTERS";
			break;
		case UNSUPPORTED_FUNCTION:
			str += "UNSUPPORTED_FUNCTION";
			break;
		default:
			break;
		}

		str += ": ";
		str += message;

		return str;
	}
}
