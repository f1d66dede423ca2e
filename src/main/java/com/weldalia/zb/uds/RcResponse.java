/*
 * Holds a routine control response code as a plain int, parceled as a single int, and translates
 * between that int and the mResponse enum. The enum's declared order supplies the codes 0 through
 * 4.
 */
package com.weldalia.zb.uds;

import android.os.Parcel;
import android.os.Parcelable;

public final class RcResponse implements Parcelable {

    private int mResponseId;

    public enum mResponse {
        RESP_NOT_STARTED, RESP_ACTIVE, RESP_FINISHED, RESP_CONDITIONS_NOT_CORRECT, RESP_REQUEST_OUT_OF_RANGE
    }

    public RcResponse() {
        mResponseId = 0;
    }

    public RcResponse(int responseId) {
        mResponseId = responseId;
    }

    public int toInteger() {
        return mResponseId;
    }

    /**
     * Codes outside 0 to 4 fall back to RESP_NOT_STARTED while toInteger still returns the raw
     * value; for example, 7 maps to RESP_NOT_STARTED here but toInteger gives 7.
     */
    public mResponse getData() {
        switch (mResponseId) {
            case 0:
                return mResponse.RESP_NOT_STARTED;
            case 1:
                return mResponse.RESP_ACTIVE;
            case 2:
                return mResponse.RESP_FINISHED;
            case 3:
                return mResponse.RESP_CONDITIONS_NOT_CORRECT;
            case 4:
                return mResponse.RESP_REQUEST_OUT_OF_RANGE;
            default:
                return mResponse.RESP_NOT_STARTED;
        }
    }

    public void setData(int responseId) {
        mResponseId = responseId;
    }

    /**
     * Stores the enum's ordinal, so the order of the constants must keep matching the cases in
     * getData.
     */
    public void setData(mResponse response) { mResponseId = response.ordinal(); }

    public String toString() { return String.valueOf(mResponseId); }

    public int describeContents() { return  0; }

    protected RcResponse(Parcel in) {
        mResponseId = in.readInt();
    }

    public void writeToParcel(Parcel out, int flags) { out.writeInt(mResponseId); }

    public void readFromParcel(Parcel in) { mResponseId = in.readInt(); }

    public static final Parcelable.Creator<RcResponse> CREATOR = new Parcelable.Creator<RcResponse>() {
        @Override
        public RcResponse createFromParcel(Parcel in) {
            return new RcResponse(in);
        }

        @Override
        public RcResponse[] newArray(int size) {
            return new RcResponse[size];
        }
    };
}
