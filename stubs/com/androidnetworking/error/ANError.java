// Stand-in for Fast Android Networking's error: a failed connection, an HTTP error status or a non-JSON body.
package com.androidnetworking.error;

/**
 * Holds only a message or a cause; the library's ANError also carries an error code, body and
 * detail.
 */
public class ANError extends Exception {
    public ANError(String message) {
        super(message);
    }

    public ANError(Throwable cause) {
        super(cause);
    }
}
