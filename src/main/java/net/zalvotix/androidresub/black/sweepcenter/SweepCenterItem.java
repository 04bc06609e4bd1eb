/*
 * Immutable sweepstake entry that the adapter and view holders share, and that can cross Android
 * process boundaries as a Parcelable. The name checks compare an interned name with string
 * literals, so they need a non-null name. The timing check compares end with the current
 * wall-clock time. Equality covers the timing, amount and name fields but not the hidden flag or
 * the hidden message.
 */
package net.zalvotix.androidresub.black.sweepcenter;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class SweepCenterItem implements Parcelable {

    /**
     * start and end are epoch milliseconds: the nested holder formats them as dates, and
     * isLifespanMore2Minutes compares end with the current time.
     */
    final long start;

    final long end;

    final String name;

    /**
     * Raw count; the UI shows it divided by 10000.
     */
    final long entries;

    final long cash;

    /**
     * Zero means no running timer, and the nested holder then hides entries and the countdown.
     */
    final long timerLeft;

    final boolean hidden;

    final String hiddenMessage;

    /**
     * Only cash is set. The null name makes the name checks throw, so isReadyToShowInterstitial on
     * a stub throws NullPointerException.
     */
    static SweepCenterItem createStubPlaceholder(final int cash) {
        return new SweepCenterItem(0, 0, null, 0, cash, 0, false, null);
    }

    SweepCenterItem(final long start, final long end, final String name, final long entries, final long cash,
        final long timerLeft, final boolean hidden, final String hiddenMessage) {
        this.start = start;
        this.end = end;
        this.name = name;
        this.entries = entries;
        this.cash = cash;
        this.timerLeft = timerLeft;
        this.hidden = hidden;
        this.hiddenMessage = hiddenMessage;
    }

    public String getName() {
        return name;
    }

    public boolean isIWPremium() {
        // intern returns the canonical instance and literals are interned, so == here matches
        // equals; a null name throws.
        return name.intern() == "premium";
    }

    public boolean isIWClassic() {
        return name.intern() == "classic";
    }

    public boolean isDaily() {
        return name.intern() == "daily";
    }

    public boolean isLifespanMore2Minutes() {
        // True only when end is more than two minutes ahead. With end 90 s ahead it is false.
        return end - System.currentTimeMillis() > TimeUnit.MINUTES.toMillis(2);
    }

    public long entriesUiFormatted() {
        // Integer division drops the remainder: 25000 entries give 2, and anything below 10000
        // gives 0.
        return (entries / 10000L);
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        final SweepCenterItem item = (SweepCenterItem) o;

        // hidden and hiddenMessage are left out, so two items that differ only in those fields are
        // equal; hashCode uses the same six fields to stay consistent.
        return new EqualsBuilder()
            .append(start, item.start)
            .append(end, item.end)
            .append(entries, item.entries)
            .append(cash, item.cash)
            .append(timerLeft, item.timerLeft)
            .append(name, item.name)
            .isEquals();
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder(17, 37)
            .append(start)
            .append(end)
            .append(name)
            .append(entries)
            .append(cash)
            .append(timerLeft)
            .toHashCode();
    }

    protected SweepCenterItem(final Parcel in) {
        // Reads in exactly the order that writeToParcel writes; changing only one side misreads
        // every later field.
        start = in.readLong();
        end = in.readLong();
        name = in.readString();
        entries = in.readLong();
        cash = in.readLong();
        timerLeft = in.readLong();
        // hidden is sent as a byte, 1 for true and 0 for false.
        hidden = in.readByte() != 0;
        hiddenMessage = in.readString();
    }

    public static final Creator<SweepCenterItem> CREATOR = new Creator<SweepCenterItem>() {
        @Override
        public SweepCenterItem createFromParcel(final Parcel in) {
            return new SweepCenterItem(in);
        }

        @Override
        public SweepCenterItem[] newArray(int size) {
            return new SweepCenterItem[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeLong(start);
        dest.writeLong(end);
        dest.writeString(name);
        dest.writeLong(entries);
        dest.writeLong(cash);
        dest.writeLong(timerLeft);
        dest.writeByte((byte) (hidden ? 1 : 0));
        dest.writeString(hiddenMessage);
    }

    public boolean isReadyToShowInterstitial() {
        // Name daily with end five minutes away gives true; the same item with end 90 seconds away
        // gives false; name weekly always gives false.
        return (isIWClassic() || isIWPremium() || isDaily()) && isLifespanMore2Minutes();
    }
}
