/**
 * Stand-in for the Facebook SDK's FacebookException (not the real library): the error text a
 * Facebook screen's result carries (CallbackManager.EXTRA_ERROR).
 */
package com.facebook;

public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}
