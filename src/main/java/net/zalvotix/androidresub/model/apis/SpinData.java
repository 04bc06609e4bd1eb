/*
 * Models the reply to a spin: the reel indices, the total and per-line payouts, bonus and scratch
 * values, and any instant win, popups or sweeps sent with it. SpinData binds the JSON data object
 * into Data, which nests Results and, inside it, an array of PayoutLine. It also overrides Root's
 * URL hook with the spin data resource. Each level's toString prints arrays by content for
 * logging.
 */
package net.zalvotix.androidresub.model.apis;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.util.Arrays;

import net.zalvotix.androidresub.R;
import net.zalvotix.androidresub.data.source.remote.info.RespCode;
import net.zalvotix.androidresub.model.Root;
import net.zalvotix.androidresub.model.common.LobbyPopup;
import net.zalvotix.androidresub.model.common.Sweeps;
import net.zalvotix.androidresub.model.common.User;

@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class SpinData extends Root<SpinData> {
	
	@JsonProperty("data")
	private Data data;

	/**
	 * No-argument constructor for Jackson; the object starts with a null user and null data.
	 */
	public SpinData() {
        this(null, null);
	}

	/**
	 * Tags the object with RespCode.SPIN_DATA, stores the user through Root's setter, then keeps
	 * data.
	 */
	public SpinData(User user, Data data) {
		super(RespCode.SPIN_DATA);
		setUser(user);
		this.data = data;
	}
	
	public synchronized Data getData() {
		return data;
	}
	
	@Override
	public String toString() {
		return "SpinData{" +
				"data=" + data +
				'}';
	}

	@Override
	protected int getUrlResourceId() {
		return R.string.spindata_url;
	}

	@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class Data {
		/**
		 * The JSON key is results while the field is result; the annotation maps one to the other.
		 */
		@JsonProperty("results")
		public Results result;

		@JsonProperty("popup")
		public LobbyPopup popup;

		@JsonProperty("spinPopup")
		public LobbyPopup spinPopup;

		@JsonProperty("sweeps")
		public Sweeps sweeps;
		
		@Override
		public String toString() {
			return "Data{" +
					"result=" + result +
					", popup=" + popup +
					", spinPopup=" + spinPopup +
					", sweeps=" + sweeps +
					'}';
		}

		@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
		@JsonIgnoreProperties(ignoreUnknown = true)
		public static class Results {
			@JsonProperty("instantWinner")
			public User.UnclaimedPrize instantWinner;

			@JsonProperty("reelIndices")
			public int[] reelIndices;

			@JsonProperty("totalPayout")
			public long totalPayout;

			@JsonProperty("bonusValues")
			public int[] bonusValues;

			@JsonProperty("bonusGameMultiplier")
			public int bonusGameMultiplier;

			@JsonProperty("payouts")
			public PayoutLine[] payouts;

			@JsonProperty("freeSpins")
			public int freeSpins;

			@JsonProperty("scratchCards")
			public int scratchCards;

			@JsonProperty("scratchValues")
			public int[] scratchValues;

			@Override
			public String toString() {
				return "Results{" +
						"instantWinner=" + instantWinner +
						", reelIndices=" + Arrays.toString(reelIndices) +
						", totalPayout=" + totalPayout +
						", bonusValues=" + Arrays.toString(bonusValues) +
						", bonusGameMultiplier=" + bonusGameMultiplier +
						", payouts=" + Arrays.toString(payouts) +
						", freeSpins=" + freeSpins +
						", scratchCards=" + scratchCards +
						", scratchValues=" + Arrays.toString(scratchValues) +
						'}';
			}
		}
	}

	/**
	 * One payout line: the payline number, the rows array, a bonus flag, the combo pattern text
	 * and the amount.
	 */
	public static class PayoutLine {
		@JsonProperty("payline")
		public int payline;

		@JsonProperty("rows")
		public int[] rows;

		@JsonProperty("bonus")
		public boolean bonus;

		@JsonProperty("comboPattern")
		public String comboPattern;

		@JsonProperty("amount")
		public int amount;

		@Override
		public String toString() {
			return "PayoutLine{" +
					"payline=" + payline +
					", rows=" + Arrays.toString(rows) +
					", bonus=" + bonus +
					", comboPattern='" + comboPattern + '\'' +
					", amount=" + amount +
					'}';
		}
	}
}
