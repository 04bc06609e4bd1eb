/*
 * Holds one daily-bonus payload that Jackson fills from JSON and that Android can pass between
 * components as a Parcelable. JSON keys come from the @JsonProperty names on the getters and
 * private fields. Unknown keys are ignored, and null fields are left out when the object is
 * written back to JSON. The no-arg constructor serves Jackson, while CREATOR sends parcel decoding
 * to the protected Parcel constructor. That constructor and writeToParcel form one wire format:
 * both walk the same sixteen fields in the same order, so any field added, removed or reordered in
 * one must be changed the same way in the other.
 */
package net.zalvotix.androidresub.model.common;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.zalvotix.androidresub.model.initialize.PopupAnimation;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include=JsonSerialize.Inclusion.NON_NULL)
public class DailyBonus implements Parcelable {

    /**
     * May stay null after JSON or parcel input; read it through getBonusSpins, which substitutes
     * an empty list.
     */
    protected List<Integer> bonusSpins;
    protected long bonusSpinValue;
    protected long dayBonus;
    protected long friendMultiplier;
    protected int dayNumber;
    @JsonProperty("newUserBonusEntries")
    private long newUserBonusEntries;
    @JsonProperty("newUserBonusTokens")
    private long newUserBonusTokens;
    protected int numberFriends;
    protected long totalFriendBonus;
    protected long overallBonusTotal;
    @JsonProperty("dayNumberString")
    private String dayNumberString;
    @JsonProperty("max")
    private boolean max;
    protected int scratchBonus;
    @JsonProperty("newUserBonusImageName")
    private String newUserBonusImageName;
    @JsonProperty("newUserAnimations")
    private ArrayList<PopupAnimation> newUserAnimations;

    /**
     * Android's entry point for rebuilding instances from a Parcel; newArray only allocates the
     * typed array and leaves every slot null.
     */
    public static final Creator<DailyBonus> CREATOR = new Creator<DailyBonus>() {
        @Override
        public DailyBonus createFromParcel(Parcel source) {
            return new DailyBonus(source);
        }

        @Override
        public DailyBonus[] newArray(int size) {
            return new DailyBonus[size];
        }
    };

    public DailyBonus() {
    }

    /**
     * Reads fields in exactly the order writeToParcel wrote them. A Parcel carries no field names,
     * so a mismatch shifts later values instead of failing; for example, swapping the two int
     * reads for dayNumber and scratchBonus would silently exchange their values.
     */
    protected DailyBonus(Parcel in){
        this.freeSpinsBonus = in.readLong();
        this.bonusSpinValue = in.readLong();
        this.dayBonus = in.readLong();
        this.friendMultiplier = in.readLong();
        this.dayNumber = in.readInt();
        this.scratchBonus = in.readInt();
        this.numberFriends = in.readInt();
        this.totalFriendBonus = in.readLong();
        this.overallBonusTotal = in.readLong();
        this.dayNumberString = in.readString();
        this.newUserBonusEntries = in.readLong();
        this.newUserBonusTokens = in.readLong();
        // The boolean travels as one byte, 1 or 0, and any non-zero byte reads back as true.
        this.max = in.readByte() != 0;
        this.newUserBonusImageName = in.readString();
        // The two lists come last in the same order they were written: typed animations first,
        // then the plain integer list.
        this.newUserAnimations = in.createTypedArrayList(PopupAnimation.CREATOR);
        // readArrayList needs a class loader to rebuild the boxed values, and Integer's own loader
        // is enough because only Integer elements are written.
        this.bonusSpins = in.readArrayList(Integer.class.getClassLoader());
    }

    @JsonProperty("bonusSpins")
    public List<Integer> getBonusSpins(){
        // Never returns null, so callers can iterate without a check; as a side effect, a null
        // field still serializes as an empty array despite the NON_NULL rule.
        return bonusSpins==null?Collections.<Integer>emptyList():bonusSpins;
    }
    public void setBonusSpins(List<Integer> bonusSpins) {
        this.bonusSpins = bonusSpins;
    }

    @JsonProperty("bonusSpinValue")
    public long getBonusSpinValue() {
        return bonusSpinValue;
    }

    public void setBonusSpinValue(long bonusSpinValue) {
        this.bonusSpinValue = bonusSpinValue;
    }

    @JsonProperty("dayBonus")
    public long getDayBonus() {
        return dayBonus;
    }

    public void setDayBonus(long dayBonus) {
        this.dayBonus = dayBonus;
    }

    @JsonProperty("friendMultiplier")
    public long getFriendMultiplier() {
        return friendMultiplier;
    }

    public void setFriendMultiplier(long friendMultiplier) {
        this.friendMultiplier = friendMultiplier;
    }

