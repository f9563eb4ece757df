/* Stand-in for Google Play services' reason of a failed connection. */
package com.google.android.gms.common;

public final class ConnectionResult {
}
