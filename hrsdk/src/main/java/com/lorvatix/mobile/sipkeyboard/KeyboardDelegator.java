/*
 * A SipKeyBoard's listener: the two boolean callbacks decide whether a key counts, and the void
 * ones only report events.
 */
package com.lorvatix.mobile.sipkeyboard;

/**
 * Hears the keyboard. Returning false from onInsertCharacters or onDeleteCharacters rejects the key.
 */
public interface KeyboardDelegator {
    boolean onInsertCharacters(String character);

    boolean onDeleteCharacters();

    void onInputComplete();

    void onClickDone();

    void onKeyboardDismiss();
}
