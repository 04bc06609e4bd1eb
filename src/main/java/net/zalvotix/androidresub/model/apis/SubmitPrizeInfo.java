/*
 * Sends a prize claim for a draw. claimPrize URL-encodes the six address parts and fills the
 * submit_prize_url template with them, the ids, the payment type and the version. It then issues
 * the request through one lazily created shared instance and returns the result.
 */
package net.zalvotix.androidresub.model.apis;

import android.content.Context;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import net.zalvotix.androidresub.Constants;
import net.zalvotix.androidresub.R;
import net.zalvotix.androidresub.ZalvoTixApplication;
import net.zalvotix.androidresub.data.DataModule;
import net.zalvotix.androidresub.data.source.remote.info.RespCode;
import net.zalvotix.androidresub.model.Root;
import net.zalvotix.androidresub.model.initialize.Initialize;

@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class SubmitPrizeInfo extends Root<SubmitPrizeInfo> {

	private static SubmitPrizeInfo getResource() {
		return LazyHolder.resource;
	}

	private SubmitPrizeInfo() {
		super(RespCode.FULFILL);
	}

	/**
	 * address must hold at least six entries in the order given by the index constants below; a
	 * shorter array throws ArrayIndexOutOfBoundsException.
	 */
	public static SubmitPrizeInfo claimPrize(Context context, String drawId, String paymentType, String[] address) {
		String deviceId = Initialize.getDeviceId(context);
		ZalvoTixApplication.APP.getAppPreferences();
		String userId = DataModule.provideRepo().userId();
		String url = null;
		try {
			url = context.getString(R.string.submit_prize_url,
					Root.getServerEndpoint(),
					deviceId,
					userId,
					drawId,
					URLEncoder.encode(address[NAME], "UTF-8"),
					URLEncoder.encode(address[ADDRESS], "UTF-8"),
					URLEncoder.encode(address[CITY], "UTF-8"),
					URLEncoder.encode(address[STATE], "UTF-8"),
					URLEncoder.encode(address[ZIPCODE], "UTF-8"),
					URLEncoder.encode(address[EMAIL], "UTF-8"),
					paymentType,
					Constants.getVersion()
			);
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is a charset every Java platform must support, so this branch is not expected
			// to run.
			e.printStackTrace();
		}

		return getResource().get(url, true, false);
	}

	private final static int NAME = 0;
	private final static int ADDRESS = 1;
	private final static int CITY = 2;
	private final static int STATE = 3;
	private final static int ZIPCODE = 4;
	private final static int EMAIL = 5;

	private static class LazyHolder {
		public static SubmitPrizeInfo resource = new SubmitPrizeInfo();
	}
}
