package com.calnotro.models;

/**
 * A failed call: the HTTP status (0 when no answer came) and the message to show.
 */
public class ErrorModel {

    private final int statusCode;
    private final String errorMsg;

    public ErrorModel(int statusCode, String errorMsg) {
        this.statusCode = statusCode;
        this.errorMsg = errorMsg;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }
}
