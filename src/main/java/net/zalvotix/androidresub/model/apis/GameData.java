/*
 * Models the game configuration returned by the game-data request: reel strings, maximum bet, line
 * count and sweeps data. Jackson parses the "data" object of the reply into the nested Data class.
 * The request's URL template is supplied to Root by overriding getUrlResourceId.
 */
package net.zalvotix.androidresub.model.apis;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import net.zalvotix.androidresub.R;
import net.zalvotix.androidresub.data.source.remote.info.RespCode;
import net.zalvotix.androidresub.model.Root;
import net.zalvotix.androidresub.model.common.Sweeps;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class GameData extends Root<GameData> {

    /**
     * Null until a reply that contains a "data" field has been parsed into this object.
     */
    @JsonProperty("data")
    private Data data;

    public GameData() {
        super(RespCode.GAME_DATA);
    }

    public synchronized Data getData() {
        return this.data;
    }

    /**
     * Supplies the string resource id of this request's URL template, gamedata_url.
     */
    @Override
    protected int getUrlResourceId() {
        return R.string.gamedata_url;
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    @JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
    public static class Data {
        @JsonProperty("reels")
        public String[] reels;
        @JsonProperty("maxBet")
        public int maxBet;
        @JsonProperty("linesCount")
        public int linesCount;
        @JsonProperty("sweeps")
        public Sweeps sweeps;
    }
}
