/*
 * Jackson data holder for one in-app purchase item, mapping JSON keys to fields through
 * @JsonProperty. Only dollarPrice and iapCode have accessors; the other fields are package-private
 * or private and are filled by Jackson directly. thankYous starts as an empty list, so it stays
 * non-null when the key is absent from the JSON.
 */
package net.zalvotix.androidresub.analytics;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

public class InAppPurchaseInfo {

        @JsonProperty("dbId")
        int dbId;

        @JsonProperty("tableName")
        String tableName;

        @JsonProperty("iapCode")
        private String iapCode;

        @JsonProperty("iapType")
        String iapType;

        /**
         * "new" is a Java keyword, so the JSON key maps to a field with another name.
         */
        @JsonProperty("new")
        boolean newItem;

        @JsonProperty("dirty")
        boolean dirty;

        @JsonProperty("thankYouCoins")
        float thankYouCoins;

        @JsonProperty("thankYouSpins")
        float thankYouSpins;

        @JsonProperty("thankYouEntries")
        float thankYouEntries;

        @JsonProperty("defaultAmount")
        float defaultAmount;

        @JsonProperty("dollarPrice")
        float dollarPrice;

        @JsonProperty("thankYous")
        private List<ThankYouClass> thankYous = new ArrayList<>();

        @JsonProperty("dollarPrice")
        public float getDollarPrice() {
                return dollarPrice;
        }

        @JsonProperty("dollarPrice")
        public float setDollarPrice(float dollarPrice) {
                return this.dollarPrice = dollarPrice;
        }

        @JsonProperty("iapCode")
        public String getIapCode() {
                return iapCode;
        }

        @JsonProperty("iapCode")
        public String setiapCode(String iapCode) {
                return this.iapCode = iapCode;
        }
        }
