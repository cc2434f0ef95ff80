/*
 * Swaps each carriage return and line feed for a substitute character at display time, so the text
 * shows on one line while the stored text stays as it was.
 */
package com.dorrobex.button;

import android.text.method.ReplacementTransformationMethod;

public class NoLineBreakTransformation extends ReplacementTransformationMethod {
	
	private static final char[] originalChars = new char[] { '\n', '\r' };
	
	/**
	 * Index-matched to originalChars, so both arrays need the same length.
	 */
	private static final char[] replacementChars = new char[] { '\uFEFF',
			'\uFEFF' };
	
	@Override
	protected char[] getOriginal() {
		return originalChars;
	}
	
	@Override
	protected char[] getReplacement() {
		return replacementChars;
	}
	
}
