/*
 * A checked exception that carries a numeric error code next to its message; getCode returns that
 * code unchanged.
 */
package com.lorvatix.mobile.log;

public class CodeException extends Exception {
    private final int code;

    public CodeException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return this.code;
    }
}
