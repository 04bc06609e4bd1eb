/*
 * Fetches the user's transactions for one day. getTransactions formats the given Date as
 * yyyy-MM-dd and adds the device's default time zone id, device id, user id, endpoint and app
 * version to the get_transactions_url template. It then issues the request through one lazily
 * created instance. Jackson parses the reply's "data" array into Transaction objects, and that
 * list is returned; a null reply gives null. Transaction mirrors one JSON entry and exposes it
 * through synchronized accessors.
 */
package net.zalvotix.androidresub.model.apis;

import android.content.Context;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import net.zalvotix.androidresub.Constants;
import net.zalvotix.androidresub.R;
import net.zalvotix.androidresub.ZalvoTixApplication;
import net.zalvotix.androidresub.data.DataModule;
import net.zalvotix.androidresub.data.source.remote.info.RespCode;
import net.zalvotix.androidresub.model.Root;
import net.zalvotix.androidresub.model.initialize.Initialize;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class GetTransactions extends Root<GetTransactions>{
    /**
     * Pattern yyyy-MM-dd gives a four-digit year, two-digit month and two-digit day joined by
     * hyphens. Locale.US keeps the digits ASCII whatever the device language is. The formatter
     * uses the JVM default time zone, the same zone whose id is sent beside the date.
     */
    static final DateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

    private static GetTransactions getResource() {
        return LazyHolder.resource;
    }

    private GetTransactions() {
        super(RespCode.TRANSACTIONS);
    }

    public static List<Transaction> getTransactions(Context context, Date date) {
        String androidId = Initialize.getDeviceId(context);
        ZalvoTixApplication.APP.getAppPreferences();
        String userId = DataModule.provideRepo().userId();
        // The date slot and the time zone id slot both come from the default zone. Together they
        // describe the same local calendar day.
        String url = context.getString(R.string.get_transactions_url,
                                       Root.getServerEndpoint(),
                                       androidId,
                                       userId,
                                       dateFormatter.format(date),
                                       TimeZone.getDefault().getID(),
                                       Constants.getVersion());
        GetTransactions wrapper = getResource().get(url, true, false);
        // A null wrapper gives null. Otherwise the list is returned, and it is itself null if the
        // reply carried no "data" field.
        return wrapper == null ? null : wrapper.getData();
    }

    @JsonProperty("data")
    List<Transaction> data;

    @JsonProperty("data")
    public synchronized List<Transaction> getData() {
        return this.data;
    }

    public synchronized void setData(List<Transaction> transactions) {
        this.data = transactions;
    }

    private static class LazyHolder {
        public static GetTransactions resource = new GetTransactions();
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    @JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
    public static class Transaction {

        @JsonProperty("date")
        String date;
        @JsonProperty("code")
        String code;
        @JsonProperty("amount")
        int amount;
        @JsonProperty("description")
        String description;
        @JsonProperty("timestamp")
        long timestamp;
        @JsonProperty("unit")
        private String unit;

        /**
         * Every accessor in this class synchronizes on the Transaction instance, so a read and a
         * write from different threads use the same lock.
         */
        @JsonProperty("date")
        public synchronized String getDate() {
            return this.date;
        }

        public synchronized void setDate(String timestamp) {
            this.date = timestamp;
        }

        @JsonProperty("code")
        public synchronized String getCode() {
            return this.code;
        }

        public synchronized void setCode(String type) {
            this.code = type;
        }

        @JsonProperty("amount")
        public synchronized int getAmount() {
            return this.amount;
        }

        public synchronized void setAmount(int amount) {
            this.amount = amount;
        }


        @JsonProperty("description")
        public synchronized String getDescription() {
            return this.description;
        }

        public synchronized void setDescription(String description) {
            this.description = description;
        }

        @JsonProperty("timestamp")
        public synchronized long getTimestamp() {
            return timestamp;
        }

        @SuppressWarnings({"UnusedDeclaration"})
        public synchronized void setTimestamp(long timestamp) {
            this.timestamp = timestamp;
        }


        @JsonProperty("unit")
        public synchronized String getUnit() {
            return unit;
        }
        /**
         * Unlike the other setters, this one also carries the JSON name, so Jackson binds "unit"
         * through it explicitly.
         */
        @JsonProperty("unit")
        public synchronized void setUnit(String unit) {
            this.unit = unit;
        }
    }
}
