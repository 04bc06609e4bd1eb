/*
 * Describes one prize contest entry: its type, its entry count, its remaining time and three
 * display flags. Jackson binds it from JSON through the getters and setters, and Android
 * components pass it around as a Parcelable. The Parcel constructor must read the fields in
 * exactly the order writeToParcel writes them, and the three booleans travel as single bytes.
 */
package net.zalvotix.androidresub.network.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class PrizeEntity implements Parcelable {

    public PrizeEntity() {
    }

    private String mType;
    private long mEntries;
    private long mTimeLeft;
    /**
     * Jackson maps isEnabled() and setEnabled to the property "enabled", and in the same way the
     * other flags to "turnable" and "showInfo", not to the field names.
     */
    private boolean isEnabled;
    private boolean isTurnable;
    private boolean isShowInfo;

    public String getType() {
        return mType;
    }

    public void setType(String type) {
        this.mType = type;
    }

    public long getEntries() {
        return mEntries;
    }

    public void setEntries(long entries) {
        this.mEntries = entries;
    }

    public long getTimeLeft() {
        return mTimeLeft;
    }

    public void setTimeLeft(long timeLeft) {
        this.mTimeLeft = timeLeft;
    }

    public boolean isEnabled() {
        return isEnabled;
    }

    public void setEnabled(boolean enabled) {
        this.isEnabled = enabled;
    }

    public boolean isTurnable() {
        return isTurnable;
    }

    public void setTurnable(boolean turnable) {
        this.isTurnable = turnable;
    }

    public boolean isShowInfo() {
        return isShowInfo;
    }

    public void setShowInfo(boolean showInfo) {
        this.isShowInfo = showInfo;
    }

    /**
     * Reads in write order: one string, two longs, then three flag bytes. A new field must be
     * added at the same position in both methods, or every later value is read from the wrong
     * offset.
     */
    protected PrizeEntity(Parcel in) {
        mType = in.readString();
        mEntries = in.readLong();
        mTimeLeft = in.readLong();
        // Any non-zero byte reads as true, which matches the 0x01 and 0x00 values that
        // writeToParcel writes.
        isEnabled = in.readByte() != 0x00;
        isTurnable = in.readByte() != 0x00;
        isShowInfo = in.readByte() != 0x00;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(mType);
        out.writeLong(mEntries);
        out.writeLong(mTimeLeft);
        out.writeByte((byte) (isEnabled ? 0x01 : 0x00));
        out.writeByte((byte) (isTurnable ? 0x01 : 0x00));
        out.writeByte((byte) (isShowInfo ? 0x01 : 0x00));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PrizeEntity> CREATOR = new Creator<PrizeEntity>() {
        @Override
        public PrizeEntity createFromParcel(Parcel in) {
            return new PrizeEntity(in);
        }

        @Override
        public PrizeEntity[] newArray(int size) {
            return new PrizeEntity[size];
        }
    };
}
