/*
 * Maps a letter key's id back to its letter in the right case; KeyboardWindow assigns these ids
 * and uses this method to relabel keys.
 */
package com.lorvatix.mobile.sipkeyboard;

import java.util.Locale;

public class KeyUtil {
    /** The letter keys a..z have the ids 1001..1026. */
    static final int FIRST_LETTER_ID = 1001;

    public static String getKeyValue(int id, int keyMode) {

        // Example: id 1003 gives 'a' + 2 = 'c', and MODE_UPPER turns it into "C". Locale.ROOT
        // keeps the device language out of the case mapping.
        String letter = String.valueOf((char) ('a' + id - FIRST_LETTER_ID));
        return keyMode == KeyView.MODE_UPPER ? letter.toUpperCase(Locale.ROOT) : letter;
    }
}
