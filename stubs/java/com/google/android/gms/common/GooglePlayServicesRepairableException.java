/**
 * Stand-in for Google Play services' GooglePlayServicesRepairableException (not the real library).
 * Never thrown here: without a services app there is nothing to repair.
 */
package com.google.android.gms.common;

public class GooglePlayServicesRepairableException extends Exception {
}
