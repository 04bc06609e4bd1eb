/*
 * Declares no members; GeneralPresenter holds a protected field of this type.
 */
package net.zalvotix.androidresub.general;

public interface GeneralState {
}
