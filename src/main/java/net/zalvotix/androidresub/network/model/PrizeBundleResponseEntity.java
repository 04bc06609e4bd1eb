/*
 * Wraps a list of PrizeEntity contests so that Jackson can fill it and Android components can pass
 * it around as a Parcelable. writeToParcel and the Parcel constructor move the whole list through
 * PrizeEntity.CREATOR, so the list items must stay in step with PrizeEntity's own parcel format.
 */
package net.zalvotix.androidresub.network.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.util.List;

@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class PrizeBundleResponseEntity implements Parcelable {

    public PrizeBundleResponseEntity() {
    }

    /**
     * Jackson reaches this field through getContests and setContests, so its JSON key is
     * "contests".
     */
    private List<PrizeEntity> mContests;

    public List<PrizeEntity> getContests() {
        return mContests;
    }

    public void setContests(List<PrizeEntity> contests) {
        this.mContests = contests;
    }

    protected PrizeBundleResponseEntity(Parcel in) {
        // Reads the list back in the typed form that writeTypedList produced, and a null list that
        // was written out comes back as null.
        mContests = in.createTypedArrayList(PrizeEntity.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeTypedList(mContests);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PrizeBundleResponseEntity> CREATOR = new Creator<PrizeBundleResponseEntity>() {
        @Override
        public PrizeBundleResponseEntity createFromParcel(Parcel in) {
            return new PrizeBundleResponseEntity(in);
        }

        @Override
        public PrizeBundleResponseEntity[] newArray(int size) {
            return new PrizeBundleResponseEntity[size];
        }
    };
}
