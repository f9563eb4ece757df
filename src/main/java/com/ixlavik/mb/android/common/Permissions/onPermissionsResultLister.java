/*
 * Callback interface through which permission request results are delivered as a Bundle.
 */
package com.ixlavik.mb.android.common.Permissions;

import android.os.Bundle;

import com.ixlavik.mb.android.common.base.ProguardInteface;

public interface onPermissionsResultLister extends ProguardInteface {
    void onPermissionsResult(Bundle bundle);
}
