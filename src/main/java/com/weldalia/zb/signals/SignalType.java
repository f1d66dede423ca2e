/*
 * Tags the kind of value a SignalData's bytes hold. It crosses Parcels as the constant's ordinal,
 * so declaration order is part of the stored format. HIGHEST_SIGNALTYPE_NUMBER only bounds the
 * range.
 */
package com.weldalia.zb.signals;

import android.os.Parcel;
import android.os.Parcelable;

public enum SignalType implements Parcelable {
    TYPE_UNRECOGNISED,
    TYPE_BYTE,
    TYPE_INT,
    TYPE_FLOAT,
    TYPE_DOUBLE,
    TYPE_LONG,
    TYPE_SHORT,
    TYPE_CHAR,
    TYPE_BOOLEAN,
    TYPE_COMPLEX,
    HIGHEST_SIGNALTYPE_NUMBER;

    static final int minValue = TYPE_UNRECOGNISED.ordinal();
    static final int maxValue = HIGHEST_SIGNALTYPE_NUMBER.ordinal();

    public static final Creator<SignalType> CREATOR = new Creator<SignalType>() {
        @Override
        public SignalType createFromParcel(Parcel in) {
            return SignalType.fromInteger(in.readInt());
        }

        @Override
        public SignalType[] newArray(int size) {
            return new SignalType[size];
        }
    };
    @Override
    public int describeContents() {
        return 0;
    }
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(toInteger());

    }
    int toInteger() {
        return ordinal();
    }

    /**
     * Ordinals 0 to 9 map back to their type; 10, the end marker, and any value outside fall back
     * to TYPE_UNRECOGNISED rather than throwing.
     */
    public static SignalType fromInteger(int value) {
        if (value < minValue || value >= maxValue)
            return TYPE_UNRECOGNISED;
        else
            return values()[value];
    }
}
