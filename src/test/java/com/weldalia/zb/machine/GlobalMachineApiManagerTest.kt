/*
 * Tests the connection life cycle of GlobalMachineApiManager against the service that
 * MachineServiceHost registers: the statuses a listener hears, connectSync, retries when the
 * service is absent, lost, bound to null or silent, and which connections disconnect unbinds. Time
 * moves only through idle, so the delays checked here are read straight from the idle amounts.
 * Retries after a missing service, a null binding or an unanswered bind come 2000 ms after the
 * attempt. The retry after a lost service comes after 100 ms.
 */
package com.weldalia.zb.machine

import android.content.ComponentName
import com.weldalia.zb.MachineTestBase
import com.weldalia.zb.machine.ConnectionStatus.*
import com.weldalia.zb.machinelib.OnManagerConnectionUpdatedListener
import com.weldalia.zb.stubs.MachineServiceHost
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class GlobalMachineApiManagerTest : MachineTestBase() {

    /**
     * Collects every status the manager reports from registration on. Registering reports the
     * current status at once, which is why the lists below begin with STATUS_INIT or
     * STATUS_CONNECTED.
     */
    private fun heardBy(manager: MachineApiManagerBase) = mutableListOf<ConnectionStatus>().also { heard ->
        manager.registerConnectionStatusChangedListener(object : OnMachineServiceConnectionUpdatedListener {
            override fun onConnectionStatusChanged(connectionStatus: ConnectionStatus) { heard += connectionStatus }
        })
    }

    /**
     * The component MachineServiceHost registers, used to fire service connection callbacks by
     * hand.
     */
    private val component = ComponentName(MachineServiceHost.PACKAGE, "${MachineServiceHost.PACKAGE}.MachineService")

    @Test
    fun connectReportsConnectingThenConnectedAndGivesManagersTheirApis() {
        MachineServiceHost.install()
        val manager = GlobalMachineApiManager(application)
        // Taken before connect to show that a manager obtained early is the one that becomes
        // connected.
        val madeBefore = manager.gslManager
        val heard = heardBy(manager)

        manager.connect()
        idle()

        assertEquals(listOf(STATUS_INIT, STATUS_CONNECTING, STATUS_CONNECTED), heard)
        assertTrue(madeBefore.isConnected)
        assertTrue(manager.udsManager.isConnected)
        assertTrue(manager.signalManager.isConnected)
    }

    @Test
    fun connectSyncAnswersWhetherTheServiceBound() {
        val missing = GlobalMachineApiManager(application)
        // With no service installed, connectSync returns false and the manager then waits to
        // retry.
        assertFalse(missing.connectSync())
        idle()
        assertEquals(STATUS_WAITING, missing.connectionStatus)

        MachineServiceHost.install()
        val manager = GlobalMachineApiManager(application)
        val heard = heardBy(manager)
        assertTrue(manager.connectSync())
        // Unlike connect, a successful connectSync goes from INIT straight to CONNECTED with no
        // CONNECTING report, and its managers are ready without idling.
        assertEquals(listOf(STATUS_INIT, STATUS_CONNECTED), heard)
        assertTrue(manager.udsClientManager.isConnected)

        shadowOf(application).declareActionUnbindable(MachineServiceHost.ACTION)
        val unanswered = GlobalMachineApiManager(application)
        // The action cannot be bound and the wait is 0, so connectSync fails at once. Two seconds
        // later the manager is waiting, not connected.
        assertFalse(unanswered.connectSync(0))
        idle(2000)
        assertEquals(STATUS_WAITING, unanswered.connectionStatus)
    }

    @Test
    fun connectWaitsAndRetriesUntilTheServiceAppears() {
        val manager = GlobalMachineApiManager(application)
        manager.connect()
        idle()
        assertEquals(STATUS_WAITING, manager.connectionStatus)

        MachineServiceHost.install()
        // Installing the service does not connect by itself. The retry fires 2000 ms after the
        // first attempt, one millisecond after the 1999 ms check.
        idle(1999)
        assertEquals(STATUS_WAITING, manager.connectionStatus)
        idle(1)
        assertEquals(STATUS_CONNECTED, manager.connectionStatus)
    }

    @Test
    fun connectWithoutAutoReconnectStaysMissing() {
        val manager = GlobalMachineApiManager(application)
        // With automatic reconnect off, the failed attempt is final: 5 s after the service
        // appears, the status is still STATUS_MISSING_SERVICE.
        manager.connect(false)
        MachineServiceHost.install()
        idle(5000)
        assertEquals(STATUS_MISSING_SERVICE, manager.connectionStatus)
    }

    @Test
    fun disconnectFallsBackToInitAndConnectWorksAgain() {
        val service = MachineServiceHost.install()
        service.uds.partNumbers["msw"] = "MSW-1"
        val manager = connected(service)
        // Kept across the disconnect and reconnect to show that the same UdsManager answers again
        // once it is rebound.
        val uds = manager.udsManager
        val heard = heardBy(manager)

        manager.disconnect()
        idle()
        assertEquals(STATUS_INIT, manager.connectionStatus)
        assertFalse(uds.isConnected)

        manager.connect()
        idle()
        // The list starts with CONNECTED because the listener was registered on a connected
        // manager. Reconnecting reports CONNECTING again.
        assertEquals(listOf(STATUS_CONNECTED, STATUS_INIT, STATUS_CONNECTING, STATUS_CONNECTED), heard)
        assertEquals("MSW-1", uds.getMswPartNo())
    }

    @Test
    fun managerListenerHearsTheCurrentStateThenEachChange() {
        MachineServiceHost.install()
        val manager = GlobalMachineApiManager(application)
        val heard = mutableListOf<Boolean>()
        val listener = object : OnManagerConnectionUpdatedListener {
            override fun onConnectionUpdated(isConnected: Boolean) { heard += isConnected }
        }
        manager.udsClientManager.registerOnConnectionUpdatedListener(listener)
        // Each registration reports the current state, which gives the two leading falses. The
        // listener is kept only once, so connect adds one true and disconnect one false, and after
        // removal the last connect adds nothing.
        manager.udsClientManager.registerOnConnectionUpdatedListener(listener)

        manager.connect()
        idle()
        manager.disconnect()
        idle()
        manager.udsClientManager.removeOnConnectionUpdatedListener(listener)
        manager.connect()
        idle()

        assertEquals(listOf(false, false, true, false), heard)
    }

    @Test
    fun listenersMayRemoveThemselvesWhenTold() {
        MachineServiceHost.install()
        val manager = GlobalMachineApiManager(application)
        val uds = manager.udsManager
        val told = mutableListOf<String>()
        for (name in listOf("a", "b")) {
            manager.registerConnectionStatusChangedListener(object : OnMachineServiceConnectionUpdatedListener {
                override fun onConnectionStatusChanged(connectionStatus: ConnectionStatus) {
                    // A listener removes itself inside its own callback, yet the next listener is
                    // still told. Every status listener runs before any manager listener.
                    if (connectionStatus == STATUS_CONNECTED) { told += "status $name"; manager.removeConnectionStatusChangedListener(this) }
                }
            })
            uds.registerOnConnectionUpdatedListener(object : OnManagerConnectionUpdatedListener {
                override fun onConnectionUpdated(isConnected: Boolean) {
                    if (isConnected) { told += name; uds.removeOnConnectionUpdatedListener(this) }
                }
            })
        }
        manager.connect()
        idle()
        assertEquals(listOf("status a", "status b", "a", "b"), told)
    }

    @Test
    fun disconnectUnbindsOnlyWhatIsStillBound() {
        // A manager that never bound can be disconnected without unbinding anything.
        GlobalMachineApiManager(application).apply { connect(false); idle(); disconnect() }

        val manager = connectingToABindThatNeverAnswers()
        // onNullBinding already unbinds this connection, so neither disconnect may unbind it
        // again, which leaves one unbind in total.
        shadowOf(application).boundServiceConnections.single().onNullBinding(component)
        manager.disconnect()
        manager.disconnect()
        idle()
        assertEquals(STATUS_INIT, manager.connectionStatus)
        assertEquals(1, shadowOf(application).unboundServiceConnections.size)
    }

    @Test
    fun connectIsRefusedWhileConnectingOrConnected() {
        MachineServiceHost.install()
        val manager = GlobalMachineApiManager(application)
        manager.connect()
        // The second connect comes while CONNECTING and the third after CONNECTED. Both are
        // refused, so only one binding is made.
        manager.connect()
        idle()
        manager.connect()
        idle()
        assertEquals(1, shadowOf(application).boundServiceConnections.size)
    }

    @Test
    fun aLostServiceIsRetriedAfterAShortDelay() {
        val manager = connected()
        val gsl = manager.gslManager
        // Simulates the service process going away on the live binding. The manager waits and its
        // managers report not connected, then it rebinds 100 ms later.
        shadowOf(application).boundServiceConnections.single().onServiceDisconnected(component)
        idle()
        assertEquals(STATUS_WAITING, manager.connectionStatus)
        assertFalse(gsl.isConnected)

        idle(100)
        assertEquals(STATUS_CONNECTED, manager.connectionStatus)
        assertTrue(gsl.isConnected)
    }

    /**
     * The service is installed, but its action is declared unbindable. This leaves the manager
     * CONNECTING with one recorded connection that gets no callback unless the test fires one.
     */
    private fun connectingToABindThatNeverAnswers(): GlobalMachineApiManager {
        MachineServiceHost.install()
        shadowOf(application).declareActionUnbindable(MachineServiceHost.ACTION)
        return GlobalMachineApiManager(application).apply { connect() }
    }

    @Test
    fun aNullBindingIsUnboundAndRetriedAfterTheLongDelayIgnoringLateFailures() {
        val manager = connectingToABindThatNeverAnswers()
        val connection = shadowOf(application).boundServiceConnections.single()

        connection.onNullBinding(component)
        // The binding-died callback after the null binding is ignored. The connection is unbound
        // at once, and the retry comes after 2000 ms, not the 100 ms used for a lost service.
        connection.onBindingDied(component)
        idle(1999)
        assertEquals(STATUS_WAITING, manager.connectionStatus)
        assertTrue(shadowOf(application).unboundServiceConnections.contains(connection))
        idle(1)
        assertEquals(STATUS_CONNECTING, manager.connectionStatus)
    }

    @Test
    fun aBindThatNeverAnswersTimesOutAndIsRetried() {
        val manager = connectingToABindThatNeverAnswers()
        val first = shadowOf(application).boundServiceConnections.single()
        // With no callback at all, the bind times out at 2000 ms and the manager waits. 100 ms
        // later it binds again on a new connection, and by then the first connection has been
        // unbound.
        idle(1999)
        assertEquals(STATUS_CONNECTING, manager.connectionStatus)
        idle(1)
        assertEquals(STATUS_WAITING, manager.connectionStatus)
        idle(100)
        assertEquals(STATUS_CONNECTING, manager.connectionStatus)
        assertEquals(listOf(first), shadowOf(application).unboundServiceConnections)
        assertNotSame(first, shadowOf(application).boundServiceConnections.single())
    }
}
