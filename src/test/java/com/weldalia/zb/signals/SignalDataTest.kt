/*
 * Tests SignalData's byte encoding. Each SignalType has a fixed byte size, values are stored as
 * little-endian bytes and decoded back, and status and type codes outside the enums fall back to
 * STATUS_NOK and TYPE_UNRECOGNISED. It also checks toString, the copy rule of set, and a round
 * trip through a Parcel.
 */
package com.weldalia.zb.signals

import android.os.Parcel
import com.weldalia.zb.MachineTestBase
import com.weldalia.zb.signals.SignalStatus.*
import com.weldalia.zb.signals.SignalType.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class SignalDataTest : MachineTestBase() {

    @Test
    fun valuesAreInjectedAndExtractedForEachType() {
        val values = mapOf(
            TYPE_BYTE to 5.toByte(), TYPE_INT to -7, TYPE_FLOAT to 1.5f, TYPE_DOUBLE to 2.25,
            TYPE_LONG to (1L shl 40), TYPE_SHORT to 300.toShort(), TYPE_CHAR to 'x', TYPE_BOOLEAN to true
        )
        values.forEach { (type, value) ->
            val data = SignalData(STATUS_OK, type, value)
            assertEquals(SignalUtils.getByteSize(type), data.mData.size)
            assertEquals(value, data.extractValue())
            // SignalUtils.extractValue decodes like the instance method except for booleans, which
            // come back as the raw byte 1 rather than true.
            assertEquals(if (type == TYPE_BOOLEAN) 1.toByte() else value, SignalUtils.extractValue(data))
        }
        assertEquals(1, SignalData(TYPE_INT, byteArrayOf(1, 0, 0, 0)).extractValue())
        // A boolean byte of 2 decodes as false, so true is not simply any non-zero byte.
        assertEquals(false, SignalData(TYPE_BOOLEAN, byteArrayOf(2)).extractValue())
        // TYPE_COMPLEX has no fixed encoding, so no value is stored and mData stays null.
        assertNull(SignalData(STATUS_OK, TYPE_COMPLEX, 1).mData)
    }

    @Test
    fun toStringShowsTheDecodedValue() {
        // The bytes -36, 5, 0, 0 read little-endian are 220 + 5 * 256 = 1500.
        assertEquals("{status: STATUS_OK, type:TYPE_INT, data:1500}", SignalData(TYPE_INT, byteArrayOf(-36, 5, 0, 0)).toString())
        assertEquals("{status: STATUS_TIMEOUT, type:TYPE_BOOLEAN, data:false}", SignalData(STATUS_TIMEOUT, TYPE_BOOLEAN, false).toString())
        assertEquals("{status: STATUS_OK, type:TYPE_COMPLEX, data:format not recognised}", SignalData(TYPE_COMPLEX, byteArrayOf(1)).toString())
        assertEquals("{status: STATUS_OK, type:TYPE_UNRECOGNISED, data:format not recognised}", SignalData(STATUS_OK, TYPE_UNRECOGNISED).toString())
    }

    @Test
    fun setCopiesOnlyAMatchingTypeOrIntoAnEmptyInstance() {
        val source = SignalData(STATUS_OK, TYPE_INT, 9)
        val target = SignalData(STATUS_INIT, TYPE_SHORT)
        // A TYPE_SHORT target refuses an INT source and keeps its status. A TYPE_COMPLEX target,
        // which holds no data, takes the source's type and value into a copy of its own bytes.
        assertFalse(target.set(source))
        assertEquals(STATUS_INIT, target.status)

        val empty = SignalData(STATUS_INIT, TYPE_COMPLEX)
        assertTrue(empty.set(source))
        assertEquals(TYPE_INT, empty.mType)
        assertEquals(9, empty.extractValue())
        assertNotSame(source.mData, empty.mData)
    }

    @Test
    fun crossesAParcelAndDecodesUnknownCodesSafely() {
        val parcel = Parcel.obtain()
        SignalData(STATUS_TIMEOUT, TYPE_DOUBLE, 4.5).writeToParcel(parcel, 0)
        parcel.setDataPosition(0)
        val copy = SignalData.CREATOR.createFromParcel(parcel)
        assertEquals(STATUS_TIMEOUT, copy.status)
        assertEquals(4.5, copy.extractValue())

        // fromInteger treats the HIGHEST_* sentinel ordinals and negative codes alike, mapping
        // both to the fallback.
        assertEquals(TYPE_UNRECOGNISED, SignalType.fromInteger(HIGHEST_SIGNALTYPE_NUMBER.ordinal))
        assertEquals(TYPE_UNRECOGNISED, SignalType.fromInteger(-1))
        assertEquals(STATUS_NOK, SignalStatus.fromInteger(HIGHEST_SIGNALSTATUS_NUMBER.ordinal))
        assertEquals(STATUS_NOK, SignalStatus.fromInteger(-1))
    }
}
