/*
 * Unchecked exception built from either a message or a wrapped cause.
 */
package com.fenrevel.onedata.android;

public class ODDebugException extends RuntimeException {

    public ODDebugException(String message) {
        super(message);
    }

    public ODDebugException(Throwable cause) {
        super(cause);
    }

}
