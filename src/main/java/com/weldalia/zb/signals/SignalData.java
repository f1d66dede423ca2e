/*
 * Holds one signal as a status, a type tag and the value's raw little-endian bytes, and carries it
 * across Android Parcels. injectValue packs a typed value into the byte array and extractValue
 * reads it back; both use SignalUtils.getByteSize to fix the array length for each type. Types
 * with no size, such as TYPE_COMPLEX, keep a null array unless the caller passes one in. set
 * copies another instance's status and bytes into this one, and takes over its type only when this
 * instance has no array yet.
 */
package com.weldalia.zb.signals;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import androidx.annotation.NonNull;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class SignalData implements Parcelable {
    private static final String TAG = "SignalData";

    public SignalStatus mStatus;
    public SignalType mType;
    /**
     * The raw-array constructor stores the caller's array reference as given, with no length
     * check; the constructors that take only a type size it by getByteSize.
     */
    public byte[] mData;


    public SignalData(SignalType type, byte[] value) {
        this(SignalStatus.STATUS_OK, type, value);
    }

    public SignalData(SignalStatus status, SignalType type, byte[] value) {
        mStatus = status;
        mType = type;
        mData = value;
    }

    /**
     * Sized types get a zero-filled array, so a new TYPE_INT instance extracts as 0; for other
     * types mData stays null.
     */
    public SignalData(SignalStatus status, SignalType type) {
        mStatus = status;
        mType = type;
        if (validType()) {
            mData = new byte[SignalUtils.getByteSize(type)];
        }
    }

    /**
     * val must be the boxed class for the type, such as an Integer for TYPE_INT, or the cast in
     * injectValue throws ClassCastException. injectValue replaces the array allocated here with
     * its own buffer.
     */
    public SignalData(SignalStatus status, SignalType type, Object val) {
        mStatus = status;
        mType = type;
        if (validType()) {
            mData = new byte[SignalUtils.getByteSize(type)];
            injectValue(val);
        }
    }

    /**
     * Out-of-range integers turn into STATUS_NOK and TYPE_UNRECOGNISED through fromInteger.
     */
    protected SignalData(Parcel in) {
        mStatus = SignalStatus.fromInteger(in.readInt());
        mType = SignalType.fromInteger(in.readInt());
        mData = in.createByteArray();
    }

    public static final Creator<SignalData> CREATOR = new Creator<SignalData>() {
        @Override
        public SignalData createFromParcel(Parcel in) {
            return new SignalData(in);
        }

        @Override
        public SignalData[] newArray(int size) {
            return new SignalData[size];
        }
    };

    /**
     * True only for the eight primitive types, because getByteSize returns -1 for all the others.
     */
    private boolean validType() {
        return SignalUtils.getByteSize(mType) > 0;
    }

    /**
     * With no array yet, this instance takes the other's type and an array of the other's length.
     * Otherwise the types must match, or nothing changes and false is returned. The copy length is
     * this instance's array length. A null source array at the copy is caught and logged, and the
     * method returns false.
     */
    public boolean set(SignalData signalData) {
        if (mData == null) {
            mType = signalData.mType;
            mData = new byte[signalData.mData.length];
        }
        else if (mType != signalData.mType)  {
            return false;
        }

        mStatus = signalData.mStatus;
        try {
            System.arraycopy(signalData.mData, 0, mData, 0 , mData.length );
            return true;
        }
        catch (NullPointerException e) {
            Log.d(TAG, e.toString());
        }catch (ArrayStoreException e) {
            Log.d(TAG, e.toString());
        }
        return false;
    }
    /**
     * Decodes from the start of the array, little-endian, into the boxed value for mType. For
     * example, TYPE_INT bytes {2, 1, 0, 0} give 258. Types not listed return null.
     */
    public Object extractValue() {
        switch (mType) {
            case TYPE_BYTE: {
                return ByteBuffer.wrap(mData).get();
            }
            case TYPE_INT: {
                return ByteBuffer.wrap(mData).order(ByteOrder.LITTLE_ENDIAN).getInt();
            }
            case TYPE_FLOAT: {
                return ByteBuffer.wrap(mData).order(ByteOrder.LITTLE_ENDIAN).getFloat();
            }
            case TYPE_LONG: {
                return ByteBuffer.wrap(mData).order(ByteOrder.LITTLE_ENDIAN).getLong();
            }
            case TYPE_DOUBLE: {
                return ByteBuffer.wrap(mData).order(ByteOrder.LITTLE_ENDIAN).getDouble();
            }
            case TYPE_SHORT: {
                return ByteBuffer.wrap(mData).order(ByteOrder.LITTLE_ENDIAN).getShort();
            }
            case TYPE_CHAR: {
                return ByteBuffer.wrap(mData).order(ByteOrder.LITTLE_ENDIAN).getChar();
            }
            // Only a stored byte of exactly 1 reads as true; every other byte reads as false.
            case TYPE_BOOLEAN: {
                if (ByteBuffer.wrap(mData).get() == 1)
                    return Boolean.valueOf(true);
                else
                    return Boolean.valueOf(false);
            }
        }
        return null;
    }

    /**
     * Builds a new little-endian array of getByteSize(mType) bytes and swaps it in for mData, so
     * an array fetched from mData earlier no longer shows the value. For TYPE_INT, 258 becomes {2,
     * 1, 0, 0}.
     */
    public boolean injectValue(Object val) {
        ByteBuffer buffer = ByteBuffer.allocate(SignalUtils.getByteSize(mType));
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        switch (mType) {
            case TYPE_BYTE: {
                buffer.put(((Byte) val).byteValue());
                break;
            }
            case TYPE_INT: {
                buffer.putInt(((Integer) val).intValue());
                break;
            }
            case TYPE_FLOAT: {
                buffer.putFloat(((Float) val).floatValue());
                break;
            }
            case TYPE_LONG: {
                buffer.putLong(((Long) val).longValue());
                break;
            }
            case TYPE_DOUBLE: {
                buffer.putDouble(((Double) val).doubleValue());
                break;
            }
            case TYPE_SHORT: {
                buffer.putShort(((Short) val).shortValue());
                break;
            }
            case TYPE_CHAR: {
                buffer.putChar(((Character) val).charValue());
                break;
            }
            case TYPE_BOOLEAN: {
                // Only an object equal to Boolean true writes 1; anything else writes 0.
                if (val.equals(true))
                    buffer.put((byte) 1);
                else
                    buffer.put((byte) 0);
                break;

            }
            default:
                return false;
        }
        mData = buffer.array();
        return true;
    }

    public SignalStatus getStatus() {
        return mStatus;
    }

    @Override
    @NonNull
    public String toString() {
        String output = "{status: " + mStatus + ", type:" + mType + ", data:";
        // The array is wrapped before the switch; a null one, as unrecognised and complex types
        // keep, is wrapped as empty.
        ByteBuffer buffer = ByteBuffer.wrap(mData != null ? mData : new byte[0]).order(ByteOrder.LITTLE_ENDIAN);
        switch (mType) {
            case TYPE_BYTE:
                output += buffer.get();
                break;
            case TYPE_INT:
                output += buffer.getInt();
                break;
            case TYPE_FLOAT:
                output += buffer.getFloat();
                break;
            case TYPE_LONG:
                output += buffer.getLong();
                break;
            case TYPE_DOUBLE:
                output += buffer.getDouble();
                break;
            case TYPE_SHORT:
                output += buffer.getShort();
                break;
            case TYPE_CHAR:
                output += buffer.getChar();
                break;
            case TYPE_BOOLEAN:
                if (buffer.get() == 1)
                    output += true;
                else
                    output += false;
                break;
            default:
                output += "format not recognised";
                break;
        }
        output += "}";
        return output;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The Parcel constructor reads these three fields in this same order. A null mData
        // survives the trip as null through writeByteArray and createByteArray.
        dest.writeInt(mStatus.toInteger());
        dest.writeInt(mType.toInteger());
        dest.writeByteArray(mData);
    }
}
