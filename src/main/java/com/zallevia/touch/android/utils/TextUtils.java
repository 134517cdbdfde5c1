/*
 * Text helpers for codes and labels: uppercasing with accents stripped, blank checks, trimming to
 * null, prefix stripping, description/code labels, and conversion between version strings and
 * packed integer version codes. customizeEditTextForCode attaches a watcher that drops typed
 * spaces. The same watcher rewrites every other typed character through toUpperCaseWithoutAccent.
 */
package com.zallevia.touch.android.utils;

import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.widget.EditText;

import java.text.ParseException;
import java.util.Locale;

public class TextUtils {
	/**
	 * Parallel tables: the accented capital at each index maps to the plain letter at the same
	 * index in UPPERCASE_ASCII, so both must keep equal length and order; e.g. "É" at index 6 maps
	 * to "E".
	 */
	private static final String UPPERCASE_UNICODE = new String("ÀÈÌÒÙÁÉÍÓÚÝÂÊÎÔÛŶÃÕÑÄËÏÖÜŸÅÇŐŰ");
	private static final String UPPERCASE_ASCII = new String("AEIOUAEIOUYAEIOUYAONAEIOUYACOU");
	
	public static void customizeEditTextForCode(final EditText editText) {
		TextWatcher codeWatcher = new TextWatcher() {
			// Caret position to restore after the text is rewritten; -1 means nothing is pending.
			private int cursorPosition = -1;
			
			@Override 
			public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

			@Override 
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Only a single inserted character is handled; pastes and deletions pass through.
				// The setText below calls this method again with before equal to the old text
				// length, which is never 0 here, so the rewrite does not recurse.
				if (count == 1 && before == 0) { 
					switch (s.charAt(start)) {
						case ' ' :
							// A typed space is removed and the caret stays where the space was
							// typed.
							cursorPosition = start;
							String withoutSpace = removeCharAtIndex(s, start);
							editText.setText(withoutSpace);
							break;
						default:
							// Any other character is replaced by its accent-free uppercase form,
							// e.g. typing "é" between "A" and "B" yields "AEB" with the caret
							// after the "E".
							cursorPosition = start + 1;
							String upperWithoutAccent = formatToUpperWithoutAccent(s, start);
							editText.setText(upperWithoutAccent);
							break;
					}
				}
			}


			@Override 
			public void afterTextChanged(Editable s) { 
				if (cursorPosition != -1) {
					editText.setSelection(cursorPosition);
					cursorPosition = -1;
				}
			}
		}; 
		editText.addTextChangedListener(codeWatcher);
		// Also asks the keyboard for capital letters.
		editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
	}
	
	
    public static String toUpperCaseWithoutAccent(String txt) {
    	String result;
    	if (txt == null) {
    		result = null;
    	} else {
	    	// Uppercasing happens before the table lookup, so lowercase accented letters are
	    	// matched too.
	    	String txtUpper = txt.toUpperCase(Locale.getDefault());
	    	StringBuilder sb = new StringBuilder();
	        int n = txtUpper.length();
	        for (int i = 0; i < n; i++) {
	            char c = txtUpper.charAt(i);
	            int pos = UPPERCASE_UNICODE.indexOf(c);
	            if (pos > -1) {
	                sb.append(UPPERCASE_ASCII.charAt(pos));
	            } else {
	                sb.append(c);
	            }
	        }
	        result = sb.toString();
    	}
        return result;
    }
    
    private static String removeCharAtIndex(CharSequence s, int charIndex) {
		String preSpace = s.subSequence(0, charIndex).toString();
		
		String postSpace = s.subSequence(charIndex + 1, s.length()).toString();
		
		return preSpace + postSpace;
    }
    
    private static String formatToUpperWithoutAccent(CharSequence s, int charIndex) {
		String addedChar = Character.toString(s.charAt(charIndex));
		
		String formatedChar = toUpperCaseWithoutAccent(addedChar);
		
		String preString = s.subSequence(0, charIndex).toString();
		
		String postString = s.subSequence(charIndex + 1, s.length()).toString();
		
		return preString + formatedChar + postString;
    }
    
	/**
	 * Returns the trimmed value, or null for a blank string; null stays null.
	 */
	public static String trim(String value) {
		if (value != null) {
			value = value.trim();
			if (value.length() == 0) {
				value = null;
			}
		}
		return value;
	}
	
	public static boolean areEquals(String value, String other) {
		// True when value is non-blank and exactly equals other, or when both are null, empty or
		// whitespace-only; the comparison is case-sensitive and untrimmed, so "a" and " a" differ.
		return ((isNotEmptyOrBlank(value) && value.equals(other)) || (isEmptyOrBlank(value) && isEmptyOrBlank(other)));
	}
    
	/**
	 * A null uri returns null and a null prefix returns the uri unchanged; otherwise the prefix is
	 * stripped, and a uri that lacks it throws ParseException at offset 0.
	 */
	public static String parseCARLSourceQRCode(String uri, String prefix) throws ParseException {
		if (uri != null) {
        	if (prefix != null) {
	        	if (uri.startsWith(prefix)) {
	        		uri = uri.substring(prefix.length());	
	    		} else {
	    			throw new ParseException(uri, 0);
	    		}
        	}
    	} else {
        	uri = null;
        }
		return uri;
	}
	
	public static String parseVersionCodeToString(int versionCode) {
		String versionCodeString = "N/C";
		try {
			// The hex form is split from the right: the last four digits are the third part, the
			// two before them the second, and the rest the first. For example, 50462725 is
			// "3020005" and gives "3.2.5". Codes shorter than seven hex digits fail to parse and
			// yield "N/C".
			String hexa = Integer.toHexString(versionCode);
			int length = hexa.length();
			String[] versionCodeStr = {
				String.valueOf(Integer.parseInt(hexa.subSequence(0, length-6).toString(), 16)),
				String.valueOf(Integer.parseInt(hexa.subSequence(length-6, length-4).toString(), 16)),
				String.valueOf(Integer.parseInt(hexa.subSequence(length-4, length).toString(), 16))
			};
			versionCodeString = versionCodeStr[0] + "." +versionCodeStr[1] + "." + versionCodeStr[2];
		} catch (StringIndexOutOfBoundsException e){
			Log.e("CARLTouch", "impossible to parse the version code");
		} catch (NumberFormatException e){
			Log.e("CARLTouch", "impossible to parse the version code");
		}
		
		return versionCodeString;
	}
	
	/**
	 * Inverse of parseVersionCodeToString: the parts are padded to 2, 2 and 4 hex digits, so
	 * "3.2.5" becomes "03020005", i.e. 50462725. A string with fewer than three parts, or with a
	 * non-numeric part, throws.
	 */
	public static int parseStringToVersionCode(String versionCodeString) {
		// imagine the version string is "3.2.5" (this is NOT the versionCode ! The versionCode is an integer)
		String[] versionCodeTab = versionCodeString.split("\\.");
		versionCodeTab[0] = prefixWithZero(Integer.toHexString(Integer.valueOf(versionCodeTab[0])), 2);
		versionCodeTab[1] = prefixWithZero(Integer.toHexString(Integer.valueOf(versionCodeTab[1])), 2);
		versionCodeTab[2] = prefixWithZero(Integer.toHexString(Integer.valueOf(versionCodeTab[2])), 4);
		
		// the versionCode is the integer obtained when concatenating the zero-padded hexa parts of "3", "2" and "5"
		return Integer.parseInt(versionCodeTab[0] + versionCodeTab[1] + versionCodeTab[2], 16);
	}
	
	/**
	 * Left-pads with zeros up to the wanted length; longer strings and null are returned as they
	 * are.
	 */
	private static String prefixWithZero(String stringToBeCompleted, int lengthSeaked) {
		if (stringToBeCompleted != null) {
			while (stringToBeCompleted.length() < lengthSeaked) {
				stringToBeCompleted = "0" + stringToBeCompleted;
			}
		} 
		return stringToBeCompleted;
	}
	
	/**
	 * Gives "Pump (P01)" when both parts are present, just the description or just the code when
	 * only one is non-blank, and "" when both are blank.
	 */
	public static String formatDescriptionLabel(String description, String code) {
		String result = "";
		if (isNotEmptyOrBlank(description)) {
			result = description;
			if (isNotEmptyOrBlank(code)) {
				result += " (" + code + ")";
			}
		} else if (isNotEmptyOrBlank(code)) {
			result = code;
		}
		return result;
	}
	
    public static boolean isNotEmptyOrBlank(CharSequence charSequence) {
        return !isEmptyOrBlank(charSequence);
    }

    /**
     * getTrimmedLength ignores leading and trailing whitespace and control characters, so a string
     * made only of those counts as blank.
     */
    public static boolean isEmptyOrBlank(CharSequence charSequence) {
        return charSequence == null ||
        		charSequence.length() == 0 ||
        		android.text.TextUtils.getTrimmedLength(charSequence) == 0;
    }
}
