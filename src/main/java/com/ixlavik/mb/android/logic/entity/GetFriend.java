/*
 * Neither the data list nor a Friend's id and openid have accessors here, so the object is only
 * used whole, as when it becomes the JSON the game receives.
 */
package com.ixlavik.mb.android.logic.entity;

import com.ixlavik.mb.android.common.base.ProguardObject;

import java.util.List;

/**
 * The sns/getFriendList result, handed to the game as JSON: the player's Facebook friends who play.
 */
public class GetFriend extends ProguardObject {

    private List<Friend> data;

    /**
     * One friend: the Facebook user id and the friend's open id in the game.
     */
    public static class Friend extends ProguardObject {

        private String id;

        private String openid;
    }
}
