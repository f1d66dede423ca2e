/*
 * Wraps a single boolean so it can cross Android process boundaries as a Parcelable. writeToParcel
 * flattens it into one byte, and the Parcel constructor, CREATOR or readFromParcel rebuild it.
 */
package com.weldalia.zb.uds;

import android.os.Parcel;
import android.os.Parcelable;

public class DtcStatus implements Parcelable {
    boolean mStatus;

    public DtcStatus() {
        mStatus = false;
    }

    public DtcStatus(boolean status) {
        mStatus = status;
    }

    public boolean getStatus() {
        return mStatus;
    }

    public void setData(boolean status) {
        mStatus = status;
    }

    public String toString() {
        return Boolean.toString(mStatus);
    }

    public int describeContents() {
        return 0;
    }

    protected DtcStatus(Parcel in) {
        // Any nonzero byte reads as true, so the 0 or 1 byte written by writeToParcel round-trips
        // exactly.
        mStatus = in.readByte() != 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte(!mStatus ? (byte)0 : (byte)1);
    }

    /**
     * Overwrites this instance in place, using the same one-byte layout as writeToParcel.
     */
    public void readFromParcel(Parcel in) {
        mStatus = in.readByte() != 0;
    }

    public static final Parcelable.Creator<DtcStatus> CREATOR = new Parcelable.Creator<DtcStatus>() {
        @Override
        public DtcStatus createFromParcel(Parcel in) {
            return new DtcStatus(in);
        }

        @Override
        public DtcStatus[] newArray(int size) {
            return new DtcStatus[size];
        }
    };
}
