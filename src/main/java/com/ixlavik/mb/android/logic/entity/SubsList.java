package com.ixlavik.mb.android.logic.entity;

import com.ixlavik.mb.android.common.base.ProguardObject;

/**
 * The original_transaction_list result, handed to the game as it is.
 */
public class SubsList extends ProguardObject {
}
