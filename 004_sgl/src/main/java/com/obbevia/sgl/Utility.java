package com.obbevia.sgl;

/**
 * Text helpers shared by the result types and the printer.
 */
public final class Utility {

    private Utility() {
    }

    /**
     * Writes s as an SGL string literal: in single quotes, with backslashes and single quotes
     * escaped by a backslash, so it's becomes 'it\'s' and reads back as the same text.
     */
    public static String quoteString(String s) {
        if (s == null) {
            return "null";
        }
        return "'" + s.replace("\\", "\\\\").replace("'", "\\'") + "'";
    }
}
