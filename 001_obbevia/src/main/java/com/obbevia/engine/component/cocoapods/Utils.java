/*
 * Splits "name (version)" strings. The name is the text before the character that precedes "(".
 * The version is the text from after "(" up to the last character. "Foo (1.0)" gives "Foo" and
 * "1.0"; "Foo" gives "Foo" and "".
 */
package com.obbevia.engine.component.cocoapods;

class Utils {

	private static final String LEFT_PAREN = "(";

	static String nameFromNameVersionString(String s) {
		String trimmed = s.trim();
		int leftParenIndex = trimmed.indexOf(LEFT_PAREN);
		if (leftParenIndex == -1) {
			return trimmed;
		}
		return trimmed.substring(0, leftParenIndex - 1);
	}

	static String versionFromNameVersionString(String s) {
		String trimmed = s.trim();
		int leftParenIndex = trimmed.indexOf(LEFT_PAREN);
		if (leftParenIndex == -1) {
			return "";
		}
		return trimmed.substring(leftParenIndex + 1, trimmed.length() - 1);
	}

}
