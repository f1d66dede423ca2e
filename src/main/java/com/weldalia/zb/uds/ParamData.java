/*
 * Holds one UDS parameter's bytes, starting as an empty array. writeToParcel, the Parcel
 * constructor and readFromParcel each move the array as a single byte-array entry, so writes and
 * reads must pair up in order.
 */
package com.weldalia.zb.uds;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Carries the raw bytes of one UDS parameter across Binder.
 */
public class ParamData implements Parcelable {
    byte[] mData;

    public ParamData() {
        mData = new byte[0];
    }

    public byte[] getData() {
        return mData;
    }

    public void setData(byte[] data) {
        mData = data;
    }

    public int describeContents() {
        return 0;
    }

    protected ParamData(Parcel in) {
        mData = in.createByteArray();
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByteArray(mData);
    }

    /**
     * Refills this same instance from a parcel, as an out-parameter is filled from a reply.
     */
    public void readFromParcel(Parcel in) {
        mData = in.createByteArray();
    }

    public static final Parcelable.Creator<ParamData> CREATOR = new Parcelable.Creator<ParamData>() {
        @Override
        public ParamData createFromParcel(Parcel in) {
            return new ParamData(in);
        }

        @Override
        public ParamData[] newArray(int size) {
            return new ParamData[size];
        }
    };
}
