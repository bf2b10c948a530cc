/*
 * Stand-in for Google Play services' exception (play-services-basement), which is not served here.
 */
package com.google.android.gms.common;

/**
 * This has no errorCode, unlike Play services'.
 */
public final class GooglePlayServicesNotAvailableException extends Exception {
}
