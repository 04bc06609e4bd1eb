/*
 * Refreshes the client's cached startup data from the server. updateValues fetches a reply and,
 * only when its status code is SUCCESS, copies the purchase popup into the shared Initialize
 * object. It then copies each non-null section of the reply into that object; a section that comes
 * back null leaves the cached value unchanged. The reply is returned whenever one arrives,
 * successful or not.
 */
package net.zalvotix.androidresub.model.apis;

import android.content.Context;

import com.annimon.stream.Optional;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.util.HashMap;
import java.util.Map;

import net.zalvotix.androidresub.Constants;
import net.zalvotix.androidresub.InitializeUtil;
import net.zalvotix.androidresub.R;
import net.zalvotix.androidresub.data.DataModule;
import net.zalvotix.androidresub.data.source.remote.info.RespCode;
import net.zalvotix.androidresub.model.Root;
import net.zalvotix.androidresub.model.common.User;
import net.zalvotix.androidresub.model.initialize.InitializationData;
import net.zalvotix.androidresub.model.initialize.Initialize;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class UpdateValues extends Root<UpdateValues> {

	private static UpdateValues getResource() {
		return LazyHolder.resource;
	}

	UpdateValues() {
		super(RespCode.UPDATED_VALUES);
	}

	/**
	 * The caller has already checked that Initialize.get() is non-null; each block below replaces
	 * one cached section only when the reply carries it.
	 */
	private static void processUpdatedValues(UpdateValues v) {
		InitializationData resp = v.getData();

		if (null == resp) {
			return;
		}

        Optional.ofNullable(v)
                .map(Root::getUser)
                .map(User::getUserRank)
                .map(userRank ->{
                    Map<String, String> eventMap = new HashMap<>();
                    eventMap.put("prop", String.valueOf(userRank.getRank()));
                    return eventMap;
                }).executeIfPresent(map -> {
                });

		// get the values
		if (null != v.getInstantWinnerClassicGame()) {
			InitializeUtil.updateInstantWinnerClassicGame(v.getInstantWinnerClassicGame());
		}
		if (null != v.getInstantWinnerGame()) {
			InitializeUtil.updateInstantWinnerGame(v.getInstantWinnerGame());
		}
		if (null != v.getData().getOutOfCoins()) {
			Initialize.get().getData().setOutOfCoins(v.getData().getOutOfCoins());
		}
		if (null != v.getData().getCollectBonus()) {
			Initialize.get().getData().setCollectBonus(v.getData().getCollectBonus());
		}
		if (null != v.getData().getPlayerClub()) {
			Initialize.get().getData().setPlayerClub(v.getData().getPlayerClub());
		}
		if (null != v.getData().getClientSettings()) {
			Initialize.get().getData().setClientSettings(v.getData().getClientSettings());
		}
		if (null != resp.getMessages()) {
			Initialize.get().getData().setMessages(resp.getMessages());
		}
     
	}

	/**
	 * Returns null only when get yields null; a reply that is not SUCCESS is still returned, just
	 * not applied.
	 */
	public static UpdateValues updateValues(Context context, String trackingId) {
		String deviceId = Initialize.getDeviceId(context);
		String userId = DataModule.provideRepo().userId();
		String loginUrl = context.getString(R.string.update_values_url,
				net.zalvotix.androidresub.model.Root.getServerEndpoint(),
				deviceId,
				userId,
				trackingId,
				Constants.getVersion()
		);
		UpdateValues response = UpdateValues.getResource().get(loginUrl, false, false);
		if (null != response) {
			// If the updateValues call returned success, then we will process it
			// otherwise, discard it entirely.
			if ("SUCCESS".equalsIgnoreCase(response.getStatus().getStatusCode())) {
				Initialize init = Initialize.get();
				if (null != init) {
					// This runs before the data check, so the popup updates even when the reply
					// has no data.
					init.setIapNoPurchasePopup(response.getIapNoPurchasePopup());
					if (null != response.getData()) {
						processUpdatedValues(response);
					}
				}
			}
			return response;
		}
		return null;
	}

	private static class LazyHolder {
		public static UpdateValues resource = new UpdateValues();
	}

	@JsonProperty("data")
	private InitializationData data;

	/**
	 * getData locks this private object rather than the instance itself.
	 */
	private final Object dataMutex = new Object();

	@JsonProperty("data")
	public InitializationData getData() {
		synchronized (dataMutex) {
			return data;
		}
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		// Comparing getClass means a subclass instance is never equal to an UpdateValues.
		if (o == null || getClass() != o.getClass()) return false;

		UpdateValues that = (UpdateValues) o;

		// Only data is compared, so two replies with equal data but a different status or user are
		// equal.
		return new EqualsBuilder()
				.append(data, that.data)
				.isEquals();
	}

	@Override
	public int hashCode() {
		// HashCodeBuilder needs an odd initial value and multiplier, which 17 and 37 are. Hashing
		// only data keeps hashCode consistent with equals.
		return new HashCodeBuilder(17, 37)
				.append(data)
				.toHashCode();
	}
}
