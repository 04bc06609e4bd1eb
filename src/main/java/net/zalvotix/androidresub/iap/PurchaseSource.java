/*
 * Places a purchase can start from, stored by name in DeveloperPayload strings.
 */
package net.zalvotix.androidresub.iap;

public enum PurchaseSource {
    POPUP,
    BILLBOARD,
    LOBBY_IAP,
    GAME_IAP,
    STORE;
}
