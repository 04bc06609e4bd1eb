/*
 * Sends events through the Facebook AppEventsLogger, copying string parameters into a Bundle and
 * adding the current user's identifiers when initialization data holds a user.
 */
package net.zalvotix.androidresub.STWInAnalytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.facebook.appevents.AppEventsLogger;

import java.util.HashMap;
import java.util.Map;

import net.zalvotix.androidresub.model.initialize.Initialize;

public class InAnalyticsFB extends InAnalyticsBase
{

    AppEventsLogger logger;

    public InAnalyticsFB(Context ctx)
    {
        logger = AppEventsLogger.newLogger(ctx);
    }
    public void logEvent(String nameEvent)
    {
        // Sends with an empty map, so it still passes the enable check and gets the user ids.
        logEvent(nameEvent, new HashMap<>());
    }

    public void logEvent(String nameEvent, Map<String, String> map)
    {
        if (!enable) return;
        Bundle bundle = new Bundle();
        for(Map.Entry<String, String> entry: map.entrySet())
        {
            // toString on a null key or value would throw NullPointerException, so map entries
            // must be non-null.
            bundle.putString(entry.getKey().toString(), entry.getValue().toString());
        }
        tryAddFacebookId(bundle);
        logger.logEvent(nameEvent, bundle);
    }

    private void tryAddFacebookId(Bundle b)
    {
        Initialize init = Initialize.get();
        // Without initialization data or a user, the event goes out with no FacebookId or UserId
        // entries.
        if(init == null || init.getUser() == null)
            return;

        String facebookId = Initialize.get().getUser().getFacebookName();
        if(facebookId != null)
            b.putString("FacebookId", facebookId);

        b.putString("UserId", Initialize.get().getUserId());
        Log.d("FacebookAnalytics","Add userid:"+ Initialize.get().getUserId());
    }
}
