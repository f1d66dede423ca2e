/*
 * Tests UdsClientManager against the service's client maps. Before connecting, each getter returns
 * an empty array or an empty string; after connecting, it returns the seeded values. The active
 * DTC list keeps the UDS DTC names set to true in insertion order, so P1 and P3, with P2 false,
 * give "P1,P3".
 */
package com.weldalia.zb.uds.client

import com.weldalia.zb.MachineTestBase
import com.weldalia.zb.machine.GlobalMachineApiManager
import com.weldalia.zb.stubs.MachineServiceHost
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test

class UdsClientManagerTest : MachineTestBase() {

    @Test
    fun diagnosticsComeFromTheService() {
        val service = MachineServiceHost.install()
        service.udsClient.dtcHmiSignals += listOf(11, 12)
        service.udsClient.dtcInfo[11] = "Coolant"
        service.udsClient.ecuInformation[2] = "Gearbox"
        service.udsClient.internalDtcs["0x10"] = "Internal 16"
        service.uds.dtcs.putAll(mapOf("P1" to true, "P2" to false, "P3" to true))
        val manager = GlobalMachineApiManager(application)
        val client = manager.udsClientManager
        assertArrayEquals(intArrayOf(), client.getDtcHmiSignalList())
        // The four string getters are joined so that one assert shows they are all empty.
        assertEquals("", client.getActiveDtcList() + client.getActiveDtcInfo(11) + client.getEcuInformation(2) + client.getInternalDtc("0x10"))

        manager.connect()
        idle()
        assertArrayEquals(intArrayOf(11, 12), client.getDtcHmiSignalList())
        assertEquals("P1,P3", client.getActiveDtcList())
        assertEquals("Coolant", client.getActiveDtcInfo(11))
        assertEquals("Gearbox", client.getEcuInformation(2))
        assertEquals("Internal 16", client.getInternalDtc("0x10"))
    }
}
