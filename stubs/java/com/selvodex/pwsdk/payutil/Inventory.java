// Stand-in for the Google Play billing helper's inventory: the purchases the user owns.
package com.selvodex.pwsdk.payutil;

import java.util.ArrayList;
import java.util.List;

public class Inventory {
    private final List<Purchase> purchases;

    Inventory(List<Purchase> purchases) {
        this.purchases = new ArrayList<>(purchases);
    }

    public List<Purchase> getAllPurchases() {
        return new ArrayList<>(purchases);
    }
}
