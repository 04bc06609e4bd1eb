/*
 * Kinds of bonus reward. Each JSON name matches its constant name, and MegaBonusWinRo parcels a
 * value by its ordinal.
 */
package net.zalvotix.androidresub.megabonus.data;

import com.fasterxml.jackson.annotation.JsonProperty;

public enum  MegaBonusType {

   @JsonProperty("ENTRIES")
    ENTRIES
    , @JsonProperty("SWEEPS_ENTRIES")
    SWEEPS_ENTRIES
    , @JsonProperty("TOKENS")
    TOKENS
    , @JsonProperty("GREENCARD")
    GREENCARD
    , @JsonProperty("GOLDCARD")
    GOLDCARD
    , @JsonProperty("FREE_SPINS")
    FREE_SPINS
}
