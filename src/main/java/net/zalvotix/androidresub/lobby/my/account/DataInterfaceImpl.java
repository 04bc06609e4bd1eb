/*
 * Persists the PayPal flag in a private SharedPreferences file, so the value outlives the object
 * and the process. Reads and writes go through one key in that file.
 */
package net.zalvotix.androidresub.lobby.my.account;

import android.content.Context;
import android.content.SharedPreferences;

public class DataInterfaceImpl implements DataInterface{

    private static final String IS_PAY_PAL_SET_PARAM = "IS_PAY_PAL_SET";

    private final SharedPreferences sharedPreferences;

    public DataInterfaceImpl(final Context context) {
        // Using the application context keeps the caller's Activity from being held. The file is
        // named after the runtime class's simple name, so a subclass would read a different file.
        this.sharedPreferences = context.getApplicationContext()
                .getSharedPreferences(getClass().getSimpleName(), Context.MODE_PRIVATE);
    }

    @Override
    public boolean isPayPalSet() {
        // Returns false until setPayPalIsSet has been called at least once.
        return sharedPreferences.getBoolean(IS_PAY_PAL_SET_PARAM, false);
    }

    @Override
    public void setPayPalIsSet(boolean isSet) {
        // apply() updates the in-memory value at once and writes to disk in the background, so a
        // read right after sees the new value.
        sharedPreferences.edit().putBoolean(IS_PAY_PAL_SET_PARAM, isSet).apply();
    }
}
