/*
 * Wraps a native cryptor behind a string handle. create asks SipCryptorJni for a new cryptor and
 * keeps the handle it returns, and release passes that same handle back. Both methods turn a
 * non-zero error code into a CodeException that carries the code.
 */
package com.lorvatix.mobile.sipcryptor;

import android.app.Activity;

import com.lorvatix.mobile.log.CodeException;

import java.io.Serializable;

/**
 * Names one input held by the cryptor library; the characters never leave it.
 */
public class SipCryptor implements Serializable {
    public String handle;

    public static SipCryptor create(Activity activity) throws CodeException {

        JniResult jniResult = SipCryptorJni.CreateSipCryptor();
        if (jniResult.getErrorCode() != 0) {
            throw new CodeException(jniResult.getErrorCode(), "error in SipCryptor.create()");
        }
        SipCryptor cryptor = new SipCryptor();
        // The handle is the only link to the native object, so release and every later native call
        // must receive this exact string.
        cryptor.handle = jniResult.getStringResult();
        return cryptor;
    }

    public void release() throws CodeException {

        JniResult jniResult = SipCryptorJni.ReleaseSipCryptor(this.handle);
        if (jniResult.getErrorCode() != 0) {
            throw new CodeException(jniResult.getErrorCode(), "error in SipCryptor.release()");
        }
    }
}
