/*
 * Holds one scratch card from a server reply: id, type, two integer arguments, background, scratch
 * and scratch-back image strings, the winning element, and a list of ScratchCardElement entries.
 * Jackson fills it through the no-argument constructor and the setters. Parcelable lets it travel
 * between Android components: writeToParcel writes the fields, and the Parcel constructor reads
 * them back in the same sequence.
 */
package net.zalvotix.androidresub.model.apis;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class RequestScratchCardResponseEntity implements Parcelable {
    private int id;
    private String type;
    private int argument;
    private int argument2;
    private String backgroundImage;
    private String scratchImage;
    private String scratchBackImage;
    private String winElement;
    private List<ScratchCardElement> elements;

    public RequestScratchCardResponseEntity() {
    }

    /**
     * Reads in exactly the order writeToParcel writes: int, string, int, int, four strings, then
     * the typed list. Changing one side without the other shifts every later read and yields wrong
     * values.
     */
    protected RequestScratchCardResponseEntity(Parcel in) {
        id = in.readInt();
        type = in.readString();
        argument = in.readInt();
        argument2 = in.readInt();
        backgroundImage = in.readString();
        scratchImage = in.readString();
        scratchBackImage = in.readString();
        winElement = in.readString();
        // createTypedArrayList builds each entry through ScratchCardElement.CREATOR. It returns
        // null when a null list was written, so a null elements field survives the round trip.
        elements = in.createTypedArrayList(ScratchCardElement.CREATOR);
    }

    /**
     * Android's Parcel looks up a public static field named CREATOR when it rebuilds the object,
     * so both its name and its modifiers must stay as they are.
     */
    public static final Creator<RequestScratchCardResponseEntity> CREATOR = new Creator<RequestScratchCardResponseEntity>() {
        @Override
        public RequestScratchCardResponseEntity createFromParcel(Parcel in) {
            return new RequestScratchCardResponseEntity(in);
        }

        @Override
        public RequestScratchCardResponseEntity[] newArray(int size) {
            return new RequestScratchCardResponseEntity[size];
        }
    };

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getArgument() {
        return argument;
    }

    public void setArgument(int argument) {
        this.argument = argument;
    }

    public int getArgument2() {
        return argument2;
    }

    public void setArgument2(int argument2) {
        this.argument2 = argument2;
    }

    public String getBackgroundImage() {
        return backgroundImage;
    }

    public void setBackgroundImage(String backgroundImage) {
        this.backgroundImage = backgroundImage;
    }

    public String getScratchImage() {
        return scratchImage;
    }

    public void setScratchImage(String scratchImage) {
        this.scratchImage = scratchImage;
    }

    public String getWinElement() {
        return winElement;
    }

    public void setWinElement(String winElement) {
        this.winElement = winElement;
    }

    public String getScratchBackImage() {
        return scratchBackImage;
    }

    public void setScratchBackImage(String scratchBackImage) {
        this.scratchBackImage = scratchBackImage;
    }

    public List<ScratchCardElement> getElements() {
        return elements;
    }

    public void setElements(List<ScratchCardElement> elements) {
        this.elements = elements;
    }

    /**
     * Zero means the written content holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(type);
        dest.writeInt(argument);
        dest.writeInt(argument2);
        dest.writeString(backgroundImage);
        dest.writeString(scratchImage);
        dest.writeString(scratchBackImage);
        dest.writeString(winElement);
        // writeTypedList calls each element's writeToParcel in list order. A null list is written
        // as a marker that createTypedArrayList reads back as null.
        dest.writeTypedList(elements);
    }
}
