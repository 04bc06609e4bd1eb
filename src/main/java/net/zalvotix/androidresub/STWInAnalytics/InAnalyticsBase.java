/*
 * Base type for an analytics sink; enable is a switch that InAnalyticsFB checks before sending.
 */
package net.zalvotix.androidresub.STWInAnalytics;

import java.util.Map;

public abstract class  InAnalyticsBase
{
    public boolean enable = true;
    abstract public void logEvent(String nameEvent);

    abstract public void logEvent(String nameEvent, Map<String, String> map);
}