    @JsonProperty("dayNumber")
    public int getDayNumber(){
        return dayNumber;
    }
    public void setDayNumber( int dayNumber ){
        this.dayNumber = dayNumber;
    }

    @JsonProperty("numberFriends")
    public int getNumberFriends() {
        return numberFriends;
    }

    public void setNumberFriends(int numberFriends) {
        this.numberFriends = numberFriends;
    }

    @JsonProperty("totalFriendBonus")
    public long getTotalFriendBonus() {
        return totalFriendBonus;
    }

    public void setTotalFriendBonus(long totalFriendBonus) {
        this.totalFriendBonus = totalFriendBonus;
    }

    @JsonProperty("overallBonusTotal")
    public long getOverallBonusTotal() {
        return overallBonusTotal;
    }

    public void setOverallBonusTotal(long overallBonusTotal) {
        this.overallBonusTotal = overallBonusTotal;
    }

    /**
     * Both accessors carry the JSON name explicitly; the backing field is declared at the bottom
     * of the class, which Java allows.
     */
    @JsonProperty("freeSpinsBonus")
    public long getFreeSpinsBonus() {
        return freeSpinsBonus;
    }

    @JsonProperty("freeSpinsBonus")
    public void setFreeSpinsBonus(long freeSpinsBonus) {
        this.freeSpinsBonus = freeSpinsBonus;
    }

    @JsonProperty("newUserBonusEntries")
    public long getNewUserBonusEntries() {
        return newUserBonusEntries;
    }

    @JsonProperty("newUserBonusEntries")
    public void setNewUserBonusEntries(long newUserBonusEntries) {
        this.newUserBonusEntries = newUserBonusEntries;
    }

    @JsonProperty("newUserBonusTokens")
    public long getNewUserBonusTokens() {
        return newUserBonusTokens;
    }

    @JsonProperty("newUserBonusTokens")
    public void setNewUserBonusTokens(long newUserBonusTokens) {
        this.newUserBonusTokens = newUserBonusTokens;
    }

    @JsonProperty("dayNumberString")
    public String getDayNumberString() {
        return dayNumberString;
    }

    @JsonProperty("dayNumberString")
    public void setDayNumberString(String dayNumberString) {
        this.dayNumberString = dayNumberString;
    }

    @JsonProperty("max")
    public boolean isMax() {
        return max;
    }

    @JsonProperty("max")
    public void setMax(boolean max) {
        this.max = max;
    }

    public int getScratchBonus() {
        return scratchBonus;
    }

    public void setScratchBonus(int scratchBonus) {
        this.scratchBonus = scratchBonus;
    }

    @JsonProperty("newUserBonusImageName")
    public String getNewUserBonusImageName() {
        return newUserBonusImageName;
    }

    @JsonProperty("newUserBonusImageName")
    public void setNewUserBonusImageName(String newUserBonusImageName) {
        this.newUserBonusImageName = newUserBonusImageName;
    }

    @JsonProperty("newUserAnimations")
    public List<PopupAnimation> getNewUserAnimations() {
        // Returns the stored list itself, which may be null. The field is typed ArrayList because
        // the parcel constructor receives one from createTypedArrayList, and the setter takes the
        // same type.
        return newUserAnimations;
    }

    @JsonProperty("newUserAnimations")
    public void setNewUserAnimations(ArrayList<PopupAnimation> newUserAnimations) {
        this.newUserAnimations = newUserAnimations;
    }

    // Parcelable method - write parcel
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Must stay in step with the Parcel constructor: the order starts with freeSpinsBonus and
        // ends with newUserAnimations, then bonusSpins.
        parcel.writeLong(this.freeSpinsBonus);
        parcel.writeLong(this.bonusSpinValue);
        parcel.writeLong(this.dayBonus);
        parcel.writeLong(this.friendMultiplier);
        parcel.writeInt(this.dayNumber);
        parcel.writeInt(this.scratchBonus);
        parcel.writeInt(this.numberFriends);
        parcel.writeLong(this.totalFriendBonus);
        parcel.writeLong(this.overallBonusTotal);
        parcel.writeString(this.dayNumberString);
        parcel.writeLong(this.newUserBonusEntries);
        parcel.writeLong(this.newUserBonusTokens);
        parcel.writeByte((byte) (this.max ? 1 : 0));
        parcel.writeString(this.newUserBonusImageName);
        parcel.writeTypedList(newUserAnimations);
        parcel.writeList(bonusSpins);
    }

    @Override
    public int describeContents() {
        // Zero signals that no file descriptors are placed in the parcel.
        return 0;
    }
    private long freeSpinsBonus;
}
