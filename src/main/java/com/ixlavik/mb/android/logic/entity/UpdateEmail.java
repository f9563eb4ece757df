/*
 * A ProguardObject subclass that declares no members of its own.
 */
package com.ixlavik.mb.android.logic.entity;

import com.ixlavik.mb.android.common.base.ProguardObject;

public class UpdateEmail extends ProguardObject{
}
