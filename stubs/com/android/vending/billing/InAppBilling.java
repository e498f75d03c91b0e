// Stand-in for the store's in-app billing service: no payment can be made on this host, so a
// purchase is answered unpaid. Only a test's own call to setOwnedForTest makes a package owned.
package com.android.vending.billing;

import java.util.HashSet;
import java.util.Set;

public final class InAppBilling {

    private static final Set<String> owned = new HashSet<String>();

    private InAppBilling() {
    }

    public static synchronized boolean isOwned(String sku) {
        return owned.contains(sku);
    }

    /**
     * Starts the purchase of sku; true when it is paid, which here is only a package already owned.
     */
    public static boolean purchase(String sku) {
        return isOwned(sku);
    }

    public static synchronized void setOwnedForTest(String sku, boolean isOwned) {
        if (isOwned) {
            owned.add(sku);
        } else {
            owned.remove(sku);
        }
    }
}
