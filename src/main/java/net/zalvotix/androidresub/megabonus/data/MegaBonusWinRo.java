/*
 * Model of a single bonus win that is read from JSON and passed between Android components as a
 * Parcelable. writeToParcel and the Parcel constructor must write and read the six fields in the
 * same order: provider, type, amount, multiplier, user, position. Both enums travel as ordinals,
 * so reordering their constants changes what an already written parcel decodes to.
 */
package net.zalvotix.androidresub.megabonus.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonProperty;

import net.zalvotix.androidresub.model.common.User;

public class MegaBonusWinRo implements Parcelable {

    @JsonProperty("bonusProvider")
    private final MegaBonusProvider bonusProvider;

    @JsonProperty("type")
    private final MegaBonusType type;

    @JsonProperty("amount")
    private final int amount;

    @JsonProperty("multiplier")
    private final int multiplier;

    @JsonProperty("user")
    private final User user;

    @JsonProperty("position")
    private final int position;

    /**
     * The argument order differs from the parcel order, because amount comes before type here.
     */
    public MegaBonusWinRo(final MegaBonusProvider bonusProvider,
                          final int amount,
                          final MegaBonusType type,
                          final int multiplier,
                          final User user,
                          final int position) {
        this.bonusProvider = bonusProvider;
        this.amount = amount;
        this.type = type;
        this.multiplier = multiplier;
        this.user = user;
        this.position = position;
    }

    /**
     * No-argument constructor for deserialization, with null enums and user and zero numbers.
     */
    public MegaBonusWinRo() {
        this(null, 0, null, 0, null, 0);
    }

    protected MegaBonusWinRo(final Parcel in) {
        // Indexes values() by the stored ordinal, so an ordinal outside the array throws
        // ArrayIndexOutOfBoundsException.
        bonusProvider = MegaBonusProvider.values()[in.readInt()];
        type = MegaBonusType.values()[in.readInt()];
        amount = in.readInt();
        multiplier = in.readInt();
        // Reads the user as a nested Parcelable with its class loader, matching writeParcelable in
        // writeToParcel.
        user = in.readParcelable(User.class.getClassLoader());
        position = in.readInt();

    }

    /**
     * Android uses CREATOR to rebuild single instances and arrays from a Parcel.
     */
    public static final Creator<MegaBonusWinRo> CREATOR = new Creator<MegaBonusWinRo>() {
        @Override
        public MegaBonusWinRo createFromParcel(Parcel in) {
            return new MegaBonusWinRo(in);
        }

        @Override
        public MegaBonusWinRo[] newArray(int size) {
            return new MegaBonusWinRo[size];
        }
    };

    public MegaBonusProvider getBonusProvider() {
        return bonusProvider;
    }

    public int getAmount() {
        return amount;
    }

    public MegaBonusType getType() {
        return type;
    }

    public int getMultiplier() {
        return multiplier;
    }

    public User getUser() {
        return user;
    }

    public int getPosition() {
        return position;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        // Writes the enums as ordinals, which the Parcel constructor turns back into constants
        // with values()[ordinal].
        dest.writeInt(bonusProvider.ordinal());
        dest.writeInt(type.ordinal());
        dest.writeInt(amount);
        dest.writeInt(multiplier);
        dest.writeParcelable(user, flags);
        dest.writeInt(position);
    }

    @Override
    public String toString() {
        return "MegaBonusWinRo{" +
                "bonusProvider=" + bonusProvider +
                ", amount=" + amount +
                ", type=" + type +
                ", multiplier=" + multiplier +
                ", user=" + user +
                ", position=" + position +
                '}';
    }
}
