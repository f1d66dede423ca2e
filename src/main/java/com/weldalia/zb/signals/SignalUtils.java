/*
 * Static helpers that give a SignalType its byte width and decode a SignalData's bytes from
 * outside the instance. The widths here set the array size SignalData allocates, and whether it
 * treats a type as valid.
 */
package com.weldalia.zb.signals;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class SignalUtils {

    /**
     * Decodes like SignalData.extractValue, little-endian from the start of the array, except that
     * TYPE_BOOLEAN returns the raw Byte instead of a Boolean. Types not listed give null.
     */
    public static Object extractValue(SignalData signalData) {
        switch (signalData.mType) {
            case TYPE_BYTE: {
                return ByteBuffer.wrap(signalData.mData).get();
            }
            case TYPE_INT: {
                return ByteBuffer.wrap(signalData.mData).order(ByteOrder.LITTLE_ENDIAN).getInt();
            }
            case TYPE_FLOAT: {
                return ByteBuffer.wrap(signalData.mData).order(ByteOrder.LITTLE_ENDIAN).getFloat();
            }
            case TYPE_LONG: {
                return ByteBuffer.wrap(signalData.mData).order(ByteOrder.LITTLE_ENDIAN).getLong();
            }
            case TYPE_DOUBLE: {
                return ByteBuffer.wrap(signalData.mData).order(ByteOrder.LITTLE_ENDIAN).getDouble();
            }
            case TYPE_SHORT: {
                return ByteBuffer.wrap(signalData.mData).order(ByteOrder.LITTLE_ENDIAN).getShort();
            }
            case TYPE_CHAR: {
                return ByteBuffer.wrap(signalData.mData).order(ByteOrder.LITTLE_ENDIAN).getChar();
            }
            case TYPE_BOOLEAN: {
                return ByteBuffer.wrap(signalData.mData).get();
            }
        }
        return null;
    }

    /**
     * Widths match the Java primitive sizes: 4 for int and float, 8 for long and double, 2 for
     * short and char. TYPE_UNRECOGNISED, TYPE_COMPLEX and the end marker get -1, which SignalData
     * reads as having no fixed size.
     */
    public static int getByteSize(SignalType type) {
        switch (type) {
            case TYPE_BYTE: {
                return 1;
            }
            case TYPE_INT:
                /* no break */
            case TYPE_FLOAT: {
                return 4;
            }
            case TYPE_LONG: {
                return 8;
            }
            case TYPE_DOUBLE: {
                return 8;
            }
            case TYPE_SHORT: {
                return 2;
            }
            case TYPE_CHAR: {
                return 2;
            }
            case TYPE_BOOLEAN: {
                return 1;
            }
            default:
                return -1;
        }
    }
}
