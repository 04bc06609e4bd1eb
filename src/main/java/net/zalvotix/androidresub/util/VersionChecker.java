/*
 * Records the app version in private preferences. When the version differs from the stored one, it
 * clears Glide's disk cache in a background task and then its memory cache on the main thread. A
 * first launch only records the version.
 */
package net.zalvotix.androidresub.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import com.bumptech.glide.Glide;

import net.zalvotix.androidresub.Constants;

public class VersionChecker {

    public static final String VERSION_KEY = "VERSION_LAST";
    public static final String NO_VERSION = "NO_VERSION";

    public static void checkVersion(final Context context) {
        SharedPreferences prefs = context.getSharedPreferences("ZalvoTixApplication", Context.MODE_PRIVATE);
        String lastVersion = prefs.getString(VERSION_KEY, NO_VERSION);
        String curVersion = Constants.getVersion();

        // Comparisons ignore case, so versions that differ only in letter case count as equal.
        if (lastVersion.equalsIgnoreCase(NO_VERSION)) {
           // first start
            prefs.edit().putString(VERSION_KEY, curVersion).commit();

        } else if (lastVersion.equalsIgnoreCase(curVersion)) {
            // up to date
        } else {
            // update or downgrade
            prefs.edit().putString(VERSION_KEY, curVersion).commit();


            // Glide requires clearDiskCache off the main thread and clearMemory on it, hence the
            // split between doInBackground and onPostExecute.
            AsyncTask<Object, Void, Void> asyncTask = new AsyncTask<Object, Void, Void>() {
                @Override
                protected Void doInBackground(Object... voids) {
                    // Background thread
                    Glide.get(context).clearDiskCache();
                    return null;
                }
                @Override
                protected void onPostExecute( Void result){
                    // Main thread
                    Glide.get(context).clearMemory();
                }
            };
            asyncTask.execute();

            Log.d("VersionChecker","Clear Cache");


        }
    }

}
