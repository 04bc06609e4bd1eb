/*
 * Packs a purchase's source and optional campaign into a comma-separated key,value string and
 * parses it back. toString writes source,<NAME> and, if a campaign is set, campaign,<name>. from
 * splits on commas and pairs keys with values, falling back to a POPUP payload for empty,
 * odd-length or source-less text.
 */
package net.zalvotix.androidresub.iap;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class DeveloperPayload {
    private static final String SOURCE = "source";
    private static final String CAMPAIGN = "campaign";

    private final PurchaseSource purchaseSource;
    private final String campaignName;

    public DeveloperPayload(PurchaseSource source, String campaign) {
        purchaseSource = source;
        campaignName = campaign;
    }

    public DeveloperPayload(PurchaseSource source) {
        this(source, null);
    }

    public static DeveloperPayload from(String payload) {
        if (!TextUtils.isEmpty(payload)) {
            String[] segments = payload.split(",");
            if (segments.length % 2 == 0) {
                Map<String, String> dict = new HashMap<>();

                // Pairs even and odd segments; a repeated key keeps its last value, and a campaign
                // name containing a comma shifts the pairs.
                for (int i = 0; i < segments.length; i = i + 2) {
                    dict.put(segments[i], segments[i+1]);
                }

                if (dict.get(SOURCE) != null) {
                    // valueOf throws IllegalArgumentException for a name not in PurchaseSource, so
                    // only the empty, odd-length or missing-source cases fall back to POPUP.
                    PurchaseSource source = PurchaseSource.valueOf(dict.get(SOURCE));
                    String campaign = dict.get(CAMPAIGN);
                    return new DeveloperPayload(source, campaign);
                }
            }
        }

        return new DeveloperPayload(PurchaseSource.POPUP);
    }

    public PurchaseSource getPurchaseSource() {
        return purchaseSource;
    }

    public String getCampaignName() {
        return campaignName;
    }

    @Override
    public String toString() {
        String result = SOURCE + "," + purchaseSource;

        // For example, STORE with campaign spring gives source,STORE,campaign,spring; a null or
        // empty campaign gives source,STORE, which from reads back with a null campaign.
        if (!TextUtils.isEmpty(campaignName)) {
            result += "," + CAMPAIGN + "," + campaignName;
        }

        return result;
    }
}
