/*
 * Describes one popup animation: whether it is an intro or an outro, its kind, duration, direction
 * and easing. Jackson fills it from JSON by the annotated property names, skipping unknown keys
 * and leaving nulls out on output. It also travels between Android components as a Parcelable.
 * writeToParcel writes the fields in a fixed order, and CREATOR rebuilds them through the
 * protected constructor. Enum values are sent as ordinals, so the declaration order of each nested
 * enum is part of the parcel format.
 */
package net.zalvotix.androidresub.model.initialize;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

/**
 * Representation of a popup animation
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class PopupAnimation implements Parcelable {

    /**
     * Jackson needs this no-argument constructor to build the object before calling setters; a
     * JSON without "isIntro" leaves the field at its default of true.
     */
    public PopupAnimation(){ }

    //Whether this is a start animation or an end animation
    @JsonProperty("isIntro")
    private boolean isIntro = true;

    //The type of animation to perform
    @JsonProperty("type")
    private AnimationType animationName;

    //Length of the animation
    @JsonProperty("durationSeconds")
    private float animationDurationSeconds;

    //Direction of motion for a fly in/out
    @JsonProperty("direction")
    private CardinalDirection direction;

    //Easing type
    @JsonProperty("easing")
    private EasingType easingType;

    /**
     * Reads must follow writeToParcel's order exactly: byte, int, float, int, int. Enums come back
     * by ordinal; a negative index means null, and any other index outside the current constants
     * throws ArrayIndexOutOfBoundsException.
     */
    protected PopupAnimation(Parcel in) {
        // Any nonzero byte reads as true, which matches the 1 or 0 that writeToParcel writes.
        isIntro = in.readByte() != 0;
        animationName = fromOrdinal(AnimationType.values(), in.readInt());
        animationDurationSeconds = in.readFloat();
        direction = fromOrdinal(CardinalDirection.values(), in.readInt());
        easingType = fromOrdinal(EasingType.values(), in.readInt());
    }

    /**
     * Looks up an enum constant by index in the given values array; for example,
     * AnimationType.values() with 1 gives ZOOM, and -1 gives null.
     */
    private static <E> E fromOrdinal(E[] values, int ordinal) {
        return ordinal < 0 ? null : values[ordinal];
    }

    /**
     * Android finds this public static field by the name CREATOR to unparcel instances and to
     * allocate typed arrays.
     */
    public static final Creator<PopupAnimation> CREATOR = new Creator<PopupAnimation>() {
        @Override
        public PopupAnimation createFromParcel(Parcel in) {
            return new PopupAnimation(in);
        }

        @Override
        public PopupAnimation[] newArray(int size) {
            return new PopupAnimation[size];
        }
    };

    /**
     * A null enum field is written as -1 and read back as null.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeByte((byte) (isIntro ? 1 : 0));
        parcel.writeInt(animationName == null ? -1 : animationName.ordinal());
        // The duration is written as is, with no range check, so zero or negative values survive
        // the round trip.
        parcel.writeFloat(animationDurationSeconds);
        parcel.writeInt(direction == null ? -1 : direction.ordinal());
        parcel.writeInt(easingType == null ? -1 : easingType.ordinal());
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written into the parcel.
        return 0;
    }

    @JsonProperty("isIntro")
    public boolean isIntro() {
        return isIntro;
    }

    @JsonProperty("isIntro")
    public void setIsIntro(boolean isIntro) {
        this.isIntro = isIntro;
    }

    @JsonProperty("type")
    public AnimationType getAnimationName() {
        return animationName;
    }

    @JsonProperty("type")
    public void setAnimationName(AnimationType animationName) {
        this.animationName = animationName;
    }

    @JsonProperty("durationSeconds")
    public float getAnimationDurationSeconds() {
        return animationDurationSeconds;
    }

    @JsonProperty("durationSeconds")
    public void setAnimationDurationSeconds(float animationDurationSeconds) {
        this.animationDurationSeconds = animationDurationSeconds;
    }

    @JsonProperty("direction")
    public CardinalDirection getDirection() {
        return direction;
    }

    @JsonProperty("direction")
    public void setDirection(CardinalDirection direction) {
        this.direction = direction;
    }

    @JsonProperty("easing")
    public EasingType getEasingType() {
        return easingType;
    }

    @JsonProperty("easing")
    public void setEasingType(EasingType easingType) {
        this.easingType = easingType;
    }

    /**
     * Parcel ordinals follow this order: FLY_IN is 0, ZOOM is 1 and ROTATE is 2.
     */
    public enum AnimationType {
        FLY_IN, ZOOM, ROTATE
    }

    /**
     * Ordinals run from 0 to 7 in the order written, so NORTHWEST is 2 and WEST is 7; adding
     * constants only at the end keeps existing ordinals valid.
     */
    public enum CardinalDirection {
        NORTH, NORTHEAST, NORTHWEST,
        SOUTH, SOUTHEAST, SOUTHWEST,
        EAST, WEST
    }

    /**
     * Ordinals run from 0 for ACCELERATE to 4 for OVERSHOOT.
     */
    public enum EasingType {
        ACCELERATE, ACCELERATE_DECELERATE,
        DECELERATE, BOUNCE, OVERSHOOT
    }

}
