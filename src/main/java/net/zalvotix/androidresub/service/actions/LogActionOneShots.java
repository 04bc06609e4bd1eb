/*
 * Carries a name and a duration through a parcel so a background job can report them to the
 * instrumented API's response-threshold logging; PromoRedeemOneShotApiAction queues one when a
 * call is slow.
 */
package net.zalvotix.androidresub.service.actions;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import net.zalvotix.androidresub.InstrumentedUtil;

public class LogActionOneShots implements IOneShotApiAction {

    public static final Parcelable.Creator<LogActionOneShots> CREATOR = new Parcelable.Creator<LogActionOneShots>() {
        @Override
        public LogActionOneShots createFromParcel(Parcel source) {
            return new LogActionOneShots(source);
        }

        @Override
        public LogActionOneShots[] newArray(int size) {
            return new LogActionOneShots[size];
        }
    };
    private final String name;
    private final long time;

    public LogActionOneShots(final String name, final long time) {
        this.name = name;
        this.time = time;
    }

    /**
     * Fields are read in the same order writeToParcel writes them, name then time; changing one
     * order without the other scrambles the values.
     */
    protected LogActionOneShots(Parcel in) {
        this.name = in.readString();
        this.time = in.readLong();
    }


    @Override
    public void runAction(Context context) {
        InstrumentedUtil.getApi(context).logResponseThreshold(name, time);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        dest.writeLong(this.time);
    }
}
