/* Stand-in for Google Play services' result type of pending calls. */
package com.google.android.gms.common.api;

/**
 * Has no getStatus here, unlike the real Result.
 */
public interface Result {
}
