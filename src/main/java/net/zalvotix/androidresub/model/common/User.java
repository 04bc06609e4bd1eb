/*
 * Holds a player's account and game state. The state arrives as JSON through Jackson and is passed
 * between Android components as a Parcel. Jackson fills it through annotated fields and accessors,
 * and two drawing times arrive as offsets that are turned into absolute dates as they are parsed.
 * The Parcel path is a separate, hand-ordered copy: writeToParcel and the protected Parcel
 * constructor must handle the same fields in the same order. Fields outside that list, such as
 * userRank, timers, dateJoined or avatarUrl, are not carried across a Parcel. Nested
 * UnclaimedPrize entries follow the same two paths, each with its own field order.
 */
package net.zalvotix.androidresub.model.common;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.zalvotix.androidresub.IAvatarImageUrl;
import net.zalvotix.androidresub.megabonus.data.MegaBonusTimers;
import net.zalvotix.androidresub.model.initialize.NextLevel;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class User implements Parcelable, IAvatarImageUrl {
    public static final String DEFAULT      = "DEFAULT";
    public static final String VERIFIED     = "VERIFIED";
    public static final String UNVERIFIED   = "UNVERIFIED";
    public static final String GUEST        = "GUEST";

    /**
     * Android finds this static CREATOR field by name to rebuild a User. createFromParcel
     * delegates to the Parcel constructor, so it depends on the write order in writeToParcel.
     */
    public static final Parcelable.Creator<User> CREATOR = new Parcelable.Creator<User>() {
        @Override
        public User createFromParcel(Parcel source) {
            return new User(source);
        }

        @Override
        public User[] newArray(int size) {
            return new User[size];
        }
    };

    /**
     * This is the constructor Jackson uses before it sets properties. The three lists start empty
     * rather than null, so their getters return a list until something replaces it. An explicit
     * JSON null for "unlockedGames" or "randomText" still reaches the setters and stores null.
     */
    public User() {
        unclaimedPrizes = new ArrayList<>();
        unlockedGames   = new ArrayList<>();
        randomTextLoading = new ArrayList<>();
    }


    /**
     * Both tutorial flags come only from JSON and are not written to the Parcel, so a User rebuilt
     * from one reports false for both.
     */
    public boolean isTutorialFinished() {
        return tutorialFinished;
    }

    public boolean isTutorial2Finished() {
        return tutorialFinished2;
    }

    /**
     * userRank has no setter and is filled only through its annotated field from the "userRank"
     * key. It is not parcelled, so it is null on a User built from a Parcel or by the no-arg
     * constructor.
     */
    public UserRank getUserRank() {
        return userRank;
    }

    /**
     * Set only from JSON and not parcelled, so a rebuilt User reports 0.
     */
    public int getScratchesSweep(){ return scratchesSweep; }

    /**
     * No setter: Jackson fills the annotated field, and the Parcel path keeps the value by its
     * ordinal.
     */
    public SubscribeState getSubscribeState() {
        return subscribeState;
    }

    /**
     * Has SOURCE retention and no members, so it only marks setState's parameter in source and is
     * gone at runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface State {}

    @JsonProperty("facebookName")
    private String facebookName;

    @JsonProperty("guest")
    private boolean guest;

    @JsonProperty("subscribeState")
    private SubscribeState subscribeState;

    @JsonProperty("accountNotificationOptOut")
    private boolean accountNotificationOptOut;

    @JsonProperty("timers")
    private MegaBonusTimers timers;

    @JsonProperty("dateJoined")
    private Date dateJoined;

    @JsonProperty("initialBet")
    private int initialBet;

    @JsonProperty("tutorialFinished2")
    private boolean tutorialFinished2;

    @JsonProperty("freeSpinBet")
    private int freeSpinBet;

    @JsonProperty("purchaseMade")
    private int purchaseMade;

    @JsonProperty("scratchesRegular")
    private int scratchesRegular;

    @JsonProperty("scratchesBonus")
    private int scratchesBonus;

    @JsonProperty("freeSpinLines")
    private int freeSpinLines;

    @JsonProperty("hasUnclaimedGifts")
    private boolean hasUnclaimedGifts;

    @JsonProperty("systemDownTitle")
    private String systemDownTitle;

    /**
     * The Java name differs from its JSON key "randomText"; the accessors below carry the same key
     * so both map to this field.
     */
    @JsonProperty("randomText")
    private List<String> randomTextLoading;

    @JsonProperty("tokens")
    private long tokens;

    @JsonProperty("totalSpins")
    private long totalSpins;

    @JsonProperty("nextDrawingEntries")
    private long nextDrawingEntries;

    @JsonProperty("bigDrawingEntries")
    private long bigDrawingEntries;

    @JsonProperty("biggestTokenWin")
    private long biggestTokenWin;

    @JsonProperty("unclaimedPrizes")
    private List<UnclaimedPrize> unclaimedPrizes;

    @JsonProperty("unlockedGames")
    private List<String> unlockedGames;

    @JsonProperty("userid")
    private String userid;

    @JsonProperty("email")
    private String email;

    /**
     * The field itself is unannotated; its JSON key "avatarURL" comes from the annotated
     * accessors, whose key differs in case from the field name.
     */
    private String avatarUrl;

    @JsonProperty("level")
    private int level;

    @JsonProperty("scratchesSweep")
    private int scratchesSweep;

    @JsonProperty("maxLines")
    private int maxLines;

    @JsonProperty("lastSpinTimestamp")
    private Date lastSpinTimestamp;

    /**
     * Public as well as readable through getDayNumber; it is not written to the Parcel.
     */
    @JsonProperty("dayNumber")
    public int dayNumber;

    @JsonProperty("monthlyPrizePrefix")
    private String monthlyPrizePrefix;

    /**
     * Reached from JSON through setState under the key "state"; unlike most fields here it carries
     * no annotation of its own.
     */
    private String state;

    @JsonProperty("adsAvailable")
    private boolean adsAvailable;

    /**
     * Kept as the raw number of seconds it arrives with, unlike the drawing offsets, which are
     * turned into dates on arrival.
     */
    @JsonProperty("nextHourlyBonusInSeconds")
    private int nextHourlyBonusInSeconds;

    @JsonProperty("freeSpinsCount")
    private int freeSpinsCount;

    @JsonProperty("nextLevel")
    private NextLevel nextLevel;

    @JsonProperty("systemDownMessage")
    private String systemDownMessage;

    @JsonProperty("totalTokensWon")
    private long totalTokensWon;

    @JsonProperty("maxBet")
    private int maxBet;

    @JsonProperty("dailyDrawingNotificationOptOut")
    private boolean dailyDrawingNotificationOptOut;

    @JsonProperty("tutorialFinished")
    private boolean tutorialFinished;

    @JsonProperty("percentageMeter")
    private double percentageMeter;

    @JsonIgnore
    private Date nextDrawingDate;

    @JsonIgnore
    private Date nextMonthlyDate;

    @JsonProperty("username")
    private String username;

    @JsonProperty("percentLevelComplete")
    private float percentLevelComplete;

    @JsonProperty("sweepPopup")
    private LobbyPopup sweepPopup;

    @JsonProperty("userRank")
    private UserRank userRank;

    /**
     * The field and both accessors use the same key, which Jackson treats as one property. timers
     * is not parcelled.
     */
    @JsonProperty("timers")
    public MegaBonusTimers getTimers() {
        return timers;
    }

    @JsonProperty("timers")
    public void setTimers(MegaBonusTimers timers){this.timers = timers;}

    public int getScratchesRegular() { return scratchesRegular; }

    public void setScratchesRegular(int scratches) { scratchesRegular = scratches;}

    public int getScratchesBonus() { return scratchesBonus; }

    public void setScratchesBonus(int scratches) { scratchesBonus = scratches;}

    public String getState() {
        return state;
    }

    @JsonProperty("state")
    public void setState(@State String state) {
        this.state = state;
    }

    @JsonProperty("hasUnclaimedGifts")
    public boolean isHasUnclaimedGifts(){ return hasUnclaimedGifts;}

    @JsonProperty("hasUnclaimedGifts")
    public void setHasUnclaimedGifts(boolean hasPrizes){this.hasUnclaimedGifts = hasPrizes;}

    @JsonProperty("freeSpinLines")
    public int getFreeSpinLines(){ return freeSpinLines;}

    @JsonProperty("freeSpinLines")
    public void setFreeSpinLines(int freeSpinLines){ this.freeSpinLines = freeSpinLines;}

    @JsonProperty("freeSpinBet")
    public int getFreeSpinBet(){ return freeSpinBet;}

    @JsonProperty("freeSpinBet")
    public void setFreeSpinBet(int freeSpinBet){ this.freeSpinBet = freeSpinBet;}

    @JsonProperty("adsAvailable")
    public boolean getAdsAvailable(){ return adsAvailable; }

    @JsonProperty("adsAvailable")
    public void setAdsAvailable(boolean adsAvailable){ this.adsAvailable = adsAvailable; }

    @JsonProperty("purchaseMade")
    public int getPurchaseMade(){ return purchaseMade;}

    @JsonProperty("purchaseMade")
    public void setPurchaseMade(int purchaseMade){ this.purchaseMade = purchaseMade;}

    @JsonProperty("initialBet")
    public int getInitialBet(){ return initialBet;}

    @JsonProperty("initialBet")
    public void setInitialBet(int initialBet){ this.initialBet = initialBet;}

    @JsonProperty("monthlyPrizePrefix")
    public String getMonthlyPrizePrefix(){ return monthlyPrizePrefix;}

    @JsonProperty("monthlyPrizePrefix")
    public void setMonthlyPrizePrefix(String prefix){ this.monthlyPrizePrefix = prefix;}

    @JsonProperty("sweepPopup")
    public LobbyPopup getSweepPopup(){ return sweepPopup;}

    @JsonProperty("sweepPopup")
    public void setSweepPopup(LobbyPopup popup){ this.sweepPopup = popup;}

    /**
     * JSON carries a relative offset under "nextMonthlyTime", which is added to the device clock
     * at the moment of parsing. Because Date takes milliseconds, the offset counts as
     * milliseconds: 3600000 parsed at clock T gives T plus one hour. The result is fixed at parse
     * time and does not shift later. No getter exists for this key, so writing JSON emits no
     * "nextMonthlyTime".
     */
    @JsonProperty("nextMonthlyTime")
    public void setNextMonthlyTime(long nextMonthly) {
        nextMonthlyDate = new Date(System.currentTimeMillis() + (nextMonthly));
    }

    @JsonProperty("percentageMeter")
    public double getPercentageMeter(){ return percentageMeter; }

    @JsonProperty("percentageMeter")
    public void setPercentageMeter(double percentage){ this.percentageMeter = percentage; }

    @JsonIgnore
    public Date getNextDrawingDate() {
        return nextDrawingDate;
    }

    /**
     * Unlike the monthly date, the drawing date can also be set directly; whichever of this and
     * setNextDrawingTime runs last decides the value.
     */
    @JsonIgnore
    public void setNextDrawingDate(Date nextDrawingDate) {
        this.nextDrawingDate = nextDrawingDate;
    }

    /**
     * Null until setNextMonthlyTime has run, since nothing else assigns nextMonthlyDate.
     */
    @JsonIgnore
    public Date getNextMonthlyDrawingDate() {
        return nextMonthlyDate;
    }

    @JsonProperty("guest")
    public boolean isGuest(){
        return guest;
    }

    @JsonProperty("guest")
    public void setGuest(boolean guest){
        this.guest = guest;
    }

    /**
     * Implements IAvatarImageUrl and also maps the "facebookName" JSON key.
     */
    @Override
    @JsonProperty("facebookName")
    public String getFacebookName() {
        return facebookName;
    }

    @JsonProperty("facebookName")
    public void setFacebookName(String facebookName) {
        this.facebookName = facebookName;
    }

    /**
     * Same conversion as setNextMonthlyTime: an offset of 60000 parsed at clock T stores T plus
     * 60000 milliseconds in nextDrawingDate.
     */
    @JsonProperty("nextDrawingTime")
    public void setNextDrawingTime(long nextDrawing) {
        nextDrawingDate = new Date(System.currentTimeMillis() + (nextDrawing));
    }

    @JsonProperty("nextLevel")
    public NextLevel getNextLevel(){ return nextLevel; }

    @JsonProperty("nextLevel")
    public void setNextLevel(NextLevel level){ this.nextLevel = level; }

    @JsonProperty("percentLevelComplete")
    public float getPercentLevelComplete(){ return percentLevelComplete; }

    @JsonProperty("percentLevelComplete")
    public void setPercentLevelComplete(float percent){ this.percentLevelComplete = percent; }

    @JsonProperty("nextHourlyBonusInSeconds")
    public int getNextHourlyBonusInSeconds(){ return nextHourlyBonusInSeconds; }

    @JsonProperty("nextHourlyBonusInSeconds")
    public void setNextHourlyBonusInSeconds(int seconds){ this.nextHourlyBonusInSeconds = seconds;}

    @JsonProperty("freeSpinsCount")
    public int getFreeSpinsCount(){ return freeSpinsCount; }

    @JsonProperty("freeSpinsCount")
    public void setFreeSpinsCount(int freeSpinsCount){ this.freeSpinsCount = freeSpinsCount;}

    @JsonProperty("dailyDrawingNotificationOptOut")
    public boolean isDailyDrawingNotificationOptOut() {
        return dailyDrawingNotificationOptOut;
    }

    @JsonProperty("dailyDrawingNotificationOptOut")
    public void setDailyDrawingNotificationOptOut(boolean dailyDrawingNotificationOptOut) {
        this.dailyDrawingNotificationOptOut = dailyDrawingNotificationOptOut;
    }

    @JsonProperty("dateJoined")
    public Date getDateJoined() {
        return dateJoined;
    }

    @JsonProperty("dateJoined")
    public void setDateJoined(Date dateJoined) {
        this.dateJoined = dateJoined;
    }

    @JsonProperty("userid")
    public String getUserid() {
        return userid;
    }

    @JsonProperty("userid")
    public void setUserid(String userid) {
        this.userid = userid;
    }

    @JsonProperty("maxBet")
    public int getMaxBet() {
        return maxBet;
    }

    @JsonProperty("maxBet")
    public void setMaxBet(int maxBet) {
        this.maxBet = maxBet;
    }

    @JsonProperty("maxLines")
    public int getMaxLines() {
        return maxLines;
    }

    @JsonProperty("maxLines")
    public void setMaxLines(int maxLines) {
        this.maxLines = maxLines;
    }

    /**
     * Returns the stored list itself, so changes made by callers alter this User. With no setter,
     * Jackson fills it through the annotated field.
     */
    @JsonProperty("unclaimedPrizes")
    public List<UnclaimedPrize> getUnclaimedPrizes() {
        return unclaimedPrizes;
    }

    @JsonProperty("totalSpins")
    public long getTotalSpins() {
        return totalSpins;
    }

    @JsonProperty("totalSpins")
    public void setTotalSpins(long totalSpins) {
        this.totalSpins = totalSpins;
    }

    @JsonProperty("tokens")
    public long getTokens() {
        return tokens;
    }

    @JsonProperty("tokens")
    public void setTokens(long tokens) {
        this.tokens = tokens;
    }

    /**
     * Returns the stored list itself rather than a copy; callers that modify it change this User.
     */
    @JsonProperty("unlockedGames")
    public List<String> getUnlockedGames() {
        return unlockedGames;
    }

    @JsonProperty("unlockedGames")
    public void setUnlockedGames(List<String> unlockedGames) {
        this.unlockedGames = unlockedGames;
    }

    @JsonProperty("randomText")
    public List<String> getRandomTextLoading() {
        return randomTextLoading;
    }

    @JsonProperty("randomText")
    public void setRandomTextLoading(List<String> randomTextLoading) {
        this.randomTextLoading = randomTextLoading;
    }

    @JsonProperty("systemDownMessage")
    public String getSystemDownMessage() {
        return systemDownMessage;
    }

    @JsonProperty("systemDownMessage")
    public void setSystemDownMessage(String systemDownMessage) {
        this.systemDownMessage = systemDownMessage;
    }

    @JsonProperty("systemDownTitle")
    public String getSystemDownTitle() {
        return systemDownTitle;
    }

    @JsonProperty("systemDownTitle")
    public void setSystemDownTitle(String systemDownTitle) {
        this.systemDownTitle = systemDownTitle;
    }

    @JsonProperty("totalTokensWon")
    public long getTotalTokensWon() {
        return totalTokensWon;
    }

    @JsonProperty("totalTokensWon")
    public void setTotalTokensWon(long totalTokensWon) {
        this.totalTokensWon = totalTokensWon;
    }

    @JsonProperty("nextDrawingEntries")
    public long getNextDrawingEntries() {
        return nextDrawingEntries;
    }

    @JsonProperty("nextDrawingEntries")
    public void setNextDrawingEntries(long nextDrawingEntries) {
        this.nextDrawingEntries = nextDrawingEntries;
    }

    @JsonProperty("bigDrawingEntries")
    public long getBigDrawingEntries() {
        return bigDrawingEntries;
    }

    @JsonProperty("bigDrawingEntries")
    public void setBigDrawingEntries(long bigDrawingEntries) {
        this.bigDrawingEntries = bigDrawingEntries;
    }

    @JsonProperty("biggestTokenWin")
    public long getBiggestTokenWin() {
        return biggestTokenWin;
    }

    @JsonProperty("biggestTokenWin")
    public void setBiggestTokenWin(long biggestTokenWin) {
        this.biggestTokenWin = biggestTokenWin;
    }

    @JsonProperty("lastSpinTimestamp")
    public Date getLastSpinTimestamp() {
        return lastSpinTimestamp;
    }

    @JsonProperty("lastSpinTimestamp")
    public void setLastSpinTimestamp(Date lastSpinTimestamp) {
        this.lastSpinTimestamp = lastSpinTimestamp;
    }

    @JsonProperty("accountNotificationOptOut")
    public boolean isAccountNotificationOptOut() {
        return accountNotificationOptOut;
    }

    @JsonProperty("accountNotificationOptOut")
    public void setAccountNotificationOptOut(boolean accountNotificationOptOut) {
        this.accountNotificationOptOut = accountNotificationOptOut;
    }

    @JsonProperty("email")
    public String getEmail() {
        return email;
    }

    @JsonProperty("email")
    public void setEmail(String email) {
        this.email = email;
    }

    @JsonProperty("level")
    public int getLevel() {
        return level;
    }

    @JsonProperty("level")
    public void setLevel(int level) {
        this.level = level;
    }

    @JsonProperty("username")
    public String getUsername() {
        return username;
    }

    @JsonProperty("username")
    public void setUsername(String username) {
        this.username = username;
    }

    /**
     * Implements IAvatarImageUrl; the "avatarURL" key maps JSON onto the unannotated avatarUrl
     * field.
     */
    @Override
    @JsonProperty("avatarURL")
    public String getAvatarUrl() {
        return avatarUrl;
    }

    @JsonProperty("avatarURL")
    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public int getDayNumber() {
        return dayNumber;
    }

    /**
     * Returns the same field as getAdsAvailable. Having neither a get or is prefix nor an
     * annotation, it is not a JSON property.
     */
    public boolean adsAvailable(){
        return adsAvailable;
    }

    // region Parcelable Methods ***********************************************************************************************************

    protected User(Parcel in) {
        // Reads fields in exactly the order writeToParcel writes them. Parcel values carry no
        // names, so adding, removing or moving a field on one side only shifts every later read.
        // Booleans come back from single bytes, where any non-zero byte means true.
        accountNotificationOptOut   = in.readByte() != 0;
        email                       = in.readString();
        level                       = in.readInt();
        username                    = in.readString();
        // Supplies NextLevel's class loader because writeParcelable stores the class name ahead of
        // the data, and that name must be resolved to rebuild the nested object.
        nextLevel                   = in.readParcelable(NextLevel.class.getClassLoader());
        guest                       = in.readByte() != 0;
        facebookName                = in.readString();
        percentLevelComplete        = in.readFloat();
        nextHourlyBonusInSeconds    = in.readInt();
        freeSpinsCount              = in.readInt();
        dailyDrawingNotificationOptOut = in.readByte() != 0;
        userid                      = in.readString();
        maxBet                      = in.readInt();
        maxLines                    = in.readInt();
        // Pairs with writeTypedList, which writes a count and then each prize without a class
        // name, so the matching CREATOR must be given here. A null list written as a -1 count
        // comes back as null.
        unclaimedPrizes             = in.createTypedArrayList(UnclaimedPrize.CREATOR);
        totalSpins                  = in.readLong();
        tokens                      = in.readLong();
        // Pairs with writeStringList; a null list comes back null rather than empty.
        unlockedGames               = in.createStringArrayList();
        randomTextLoading           = in.createStringArrayList();
        systemDownMessage           = in.readString();
        systemDownTitle             = in.readString();
        totalTokensWon              = in.readLong();
        nextDrawingEntries          = in.readLong();
        bigDrawingEntries           = in.readLong();
        biggestTokenWin             = in.readLong();
        hasUnclaimedGifts           = in.readByte() != 0;
        freeSpinLines               = in.readInt();
        freeSpinBet                 = in.readInt();
        initialBet                  = in.readInt();
        purchaseMade                = in.readInt();
        adsAvailable                = in.readByte() != 0;
        monthlyPrizePrefix          = in.readString();
        percentageMeter             = in.readDouble();
        scratchesRegular            = in.readInt();
        scratchesBonus              = in.readInt();
        state                       = in.readString();
        // Turns the stored ordinal back into a constant, or -1 back into null, so the order of
        // SubscribeState constants must be the same for writer and reader.
        int subscribeOrdinal        = in.readInt();
        subscribeState              = subscribeOrdinal < 0 ? null : SubscribeState.values()[subscribeOrdinal];
    }

    /**
     * Zero declares that no file descriptors are written into the Parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This sequence is the layout that User(Parcel) reads back, and the two must change
        // together. Each boolean takes one byte, 1 for true and 0 for false.
        dest.writeByte((byte)(accountNotificationOptOut ?1:0));
        dest.writeString(email);
        dest.writeInt(level);
        dest.writeString(username);
        // The flags are passed on to the nested NextLevel so it writes itself under the same
        // conditions.
        dest.writeParcelable(nextLevel, flags);
        dest.writeByte((byte) (guest ? 1 : 0));
        dest.writeString(facebookName);
        dest.writeFloat(percentLevelComplete);
        dest.writeInt(nextHourlyBonusInSeconds);
        dest.writeInt(freeSpinsCount);
        dest.writeByte((byte)(dailyDrawingNotificationOptOut?1:0));
        dest.writeString(userid);
        dest.writeInt(maxBet);
        dest.writeInt(maxLines);
        // Each prize is written by its own writeToParcel, so the prize layout is nested inside
        // this one.
        dest.writeTypedList(unclaimedPrizes);
        dest.writeLong(totalSpins);
        dest.writeLong(tokens);
        dest.writeStringList(unlockedGames);
        dest.writeStringList(randomTextLoading);
        dest.writeString(systemDownMessage);
        dest.writeString(systemDownTitle);
        dest.writeLong(totalTokensWon);
        dest.writeLong(nextDrawingEntries);
        dest.writeLong(bigDrawingEntries);
        dest.writeLong(biggestTokenWin);
        dest.writeByte((byte)(hasUnclaimedGifts?1:0));
        dest.writeInt(freeSpinLines);
        dest.writeInt(freeSpinBet);
        dest.writeInt(initialBet);
        dest.writeInt(purchaseMade);
        dest.writeByte((byte)(adsAvailable?1:0));
        dest.writeString(monthlyPrizePrefix);
        dest.writeDouble(percentageMeter);
        dest.writeInt(scratchesRegular);
        dest.writeInt(scratchesBonus);
        dest.writeString(state);
        // Writes the ordinal of subscribeState, or -1 as a null marker when it is unset.
        dest.writeInt(subscribeState == null ? -1 : subscribeState.ordinal());
    }

// endregion

// region Unclaimed Prize Data Structure ***********************************************************************************************

    @JsonIgnoreProperties(ignoreUnknown = true)
    @JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
    public static class UnclaimedPrize implements Parcelable {

        /**
         * All fields are public and Jackson sets them directly. The Parcel layout below follows
         * its own order, not the declaration order.
         */
        @JsonProperty("cashValue")
        public int cashValue;

        @JsonProperty("type")
        public String type;

        @JsonProperty("prizeId")
        public String prizeId;

        @JsonProperty("drawingDate")
        public long drawingDate;

        @JsonProperty("viewed")
        public boolean viewed;

        @JsonProperty("daysRemaining")
        public int daysRemaining;

        @JsonProperty("tokenValue")
        public int tokenValue;

        @JsonProperty("claimId")
        public String claimId;

        @JsonIgnore
        public boolean isInstantSweeps(){
            return type.equalsIgnoreCase("IWSWEEPS");
        }

        /**
         * Must mirror writeToParcel field for field. Because User reads prizes inside its own
         * Parcel, a mismatch here would also misread every User field after the list.
         */
        protected UnclaimedPrize(Parcel in) {
            daysRemaining   = in.readInt();
            drawingDate     = in.readLong();
            viewed          = in.readByte() != 0;
            type            = in.readString();
            prizeId         = in.readString();
            cashValue       = in.readInt();
            tokenValue      = in.readInt();
            claimId         = in.readString();
        }

        /**
         * Needed by Jackson, which builds each prize with this constructor before setting the
         * public fields.
         */
        public UnclaimedPrize(){}

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(daysRemaining);
            dest.writeLong(drawingDate);
            dest.writeByte((byte) (viewed ? 1 : 0));
            dest.writeString(type);
            dest.writeString(prizeId);
            dest.writeInt(cashValue);
            dest.writeInt(tokenValue);
            dest.writeString(claimId);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Used by Android and by User's createTypedArrayList to rebuild each prize from the
         * Parcel.
         */
        public static final Parcelable.Creator<UnclaimedPrize> CREATOR = new Parcelable.Creator<UnclaimedPrize>() {
            @Override
            public UnclaimedPrize createFromParcel(Parcel in) {
                return new UnclaimedPrize(in);
            }

            @Override
            public UnclaimedPrize[] newArray(int size) {
                return new UnclaimedPrize[size];
            }
        };
    }

// endregion
}
