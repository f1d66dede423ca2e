/*
 * Tests GlobalSignalManager against the service's signal store. Subscriptions deliver only their
 * own ids, and sends and reads reach the store. A manager passed in from outside keeps
 * subscriptions made before connecting. Before connecting, sendSignal returns false and readSignal
 * returns null.
 */
package com.weldalia.zb.signals

import com.weldalia.zb.MachineTestBase
import com.weldalia.zb.machine.GlobalMachineApiManager
import com.weldalia.zb.stubs.MachineServiceHost
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test

class GlobalSignalManagerTest : MachineTestBase() {
    private val received = mutableListOf<Pair<Int, Any?>>()
    /**
     * Records each delivery as an id and its decoded value. The service delivers inside
     * sendSignal, so the list is complete right after each send.
     */
    private val subscriber = object : OnSignalReceivedListener {
        override fun onSignalReceived(id: Int, data: SignalData) { received += id to data.extractValue() }
    }

    private fun int(value: Int) = SignalData(SignalStatus.STATUS_OK, SignalType.TYPE_INT, value)

    @Test
    fun subscriberGetsOnlyItsSignalsUntilRemoved() {
        val signals = connected().signalManager
        signals.addSignalReceivedListener(subscriber, intArrayOf(1, 3))
        signals.sendSignal(1, int(10))
        signals.sendSignal(2, int(20))
        signals.sendSignal(3, int(30))
        signals.removeSignalReceivedListener(subscriber)
        signals.sendSignal(1, int(11))
        // Signal 2 was never subscribed, and signal 1 is not delivered after removal, so neither 2
        // to 20 nor 1 to 11 appears.
        assertEquals(listOf(1 to 10, 3 to 30), received)
    }

    @Test
    fun sendSignalReachesTheService() {
        val service = MachineServiceHost.install()
        // The send from an unconnected manager is refused and 51 never reaches the service, so the
        // store holds 50.
        assertFalse(GlobalMachineApiManager(application).signalManager.sendSignal(5, int(51)))
        assertTrue(connected(service).signalManager.sendSignal(5, int(50)))
        assertEquals(50, service.signals.getSignalValue(5)!!.extractValue())
    }

    @Test
    fun readSignalReturnsTheStoredValue() {
        val service = MachineServiceHost.install()
        service.signals.sendSignal(6, int(60))
        val manager = GlobalMachineApiManager(application)
        assertNull(manager.signalManager.readSignal(6))
        manager.connect()
        idle()
        assertEquals(60, manager.signalManager.readSignal(6)!!.extractValue())
    }

    @Test
    fun anInjectedManagerRegistersSubscriptionsMadeBeforeConnecting() {
        MachineServiceHost.install()
        val injected = GlobalSignalManager()
        // Passing a GlobalSignalManager in makes it the one the manager hands out. The
        // subscription made on it before connect reaches the service once connected, so signal 7
        // is delivered.
        val manager = GlobalMachineApiManager(application, injected)
        injected.addSignalReceivedListener(subscriber, intArrayOf(7))
        manager.connect()
        idle()
        assertSame(injected, manager.signalManager)
        injected.sendSignal(7, int(70))
        assertEquals(listOf(7 to 70), received)
    }
}
