/*
 * Carries a finished game's results as an immutable Parcelable, so they can be passed between
 * Android components in a Bundle or Intent. The results are the score, board type, timer and tile
 * bonus percentages, and total win. writeToParcel and the Parcel constructor must use the same
 * field order and types.
 */
package net.zalvotix.androidresub.game.domain;

import android.os.Parcel;
import android.os.Parcelable;

public class Congrats implements Parcelable {
    private final int score;
    private final int gameBoardType;
    private final int timerBonusPercent;
    private final int tileBonusPercent;
    private final long totalWin;

    /**
     * The fourth argument, named rotationBonusPercent, is stored as the tile bonus and returned by
     * getTileBonusPercent.
     */
    public Congrats(
            final int score,
            final int gameBoardType,
            final int timerBonusPercent,
            final int rotationBonusPercent,
            final long totalWin) {
        this.score = score;
        this.gameBoardType = gameBoardType;
        this.timerBonusPercent = timerBonusPercent;
        this.tileBonusPercent = rotationBonusPercent;
        this.totalWin = totalWin;
    }

    public int getScore() {
        return score;
    }

    public int getGameBoardType() {
        return gameBoardType;
    }

    public int getTimerBonusPercent() {
        return timerBonusPercent;
    }

    public int getTileBonusPercent() {
        return tileBonusPercent;
    }

    public long getTotalWin() {
        return totalWin;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes four ints and then one long. Reordering these writes without changing the Parcel
     * constructor would shift every field on read.
     */
    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeInt(score);
        dest.writeInt(gameBoardType);
        dest.writeInt(timerBonusPercent);
        dest.writeInt(tileBonusPercent);
        dest.writeLong(totalWin);
    }

    public Congrats(final Parcel in) {
        score = in.readInt();
        gameBoardType = in.readInt();
        timerBonusPercent = in.readInt();
        tileBonusPercent = in.readInt();
        totalWin = in.readLong();
    }

    /**
     * Android needs this static CREATOR field to rebuild instances from a Parcel; newArray only
     * allocates an empty typed array.
     */
    public static final Creator<Congrats> CREATOR =
            new Creator<Congrats>() {
                @Override
                public Congrats createFromParcel(final Parcel source) {
                    return new Congrats(source);
                }

                @Override
                public Congrats[] newArray(final int size) {
                    return new Congrats[size];
                }
            };
}
