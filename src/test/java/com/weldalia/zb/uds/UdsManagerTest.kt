/*
 * Tests UdsManager calls into the UDS part of the service: parameters, part numbers, DTC status
 * and routine control. Calls first go in process, then every call is forced through Binder
 * parcels. Probe logs each start and stop that the service drives, and reports execution status 1
 * on start and 2 on stop.
 */
package com.weldalia.zb.uds

import android.os.Binder
import android.os.IBinder
import android.os.Parcel
import com.weldalia.zb.MachineTestBase
import com.weldalia.zb.machine.GlobalMachineApiManager
import com.weldalia.zb.stubs.MachineServiceHost
import com.weldalia.zb.stubs.StandInMachineService
import com.weldalia.zb.uds.RcResponse.mResponse.*
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test

class UdsManagerTest : MachineTestBase() {
    /**
     * A new service for each test, installed before the test so that connected(service) binds to
     * it.
     */
    private lateinit var service: StandInMachineService

    @Before
    fun install() {
        service = MachineServiceHost.install()
    }

    class Probe(uds: UdsManager) : RoutineControl("Probe", 5, uds) {
        val calls = mutableListOf<String>()

        override fun startRCFunc() {
            calls += "start $optionsData"
            mResponseStatus.setData(RESP_ACTIVE)
            // Echoes the start option as the status record, so a start with 7 stores [7].
            setStartResponse(mResponseStatus, 1, intArrayOf(optionsData))
        }

        override fun stopRcFunc() {
            calls += "stop"
            mResponseStatus.setData(RESP_FINISHED)
            setResultResponse(mResponseStatus, 2, intArrayOf(9))
        }
    }

    /** A binder as another process sees it: no local interface, so calls cross as parcels. */
    private fun remote(binder: IBinder) = object : Binder() {
        // Binder.transact on this object calls onTransact, which hands the same parcels on to the
        // real stub.
        override fun onTransact(code: Int, data: Parcel, reply: Parcel?, flags: Int) =
            binder.transact(code, data, reply, flags)
    }

    @Test
    fun parametersAreWrittenAndReadBack() {
        val uds = connected(service).udsManager
        val param = ParamData()
        // Nothing is stored under Hours yet, so the read fails.
        assertFalse(uds.readParamDataWithoutSize("Hours", param))
        assertTrue(uds.writeParamData("Hours", false, ParamData().apply { data = byteArrayOf(1, 2, 3) }))
        assertTrue(uds.readParamDataWithoutSize("Hours", param))
        assertArrayEquals(byteArrayOf(1, 2, 3), param.data)
        assertTrue(uds.readParamData("Hours", false, param, 2))
        // With a size of 2, the three stored bytes are cut to their first two.
        assertArrayEquals(byteArrayOf(1, 2), param.data)
        // Both report true here because a parameter has been written.
        assertTrue(uds.getParamDBStatus())
        assertTrue(uds.saveDataToFlash())
    }

    @Test
    fun partNumbersComeFromTheService() {
        service.uds.partNumbers.putAll(
            mapOf("msw" to "A", "dst" to "B", "csw1" to "C", "csw2" to "D", "hw" to "E", "hwSerial" to "F")
        )
        val manager = GlobalMachineApiManager(application)
        // Before connect, a part number reads as an empty string, not null.
        assertEquals("", manager.udsManager.getMswPartNo())
        manager.connect()
        idle()
        val uds = manager.udsManager
        assertEquals(
            listOf("A", "B", "C", "D", "E", "F"),
            listOf(uds.getMswPartNo(), uds.getDstPartNo(), uds.getCsw1PartNo(), uds.getCsw2PartNo(), uds.getHwPartNo(), uds.getHwSerialNo())
        )
    }

    @Test
    fun dtcStatusIsSetAndRead() {
        val uds = connected(service).udsManager
        assertTrue(uds.setDtcStatus("P0100", DtcStatus(true)))
        val status = DtcStatus()
        assertTrue(uds.getDtcStatus("P0100", status))
        assertTrue(status.status)
        assertFalse(uds.getDtcStatus("P0200", status))
    }

    @Test
    fun routineControlRunsWhatTheServiceStartsAndStops() {
        val manager = GlobalMachineApiManager(application)
        val uds = manager.udsManager
        val probe = Probe(uds)
        manager.connect()
        idle()
        val routine = service.uds.routine("Probe")
        // Registration on connect leaves the routine with a listener and a RESP_NOT_STARTED
        // response, even though Probe was built before connecting.
        assertEquals(RESP_NOT_STARTED, routine.response!!.data)

        service.uds.startRoutine("Probe", 7)
        assertEquals(RESP_ACTIVE, routine.response!!.data)
        assertEquals(1, routine.executionStatus)
        assertArrayEquals(intArrayOf(7), routine.routineStatus)

        service.uds.stopRoutine("Probe")
        assertEquals(RESP_FINISHED, routine.response!!.data)
        assertEquals(2, routine.executionStatus)
        assertArrayEquals(intArrayOf(9), routine.routineStatus)

        assertTrue(uds.unregisterRoutineControlListener(routine.listener))
        // After unregistering, the routine has no listener, so a start returns false and Probe's
        // log keeps only the two earlier calls.
        assertFalse(service.uds.startRoutine("Probe", 8))
        assertEquals(listOf("start 7", "stop"), probe.calls)

        val unmapped = RcResponse(9)
        // An integer with no mResponse mapping reads as RESP_NOT_STARTED but keeps 9 for
        // toInteger.
        assertEquals(RESP_NOT_STARTED, unmapped.data)
        assertEquals(9, unmapped.toInteger())
    }

    @Test
    fun callsCrossTheBinderAsParcels() {
        val uds = connected(service).udsManager
        // The proxy makes the calls that follow cross as parcels, including the out-parameters
        // that the reply fills.
        uds.udsApi = IUdsApi.Stub.asInterface(remote(service.uds))

        uds.writeParamData("Hours", true, ParamData().apply { data = byteArrayOf(5, 6) })
        val param = ParamData()
        assertTrue(uds.readParamData("Hours", true, param, 2))
        assertArrayEquals(byteArrayOf(5, 6), param.data)
        uds.setDtcStatus("P1", DtcStatus(true))
        val dtc = DtcStatus()
        assertTrue(uds.getDtcStatus("P1", dtc))
        assertTrue(dtc.status)

        // Probe is built on a connected manager, so it registers at once. Its listener is also
        // called through a proxy, so the option 3 crosses as a parcel before reaching startRCFunc.
        val probe = Probe(uds)
        val listener = service.uds.routine("Probe").listener!!
        IRoutineControlListener.Stub.asInterface(remote(listener.asBinder())).startRoutineControl(3)
        IRoutineControlListener.Stub.asInterface(remote(listener.asBinder())).stopRoutineControl()
        assertEquals(listOf("start 3", "stop"), probe.calls)
    }
}
