/*
 * Request type with no fields or methods, so it carries no data.
 */
package net.zalvotix.androidresub.data.source.remote.billing;

public class VerifyPurchaseRequestModel {
}
