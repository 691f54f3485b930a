/*
 * Holds one process-wide partner id. A later set with a different value, null included, throws
 * IllegalStateException, while the same value is accepted.
 */
package com.lorromex.common;

public class PartnerId {

    private static String partnerId;

    public static String getPartnerId() {
        return partnerId;
    }

    public static void setPartnerId(String partnerId) {
        if (getPartnerId() != null && !getPartnerId().equals(partnerId)) {
            throw new IllegalStateException("Can't use partner id.");
        }
        PartnerId.partnerId = partnerId;

    }
}
