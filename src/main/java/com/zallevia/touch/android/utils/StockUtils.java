package com.zallevia.touch.android.utils;

import android.text.InputType;
import android.widget.EditText;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

public final class StockUtils {

	private static char DECIMAL_FORMAT_SEPARATOR = '.';

	/**
	 * Whether this text parses as a number, e.g. a quantity typed as a lone "." does not.
	 */
	public static boolean isNumber(String text) {
		try {
			Double.parseDouble(text);
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	/**
	 * A null quantity gives "0" whatever the decimal count. The decimal separator is forced to
	 * '.'; e.g. 3.5 with 2 decimals gives "3.50", and with 0 decimals gives "4".
	 */
	public static final String getQuantity(final Double qty, final int decimal) {
		String s = "0";
		if (qty != null) {
			DecimalFormat db = (DecimalFormat)DecimalFormat.getInstance();
			db.setMaximumFractionDigits(decimal);
			db.setMinimumFractionDigits(decimal);
			DecimalFormatSymbols symbol= new DecimalFormatSymbols();
			symbol.setDecimalSeparator(DECIMAL_FORMAT_SEPARATOR);
			db.setDecimalFormatSymbols(symbol);
			s = db.format(qty);
		}
		return s;
	}

	/* ****** UI part ******* */

	public static final void setTextMandatory(final TextView textView) {
		final CharSequence label = textView.getText();
		// The '*' is prefixed only once, and an empty label is left unchanged, so repeated calls
		// are harmless.
		if (label.length() > 0 && label.charAt(0) != '*') {
            textView.setText("*" + label);
		}
	}

	/**
	 * Permet de définir si l'EditText sera une saisie [+[int][decimal]] ou [-[int][decimal]]
	 * @param editText
	 * @param decimal Nombre de décimal à afficher
	 * @param positiveAndNegative Si true alors les nombres négatifs sont acceptés [-[int][decimal]],
	 *                            sinon seul les nombres positifs [+[int][decimal]] le seront
	 */
	public static final void setNumberType(final EditText editText, final int decimal, final boolean positiveAndNegative) {
		// The decimal flag is added only when decimal > 0; the sign flag only when negatives are
		// allowed.
		int it = InputType.TYPE_CLASS_NUMBER;
		if(decimal > 0) {
            it |= InputType.TYPE_NUMBER_FLAG_DECIMAL;
		}
		if(positiveAndNegative) {
            it |= InputType.TYPE_NUMBER_FLAG_SIGNED;
		}

		editText.setInputType(it);
	}

}
