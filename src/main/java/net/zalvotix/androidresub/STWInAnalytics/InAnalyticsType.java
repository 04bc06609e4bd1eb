/*
 * Provider types InAnalyticsBuilder accepts; its build makes a sink only for Facebook.
 */
package net.zalvotix.androidresub.STWInAnalytics;

public enum InAnalyticsType
{
    Facebook,
    Kochava
}
