/*
 * Carries next level data bound from JSON by Jackson and passed between Android components as a
 * Parcelable. writeToParcel writes newGame, bonusUnit and bonusTokens in that order, and the
 * Parcel constructor, which CREATOR calls, reads them back in the same order, so the two sequences
 * must stay aligned.
 */
package net.zalvotix.androidresub.model.initialize;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

/**
 * Next level up representation.
 *
 */

@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class NextLevel implements Parcelable
{
    @JsonProperty("newGame")
    private String newGame;

    @JsonProperty("bonusUnit")
    private String bonusUnit;

    /**
     * Primitive, so an absent key yields 0 and the value is always serialized.
     */
    @JsonProperty("bonusTokens")
    private int bonusTokens;

    public NextLevel()
    {
    }

    /**
     * Reads the fields in exactly the order writeToParcel wrote them; a new field must go in the
     * same position in both.
     */
    protected NextLevel(Parcel in) {
        newGame = in.readString();
        bonusUnit = in.readString();
        bonusTokens = in.readInt();
    }

    /**
     * Parcelable requires a public static field named CREATOR, which Android uses to rebuild
     * single objects and arrays from a Parcel.
     */
    public static final Creator<NextLevel> CREATOR = new Creator<NextLevel>() {
        @Override
        public NextLevel createFromParcel(Parcel in) {
            return new NextLevel(in);
        }

        @Override
        public NextLevel[] newArray(int size) {
            return new NextLevel[size];
        }
    };

    @JsonProperty("newGame")
    public String getNewGame() {
        return newGame;
    }

    @JsonProperty("newGame")
    public void setNewGame(String newGame) {
        this.newGame = newGame;
    }

    @JsonProperty("bonusTokens")
    public int getBonusTokens() {
        return bonusTokens;
    }

    @JsonProperty("bonusTokens")
    public void setBonusTokens(int bonusTokens) {
        this.bonusTokens = bonusTokens;
    }

    @JsonProperty("bonusUnit")
    public String getBonusUnit() {
        return bonusUnit;
    }

    @JsonProperty("bonusUnit")
    public void setBonusUnit(String bonusUnit) {
        this.bonusUnit = bonusUnit;
    }

    @Override
    public int describeContents() {
        // Zero declares that the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(newGame);
        dest.writeString(bonusUnit);
        dest.writeInt(bonusTokens);
    }
}
