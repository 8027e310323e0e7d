package com.valmebex.hotshots.util;

/**
 * String helpers.
 */
public class StringUtilities {

    /**
     * Upper-cases the first letter of each whitespace-separated word and lower-cases the rest,
     * e.g. "hELLO wORLD" gives "Hello World".
     */
    public static String capitalizeFully(String text) {
        // Null text throws; empty text gives an empty string.
        StringBuilder result = new StringBuilder(text.length());
        boolean startOfWord = true;
        for (char c : text.toCharArray()) {
            if (Character.isWhitespace(c)) {
                // Whitespace is kept as is, and the next letter starts a new word.
                startOfWord = true;
                result.append(c);
            } else {
                // Title case rather than upper case: a digraph such as "ǆ" becomes "ǅ" at a word
                // start.
                result.append(startOfWord ? Character.toTitleCase(c) : Character.toLowerCase(c));
                startOfWord = false;
            }
        }
        return result.toString();
    }
}
