/*
 * Neither the list nor any Subscription field has an accessor, so the object is only passed on
 * whole. Every Subscription field, purchase_time included, is a String, so no time parsing happens
 * here.
 */
package com.ixlavik.mb.android.logic.entity;

import com.ixlavik.mb.android.common.base.ProguardObject;

import java.util.List;

/**
 * The original_transaction_list result, handed to the game as it is: the player's subscription
 * orders.
 */
public class SubsList extends ProguardObject {

    private List<Subscription> list;

    /**
     * One subscription order: the server order id, the product identifier, Google's order id of the
     * subscription and its purchase time.
     */
    public static class Subscription extends ProguardObject {

        private String order_id;

        private String p_identifier;

        private String original_transaction_id;

        private String purchase_time;
    }
}
