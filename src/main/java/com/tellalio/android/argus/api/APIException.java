package com.tellalio.android.argus.api;

/**
 * A failed API call: the server's HTTP status (0 when the server could not be reached) and its message.
 */
public class APIException extends Exception {
    private final int mStatusCode;

    public APIException(int statusCode, String message, Throwable cause) {
        super(message, cause);
        mStatusCode = statusCode;
    }

    public int getStatusCode() {
        return mStatusCode;
    }
}
