/*
 * One element of a scratch card: an id and two image strings. Jackson fills it through the
 * no-argument constructor and the setters, and Parcelable carries it between components, including
 * as entries of RequestScratchCardResponseEntity's element list. The Parcel constructor and
 * writeToParcel both handle the strings in the order id, image1, image2.
 */
package net.zalvotix.androidresub.model.apis;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class ScratchCardElement implements Parcelable {

    private String id;
    private String image1;
    private String image2;

    public ScratchCardElement() {
    }

    protected ScratchCardElement(Parcel in) {
        id = in.readString();
        image1 = in.readString();
        image2 = in.readString();
    }

    /**
     * Parcel finds this public static field by name. RequestScratchCardResponseEntity also passes
     * it to createTypedArrayList to rebuild its element list.
     */
    public static final Creator<ScratchCardElement> CREATOR = new Creator<ScratchCardElement>() {
        @Override
        public ScratchCardElement createFromParcel(Parcel in) {
            return new ScratchCardElement(in);
        }

        @Override
        public ScratchCardElement[] newArray(int size) {
            return new ScratchCardElement[size];
        }
    };

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getImage1() {
        return image1;
    }

    public void setImage1(String image1) {
        this.image1 = image1;
    }

    public String getImage2() {
        return image2;
    }

    public void setImage2(String image2) {
        this.image2 = image2;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Must stay in the same order as the Parcel constructor's reads. Null strings are written
        // and read back as null.
        dest.writeString(id);
        dest.writeString(image1);
        dest.writeString(image2);
    }
}
