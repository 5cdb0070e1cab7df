// Stand-in for the phone services' connection result (a failed connection).
package com.google.android.gms.common;

/**
 * Holds no error code, unlike the real class.
 */
public class ConnectionResult {
}
