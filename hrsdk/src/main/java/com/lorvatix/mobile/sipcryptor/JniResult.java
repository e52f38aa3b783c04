/*
 * Holds one native call's outcome: an errorCode of zero means success, and then stringResult or
 * boolResult carries the value that call returns.
 */
package com.lorvatix.mobile.sipcryptor;

/**
 * Filled in by the cryptor library, which sets the fields by name.
 */
public class JniResult {
    private int errorCode;
    private String stringResult;
    private boolean boolResult;

    public int getErrorCode() {
        return this.errorCode;
    }

    public String getStringResult() {
        return this.stringResult;
    }

    public boolean getBoolResult() {
        return this.boolResult;
    }
}
