/*
 * Stand-in for the billing client's inventory (see IabHelper): the purchases the store holds as
 * owned when it was queried.
 */
package ru.garlavex.mi.miband.utils;

import java.util.Map;

public class Inventory {
    private final Map<String, Purchase> purchases;

    Inventory(Map<String, Purchase> purchases) {
        this.purchases = purchases;
    }

    public Purchase getPurchase(String sku) {
        return purchases.get(sku);
    }
}
