/*
 * Tests GslManager reads, and the parceling and equality of GslValue. Before connecting,
 * readSignal answers GslValue.ERROR; after connecting, it answers the value the service holds. Two
 * GslValues are equal when their status and value match.
 */
package com.weldalia.zb.signals.gsl

import android.os.Parcel
import com.weldalia.zb.MachineTestBase
import com.weldalia.zb.machine.GlobalMachineApiManager
import com.weldalia.zb.stubs.MachineServiceHost
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test

class GslManagerTest : MachineTestBase() {

    @Test
    fun readSignalReturnsTheServiceValue() {
        val service = MachineServiceHost.install()
        service.gsl.values[3] = GslValue(12.5)
        val manager = GlobalMachineApiManager(application)
        assertEquals(GslValue.ERROR, manager.gslManager.readSignal(3))
        manager.connect()
        idle()
        assertEquals(GslValue(12.5), manager.gslManager.readSignal(3))
    }

    @Test
    fun crossesAParcelAndComparesByStatusAndValue() {
        val parcel = Parcel.obtain()
        GslValue(GslValue.Status.STATUS_TIMEOUT, 3.25).writeToParcel(parcel, 0)
        parcel.setDataPosition(0)
        assertEquals(GslValue(GslValue.Status.STATUS_TIMEOUT, 3.25), GslValue.CREATOR.createFromParcel(parcel))
        // ERROR, which an unconnected manager returns, is a different value from GSL_ERROR.
        assertNotEquals(GslValue.ERROR, GslValue.GSL_ERROR)
        assertNotEquals(GslValue(1.0), GslValue(2.0))
    }
}
