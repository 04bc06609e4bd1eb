/*
 * Fans each analytics event out to every provider sink in a list and keeps one shared instance
 * built through InAnalyticsBuilder. Callers get it from getInstance, and logEvent forwards each
 * event to each sink in list order.
 */
package net.zalvotix.androidresub.STWInAnalytics;

import android.content.Context;
import android.util.Log;

import java.util.List;
import java.util.Map;

public class InAnalytics
{
    public static final boolean SEND_EVENTS = true;

    private List<InAnalyticsBase> inAnalyticsBaseList;

    private static InAnalytics ourInstance;


    /**
     * Builds the shared instance on the first call only; later calls return it and ignore ctx, so
     * the sinks keep the first caller's context.
     */
    public static InAnalytics getInstance(Context ctx)
    {
        if(ourInstance == null)
        {
            InAnalyticsBuilder builder = new InAnalyticsBuilder(ctx);
            builder.addAnalytics(InAnalyticsType.Facebook);
            builder.addAnalytics(InAnalyticsType.Kochava);
            InAnalytics inAnalytics = builder.build();
            ourInstance = inAnalytics;
            return inAnalytics;
        }
        else
        {
            return ourInstance;
        }
    }

    public InAnalytics(List<InAnalyticsBase> analytics)
    {
        inAnalyticsBaseList = analytics;
    }

    public void logEvent(String nameEvent)
    {
        for(InAnalyticsBase base: inAnalyticsBaseList)
        {
            base.logEvent(nameEvent);
        }
    }

    public void logEvent(String nameEvent, Map<String, String> values)
    {
        for(InAnalyticsBase base: inAnalyticsBaseList)
        {
            base.logEvent(nameEvent, values);
        }
    }

    public void setEnable(Analytics enumVal, boolean enabled)
    {
        Log.d("Analytics", "Enabled: " + enabled);
        // The enum ordinal is used as a list index, so list order must match the enum; with the
        // list getInstance builds, only FACEBOOK (0) fits inside size 1 and KOCHAVA (1) is
        // ignored.
        if(enumVal.ordinal() < inAnalyticsBaseList.size())
            inAnalyticsBaseList.get(enumVal.ordinal()).enable = enabled;
    }
    public enum Analytics
    {
        FACEBOOK,
        KOCHAVA
    }
}
