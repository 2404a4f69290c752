/** Stand-in for Google Play services' GooglePlayServicesNotAvailableException (not the real library). */
package com.google.android.gms.common;

public class GooglePlayServicesNotAvailableException extends Exception {

    public GooglePlayServicesNotAvailableException(int errorCode) {
        super("Services app not available, error code " + errorCode);
    }
}
