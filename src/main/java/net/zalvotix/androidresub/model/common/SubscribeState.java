/*
 * Declares four constants, FREE, GOLD, SILVER and PLATINUM, with no fields or methods.
 */
package net.zalvotix.androidresub.model.common;

public enum SubscribeState {
    FREE, GOLD, SILVER, PLATINUM
}
