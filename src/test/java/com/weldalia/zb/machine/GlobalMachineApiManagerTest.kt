package com.weldalia.zb.machine

import com.weldalia.zb.MachineTestBase
import com.weldalia.zb.machine.ConnectionStatus.*
import com.weldalia.zb.stubs.MachineServiceHost
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class GlobalMachineApiManagerTest : MachineTestBase() {

    @Test
    fun connectWithoutServiceWaitsToRetry() {
        val manager = GlobalMachineApiManager(application)
        manager.connect()
        idle()
        assertEquals(STATUS_WAITING, manager.connectionStatus)
    }

    @Test
    fun disconnectFallsBackToInitAndConnectWorksAgain() {
        val service = MachineServiceHost.install()
        service.uds.partNumbers["msw"] = "MSW-1"
        val manager = connected(service)
        val uds = manager.udsManager
        val heard = mutableListOf<ConnectionStatus>()
        manager.registerConnectionStatusChangedListener(object : OnMachineServiceConnectionUpdatedListener {
            override fun onConnectionStatusChanged(connectionStatus: ConnectionStatus) { heard += connectionStatus }
        })

        manager.disconnect()
        idle()
        assertEquals(STATUS_INIT, manager.connectionStatus)
        assertFalse(uds.isConnected)

        manager.connect()
        idle()
        assertEquals(listOf(STATUS_CONNECTED, STATUS_INIT, STATUS_CONNECTING, STATUS_CONNECTED), heard)
        assertTrue(uds.isConnected)
        assertEquals("MSW-1", uds.getMswPartNo())
    }
}
