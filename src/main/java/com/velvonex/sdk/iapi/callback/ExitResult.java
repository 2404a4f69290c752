package com.velvonex.sdk.iapi.callback;

/**
 * The message that comes with an exit answer (14 or 15).
 */
public class ExitResult {

    private String message;

    public ExitResult(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return "ExitResult{message=" + message + "}";
    }
}
