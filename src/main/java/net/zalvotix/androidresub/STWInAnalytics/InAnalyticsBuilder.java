/*
 * Collects provider types without duplicates, then build turns them into sinks for a new
 * InAnalytics.
 */
package net.zalvotix.androidresub.STWInAnalytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class InAnalyticsBuilder
{
    private final Context builderContext;
    private List<InAnalyticsType> inAnalyticsTypes;

    InAnalyticsBuilder(Context ctx)
    {
        builderContext = ctx;
        inAnalyticsTypes = new ArrayList<>();
    }

    /**
     * Adding a type twice keeps one entry, so build never makes two sinks for it.
     */
    InAnalyticsBuilder addAnalytics(InAnalyticsType type)
    {
        if(!inAnalyticsTypes.contains(type))
            inAnalyticsTypes.add(type);

        return this;
    }

    public InAnalytics build()
    {
        List<InAnalyticsBase> bases = new ArrayList<>();
        for(InAnalyticsType type: inAnalyticsTypes)
        {
            // Only Facebook creates a sink; any other type, such as Kochava, adds nothing, so the
            // built list can be shorter than the type list.
            switch (type)
            {
                case Facebook:
                {
                    bases.add(new InAnalyticsFB(builderContext));
                } break;
            }
        }

        return new InAnalytics(bases);
    }
}
