// Stand-in for the channel SDK's (com.anduc) payment: every order is kept and printed, and none is paid
// (the channel's server never credits the game server here).
package com.anduc;

import android.app.Activity;

import com.anduc.entity.GameRoleInfo;
import com.anduc.entity.OrderInfo;

import java.util.ArrayList;
import java.util.List;

public class Payment {

    private static final Payment INSTANCE = new Payment();

    private final List<OrderInfo> orders = new ArrayList<>();
    private GameRoleInfo lastRole;

    public static Payment getInstance() {
        return INSTANCE;
    }

    public synchronized void pay(Activity activity, OrderInfo orderInfo, GameRoleInfo roleInfo) {
        orders.add(orderInfo);
        lastRole = roleInfo;
        System.out.println("channel <- pay order " + orderInfo + " role " + roleInfo + " (not paid)");
    }

    /** The orders handed over so far, oldest first; none of them is paid. */
    public synchronized List<OrderInfo> getOrders() {
        return new ArrayList<>(orders);
    }

    public synchronized GameRoleInfo getLastRole() {
        return lastRole;
    }
}
