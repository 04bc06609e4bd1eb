/*
 * Carries a response code and an HTTP status through a parcel so a background job can pass them to
 * the instrumented API's server-connection logging.
 */
package net.zalvotix.androidresub.service.actions;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import net.zalvotix.androidresub.InstrumentedUtil;
import net.zalvotix.androidresub.data.source.remote.info.RespCode;

/**
 * Parses the RespCode into an analytic
 *
 */
public class LogConnectionCode implements IOneShotApiAction {

    public static final Parcelable.Creator<LogConnectionCode> CREATOR = new Parcelable.Creator<LogConnectionCode>() {
        @Override
        public LogConnectionCode createFromParcel(Parcel source) {
            return new LogConnectionCode(source);
        }

        @Override
        public LogConnectionCode[] newArray(int size) {
            return new LogConnectionCode[size];
        }
    };
    private final RespCode respCode;
    private final int httpCode;

    /**
     * @param respCode to log
     */
    public LogConnectionCode(final RespCode respCode) {
        // Callers that have no HTTP status record 200.
        this(respCode, 200);
    }

    /**
     * @param respCode - the RespCode to log
     * @param httpCode - the HTTP code to log
     */
    public LogConnectionCode(final RespCode respCode, final int httpCode) {
        this.respCode = respCode;
        this.httpCode = httpCode;
    }

    private LogConnectionCode(Parcel in) {
        // The enum is rebuilt from its ordinal, so the order of RespCode's constants must stay the
        // same between writing and reading a parcel; an ordinal outside values() throws
        // ArrayIndexOutOfBoundsException.
        this.respCode = RespCode.values()[in.readInt()];
        this.httpCode = in.readInt();
    }

    @Override
    public void runAction(Context context) {
        InstrumentedUtil.getApi(context).logServerConnection(respCode, httpCode);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // respCode must be non-null here, since ordinal() on null throws NullPointerException;
        // only the constant's position is written, not its name.
        dest.writeInt(this.respCode.ordinal());
        dest.writeInt(this.httpCode);
    }
}
