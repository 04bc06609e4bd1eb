/*
 * Holds a tappable area of a popup or hero image. Jackson fills it from JSON, and the Parcelable
 * half copies the same seven fields into and out of a Parcel so a HotSpot can travel in an Intent
 * or Bundle. The two paths meet only in the fields: writeToParcel and the Parcel constructor must
 * keep one field order.
 */
package net.zalvotix.androidresub.model.initialize;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

/**
 * A tappable area on a popup or hero image: what it does (action with its arguments) and where it
 * sits, x, y, width and height in dp. Travels in a Bundle as a Parcelable.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class HotSpot implements Parcelable {

    @JsonProperty("action")
    private String action;

    @JsonProperty("argument")
    private String argument;

    @JsonProperty("argument2")
    private String argument2;

    /**
     * Position and size are plain ints, so a missing key reads as 0. A hotspot with no width or
     * height gives a zero-size, untappable area.
     */
    @JsonProperty("x")
    private int x;

    @JsonProperty("y")
    private int y;

    @JsonProperty("width")
    private int width;

    @JsonProperty("height")
    private int height;

    /**
     * Jackson builds the object through this no-argument constructor before it sets the fields.
     */
    public HotSpot() {
    }

    /**
     * Reads fields in the exact order writeToParcel writes them.
     */
    protected HotSpot(Parcel in) {
        // Three strings, then four ints, matching writeToParcel. Changing the order or count on
        // only one side shifts every later value. A null string survives the round trip as null.
        action = in.readString();
        argument = in.readString();
        argument2 = in.readString();
        x = in.readInt();
        y = in.readInt();
        width = in.readInt();
        height = in.readInt();
    }

    /**
     * Android uses this to rebuild HotSpot objects and arrays when reading a Parcel.
     */
    public static final Creator<HotSpot> CREATOR = new Creator<HotSpot>() {
        @Override
        public HotSpot createFromParcel(Parcel in) {
            return new HotSpot(in);
        }

        @Override
        public HotSpot[] newArray(int size) {
            return new HotSpot[size];
        }
    };

    @JsonProperty("action")
    public String getAction() {
        return action;
    }

    @JsonProperty("argument")
    public String getArgument() {
        return argument;
    }

    @JsonProperty("argument2")
    public String getArgument2() {
        return argument2;
    }

    @JsonProperty("x")
    public int getX() {
        return x;
    }

    @JsonProperty("y")
    public int getY() {
        return y;
    }

    @JsonProperty("width")
    public int getWidth() {
        return width;
    }

    @JsonProperty("height")
    public int getHeight() {
        return height;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Keep this order in step with the Parcel constructor above.
        dest.writeString(action);
        dest.writeString(argument);
        dest.writeString(argument2);
        dest.writeInt(x);
        dest.writeInt(y);
        dest.writeInt(width);
        dest.writeInt(height);
    }
}
