/*
 * Owns a machine service connection handler and exposes lazily created managers for the signal,
 * GSL, UDS and UDS client APIs, each linked back to this object. The handler reports status
 * through the listener installed in init, and each report goes to updateConnectionStatus. That
 * method records the status. On connected it hands fresh service interfaces to existing managers
 * that lack one; otherwise it invalidates their APIs. It then notifies listeners. A manager
 * created while connected gets its interface at once, and one created earlier is filled on the
 * next transition to connected. Subclasses decide how the signal manager is built.
 */
package com.weldalia.zb.machine

import android.os.Build
import android.util.Log
import androidx.annotation.RequiresApi
import com.weldalia.zb.machinelib.base.ApiManagerBase
import com.weldalia.zb.signals.ISignalApi
import com.weldalia.zb.signals.client.SignalManagerBase
import com.weldalia.zb.signals.gsl.GslManager
import com.weldalia.zb.signals.gsl.IGslApi
import com.weldalia.zb.uds.IUdsApi
import com.weldalia.zb.uds.UdsManager
import com.weldalia.zb.uds.client.IUdsClientApi
import com.weldalia.zb.uds.client.UdsClientManager

abstract class MachineApiManagerBase(
    private val msConnectionHandler: MachineServiceConnectionHandler,
    protected val checksum: Long = -1
) {

    companion object {
        private const val TAG = "MachineApiManagerBase"

        const val DEFAULT_INTENT_PACKAGE = "com.weldalia.zb.machine"
        const val VERSION = "1.0.0"
    }

    /**
     * Starts at STATUS_INIT, so isConnected is false until the handler reports STATUS_CONNECTED or
     * connectSync succeeds.
     */
    var connectionStatus: ConnectionStatus = ConnectionStatus.STATUS_INIT
        private set
    /**
     * A set, so registering the same listener twice stores it once, though each registration still
     * calls it with the current status.
     */
    private var connectionStatusChangedListeners =
        mutableSetOf<OnMachineServiceConnectionUpdatedListener>()

    abstract val signalManager: SignalManagerBase

    /**
     * Null until a subclass or the signalManager getter assigns it; populateManagerApis
     * dereferences it only after shouldGetApi has checked it is non-null.
     */
    abstract var _signalManager: SignalManagerBase?

    //region Manager getters
    val gslManager: GslManager
        get() {
            if (_gslManager == null) {
                _gslManager = GslManager().apply {
                    apiManager = this@MachineApiManagerBase

                    // When disconnected, gslApi stays unset and populateManagerApis assigns it on
                    // the next transition to connected.
                    if (this@MachineApiManagerBase.isConnected)
                        gslApi = this@MachineApiManagerBase.getGslInterface()
                }
            }

            return _gslManager!!
        }
    var _gslManager: GslManager? = null

    val udsManager: UdsManager
        get() {
            if (_udsManager == null) {
                _udsManager = UdsManager().apply {
                    apiManager = this@MachineApiManagerBase

                    if (this@MachineApiManagerBase.isConnected)
                        udsApi = this@MachineApiManagerBase.getUdsInterface()
                }
            }

            return _udsManager!!
        }
    var _udsManager: UdsManager? = null


    val udsClientManager: UdsClientManager
        get() {
            if (_udsClientManager == null) {
                _udsClientManager = UdsClientManager().apply {
                    apiManager = this@MachineApiManagerBase

                    if (this@MachineApiManagerBase.isConnected)
                        udsClientApi = this@MachineApiManagerBase.getUdsClientInterface()
                }
            }

            return _udsClientManager!!
        }
    var _udsClientManager: UdsClientManager? = null
    //endregion


    val isConnected: Boolean
        get() = connectionStatus.isConnected()


    /**
     * Status changes reach this class through the handler listener installed in init, not through
     * a return value here.
     */
    fun connect(autoReconnect: Boolean = true) {
        msConnectionHandler.connect(autoReconnect)
    }

    /**
     * On true, the update is forced, so even if the handler listener already reported
     * STATUS_CONNECTED, unassigned managers are populated and every listener is notified again
     * with STATUS_CONNECTED.
     */
    @RequiresApi(Build.VERSION_CODES.Q)
    fun connectSync(timeout: Long = 2, autoReconnect: Boolean = true): Boolean =
        msConnectionHandler.connectSync(timeout, autoReconnect).apply {
            if (this) updateConnectionStatus(ConnectionStatus.STATUS_CONNECTED, true)
        }

    fun disconnect() {
        msConnectionHandler.disconnect()
    }


    /**
     * Null is ignored; the new listener is immediately called with the current status.
     */
    fun registerConnectionStatusChangedListener(listener: OnMachineServiceConnectionUpdatedListener?) {
        if (listener == null) return

        connectionStatusChangedListeners.add(listener)
        listener.onConnectionStatusChanged(connectionStatus)
    }

    fun removeConnectionStatusChangedListener(listener: OnMachineServiceConnectionUpdatedListener?) {
        if (listener == null) return

        connectionStatusChangedListeners.remove(listener)
    }


    init {
        // Handler reports go through without force, so a repeat of the current status is logged
        // and dropped.
        msConnectionHandler.listener = object : OnMachineServiceConnectionUpdatedListener {
            override fun onConnectionStatusChanged(connectionStatus: ConnectionStatus) =
                updateConnectionStatus(connectionStatus)
        }
    }

    /**
     * Touches only managers that have already been created; subclasses can extend this.
     */
    protected open fun invalidateApis() {
        _gslManager?.invalidateApi()
        _udsManager?.invalidateApi()
        _udsClientManager?.invalidateApi()
        _signalManager?.invalidateApi()
    }

    /**
     * The status is stored before populating because each get*Interface call checks
     * connectionStatus. With the old status, those calls would return null. For example, INIT to
     * CONNECTED populates the APIs, CONNECTED to CONNECTION_FAILED invalidates them, and listeners
     * are notified after either step.
     */
    private fun updateConnectionStatus(
        connectionStatus: ConnectionStatus,
        forceUpdate: Boolean = false
    ) {
        if (connectionStatus == this.connectionStatus && !forceUpdate) {
            Log.d(TAG, "Already in status $connectionStatus")
            return
        }

        this.connectionStatus = connectionStatus
        if (connectionStatus.isConnected()) populateManagerApis() else invalidateApis()

        informConnectionListeners()
    }

    /**
     * Through shouldGetApi, only managers that already exist and have no API assigned receive a
     * new interface; none is created here.
     */
    fun populateManagerApis() {
        if (shouldGetApi(_udsManager))
            udsManager.udsApi = getUdsInterface()

        if (shouldGetApi(_gslManager))
            gslManager.gslApi = getGslInterface()

        if (shouldGetApi(_udsClientManager))
            udsClientManager.udsClientApi = getUdsClientInterface()

        if (shouldGetApi(_signalManager))
            _signalManager!!.signalApi = getSignalInterface(checksum)
    }

    /**
     * A null manager returns false, so populating never triggers the lazy getters.
     */
    private fun shouldGetApi(manager: ApiManagerBase?): Boolean =
        manager != null && !manager.apiAssigned


    /**
     * Returns null when not connected, or when the handler holds no machineService; the checksum
     * is sent along with VERSION.
     */
    protected fun getSignalInterface(checksum: Long): ISignalApi? {
        Log.d(TAG, "getSignalInterface()")
        return if (connectionStatus.isConnected()) {
            Log.d(TAG, "-- getting new Signal interface")
            msConnectionHandler.machineService?.getSignalInterface(VERSION, checksum)
        } else {
            Log.d(TAG, "-- returning null Signal interface")
            null
        }
    }

    private fun getGslInterface(): IGslApi? {
        Log.d(TAG, "getGslInterface()")
        return if (connectionStatus.isConnected()) {
            Log.d(TAG, "-- getting new GSL interface")
            msConnectionHandler.machineService?.getGslInterface(VERSION)
        } else {
            Log.d(TAG, "-- returning null GSL interface")
            null
        }
    }

    private fun getUdsInterface(): IUdsApi? {
        Log.d(TAG, "getUdsInterface()")
        return if (connectionStatus.isConnected()) {
            Log.d(TAG, "-- getting new UDS interface")
            msConnectionHandler.machineService?.getUdsInterface(VERSION)
        } else {
            Log.d(TAG, "-- returning null UDS interface")
            null
        }
    }

    private fun getUdsClientInterface(): IUdsClientApi? {
        Log.d(TAG, "getUdsClientInterface()")
        return if (connectionStatus.isConnected()) {
            Log.d(TAG, "-- getting new UDS Client interface")
            msConnectionHandler.machineService?.getUdsClientInterface(VERSION)
        } else {
            Log.d(TAG, "-- returning null UDS Client interface")
            null
        }
    }

    private fun informConnectionListeners() {
        // Iterates over a copy, so a listener may register or remove listeners during the callback
        // without disturbing the loop.
        connectionStatusChangedListeners.toList().forEach {
            it.onConnectionStatusChanged(connectionStatus)
        }

        // Managers are told after the external listeners, and only those already created.
        _signalManager?.updateOnConnectionListeners(isConnected)

        _udsManager?.updateOnConnectionListeners(isConnected)
        _udsClientManager?.updateOnConnectionListeners(isConnected)
        _gslManager?.updateOnConnectionListeners(isConnected)
    }
}
