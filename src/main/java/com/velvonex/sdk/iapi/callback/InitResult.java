package com.velvonex.sdk.iapi.callback;

/**
 * The message that comes with an init answer (100 or 101).
 */
public class InitResult {

    private String message;

    public InitResult(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return "InitResult{message=" + message + "}";
    }
}
