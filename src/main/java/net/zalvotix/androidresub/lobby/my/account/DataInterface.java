/*
 * Reads and writes a single stored flag saying whether PayPal is set.
 */
package net.zalvotix.androidresub.lobby.my.account;

public interface DataInterface {

    boolean isPayPalSet();

    void setPayPalIsSet(final boolean isSet);
}
