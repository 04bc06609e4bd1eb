/*
 * JSON model that holds one list of long values per bonus provider, keyed by the same upper-case
 * names as the MegaBonusProvider constants. The fields default to null, and the getters turn a
 * null list into an empty one so callers can iterate without null checks.
 */
package net.zalvotix.androidresub.megabonus.data;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Collections;
import java.util.List;

public class MegaBonusTimers {

    @JsonProperty("MEGABONUS")
    private final List<Long> megaBonus;

    @JsonProperty("FREESPINBONUS")
    private final List<Long> freeSpinsBonus;

    @JsonProperty("MINIBONUS")
    private final List<Long> miniBonus;

    @JsonProperty("SWEEPSTAKES_PREMIUM")
    private final List<Long> sweepPremium;

    @JsonProperty("SWEEPSTAKES_NON_IW")
    private final List<Long> sweepNonIw;

    @JsonProperty("SWEEPSTAKES_CLASSIC")
    private final List<Long> sweepClassic;

    /**
     * Reached only through the no-argument constructor, so every list starts null and only
     * deserialization fills it.
     */
    private MegaBonusTimers(final List<Long> megaBonus,
                            final List<Long> freeSpinsBonus,
                            final List<Long> miniBonus,
                            final List<Long> sweepPremium,
                            final List<Long> sweepNonIw,
                            final List<Long> sweepClassic) {
        this.megaBonus = megaBonus;
        this.freeSpinsBonus = freeSpinsBonus;
        this.miniBonus = miniBonus;
        this.sweepPremium = sweepPremium;
        this.sweepNonIw = sweepNonIw;
        this.sweepClassic = sweepClassic;
    }

    public MegaBonusTimers() {
        this(null, null, null, null, null, null);
    }

    /**
     * An absent key yields the shared immutable empty list, so adding to the result throws in that
     * case. A present key returns the stored list itself.
     */
    public List<Long> getMegaBonus() {
        return megaBonus == null ? Collections.emptyList() : megaBonus;
    }

    public List<Long> getMiniBonus() {
        return miniBonus == null ? Collections.emptyList() : miniBonus;
    }

    public List<Long> getFreeSpinsBonus() {
        return freeSpinsBonus == null ? Collections.emptyList() : freeSpinsBonus;
    }

    public List<Long> getSweepClassic() {
        return sweepClassic == null ? Collections.emptyList() : sweepClassic;
    }

    public List<Long> getSweepPremium() {
        return sweepPremium == null ? Collections.emptyList() : sweepPremium;
    }

    public List<Long> getSweepNonIw() {
        return sweepNonIw == null ? Collections.emptyList() : sweepNonIw;
    }
}
