package com.ixlavik.mb.android.logic.entity;

import com.ixlavik.mb.android.common.base.ProguardObject;

/**
 * The sns/getFriendList result, handed to the game as JSON.
 */
public class GetFriend extends ProguardObject {
}
