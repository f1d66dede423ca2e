/*
 * Pairs a double reading with a status and carries both across Android Parcels as an int ordinal
 * followed by the double. The preset constants stand for non-OK states, each with the value -1.0.
 * The class can be changed through its setters, and equality and hashing look at both status and
 * value.
 */
package com.weldalia.zb.signals.gsl;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Objects;

public class GslValue implements Parcelable {
    private Status mStatus;
    private double mValue;

    /**
     * These shared instances have setters, so a change made to one is seen by everything that
     * holds it.
     */
    public static final GslValue INIT = new GslValue(Status.STATUS_INIT, -1.0d);
    public static final GslValue ERROR = new GslValue(Status.STATUS_NOK, -1.0d);
    public static final GslValue GSL_ERROR = new GslValue(Status.STATUS_UNRECOGNISED, -1.0d);
    public static final GslValue TIMEOUT = new GslValue(Status.STATUS_TIMEOUT, -1.0d);
    public static final GslValue OUT_OF_RANGE = new GslValue(Status.STATUS_OUT_OF_RANGE, -1.0d);

    /**
     * Its ordinals differ from SignalStatus: STATUS_INIT is 0 here but 2 there, so the two enums'
     * integers cannot be swapped for each other.
     */
    public enum Status implements Parcelable {
        STATUS_INIT,
        STATUS_OK,
        STATUS_NOK,
        STATUS_TIMEOUT,
        STATUS_OUT_OF_RANGE,
        STATUS_UNRECOGNISED;

        public static final Creator<Status> CREATOR = new Creator<Status>() {
            @Override
            public Status createFromParcel(Parcel in) {
                return Status.fromInteger(in.readInt());
            }

            @Override
            public Status[] newArray(int size) {
                return new Status[size];
            }
        };
        @Override
        public void writeToParcel(Parcel dest, int flags){
            dest.writeInt(toInteger());
        }
        @Override
        public int describeContents(){
            return 0;
        }
        public int toInteger() {
            return this.ordinal();
        }
        /**
         * Indexes values() directly, so any integer outside 0 to 5 throws
         * ArrayIndexOutOfBoundsException instead of falling back to a default.
         */
        public static Status fromInteger(int value) {
            return Status.values()[value];
        }
    };

    public GslValue(double value) {
        this(Status.STATUS_OK, value);
    }

    public GslValue(Status status, double value) {
        mStatus = status;
        mValue = value;
    }
    public double getValue() {
        return mValue;
    }

    public Status getStatus() {
        return mStatus;
    }

    public void setValue(double value) {
        mValue = value;
    }

    public void setStatus(Status status) {
        mStatus = status;
    }

    /**
     * Values are compared with ==, so a NaN value equals only its own object, while 0.0 and -0.0
     * count as equal.
     */
    @Override
    public boolean equals(@Nullable Object obj) {
        if (this == obj)
            return true;
        if (obj == null || !(obj instanceof GslValue))
            return false;
        else {
            GslValue value = (GslValue)obj;
            return (mStatus == value.mStatus) && (mValue == value.mValue);
        }
    }

    @Override
    public int hashCode() {
        // -0.0 is hashed as 0.0, since equals finds them equal.
        return Objects.hash(mStatus, mValue == 0.0d ? 0.0d : mValue);
    }

    @NonNull
    @Override
    public String toString() {
        // For example, INIT prints as -1.0 (STATUS_INIT).
        return "" + mValue + " (" + mStatus + ")";
    }

    /**
     * Reads the ordinal and then the double, the same order writeToParcel writes them in.
     */
    protected GslValue(Parcel in) {
        mStatus = Status.fromInteger(in.readInt());
        mValue = in.readDouble();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mStatus.toInteger());
        dest.writeDouble(mValue);
    }

    public static final Creator<GslValue> CREATOR = new Creator<GslValue>() {
        @Override
        public GslValue createFromParcel(Parcel in) {
            return new GslValue(in);
        }

        @Override
        public GslValue[] newArray(int size) {
            return new GslValue[size];
        }
    };
}
