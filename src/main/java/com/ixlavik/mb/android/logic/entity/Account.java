package com.ixlavik.mb.android.logic.entity;

import com.ixlavik.mb.android.common.base.ProguardObject;

/**
 * The sns/account bind result; its content is not read.
 */
public class Account extends ProguardObject {
}
