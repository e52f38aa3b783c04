/*
 * The two strings one getEncryptData call returns: the encrypted input and the encrypted client
 * random.
 */
package com.lorvatix.mobile.sipkeyboard;

public class SipResult {
    public String encryptedValue;
    public String encryptedClientRandom;
}
