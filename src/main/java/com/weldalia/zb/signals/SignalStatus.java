/*
 * Lists signal statuses, which Parcels and SignalData carry as ordinals, so reordering the
 * constants changes what stored integers mean. HIGHEST_SIGNALSTATUS_NUMBER marks the end of the
 * range.
 */
package com.weldalia.zb.signals;

import android.os.Parcel;
import android.os.Parcelable;

public enum SignalStatus  implements Parcelable {
    STATUS_NOK,
    STATUS_OK,
    STATUS_INIT,
    STATUS_TIMEOUT,
    HIGHEST_SIGNALSTATUS_NUMBER;

    static final int minValue = STATUS_NOK.ordinal();
    static final int maxValue = HIGHEST_SIGNALSTATUS_NUMBER.ordinal();

    public static final Creator<SignalStatus> CREATOR = new Creator<SignalStatus>() {
        @Override
        public SignalStatus createFromParcel(Parcel in) {
            return SignalStatus.fromInteger(in.readInt());
        }

        @Override
        public SignalStatus[] newArray(int size) {
            return new SignalStatus[size];
        }
    };
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(toInteger());
    }
    @Override
    public int describeContents() {
        return 0;
    }
    public int toInteger() {
        return ordinal();
    }

    /**
     * Only ordinals 0 to 3 map back to a status; 4, the end marker, and any negative value give
     * STATUS_NOK.
     */
    public static SignalStatus fromInteger(int value) {
        if (value < minValue || value >= maxValue)
            return STATUS_NOK;
        else
            return values()[value];
    }
}
