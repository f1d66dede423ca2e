package com.weldalia.zb.machinelib.base

import com.weldalia.zb.machine.MachineApiManagerBase
import com.weldalia.zb.machinelib.OnManagerConnectionUpdatedListener

/**
 * Base definition for Api Managers.
 * Managers have to define and implement a base definition of this service status.
 *
 * Current Managers:
 *   - SignalManagerBase
 *   - GslManager
 */
abstract class ApiManagerBase {

    /**
     * A Machine Api link
     */
    var apiManager: MachineApiManagerBase? = null

    /**
     * Returns true if this manager has an Api associated and it's reporting to be currently connected
     */
    val isConnected: Boolean get() {

        //If there's no manager, we certainly are not connected
        if (apiManager == null) return false

        //If there's a manager but it doesn't have its API "assigned", we also  are not connected
        if (!apiAssigned) return false

        // This is reached only with a manager set and an Api assigned.
        return apiManager!!.isConnected
    }

    /**
     * Base flag to indicate that this object has an Api assigned
     */
    abstract val apiAssigned: Boolean

    /**
     * Set of listeners to inform about status changes
     */
    private val connectionListeners: MutableSet<OnManagerConnectionUpdatedListener> = mutableSetOf()
    fun registerOnConnectionUpdatedListener(connectionListener: OnManagerConnectionUpdatedListener?) {
        //We have no use for useless callbacks, skip those
        if (connectionListener == null) return
        // The set keeps one entry per listener, so registering twice still gives one callback per
        // update.
        if (connectionListeners.add(connectionListener)) {
            //If the listener was not already registered, tell it the current connection status
            connectionListener.onConnectionUpdated(isConnected)
        }
    }
    fun removeOnConnectionUpdatedListener(connectionListener: OnManagerConnectionUpdatedListener?) {
        //We have no use for useless callbacks, skip those
        if (connectionListener == null) return
        // Removing a listener that was never registered does nothing.
        connectionListeners.remove(connectionListener)
    }

    //Reset the api manager if it's invalid
    internal abstract fun invalidateApi()

    /**
     * The Api is invalidated before notifying, so listeners of a disconnect see isConnected()
     * return false.
     */
    internal open fun updateOnConnectionListeners(managerConnected: Boolean) {
        //Invalidate the Api if the manager is not connected, otherwise implementation needs to handle assignment
        if (!managerConnected) invalidateApi()
        // Listeners receive isConnected(), not managerConnected, so a connected manager with no
        // Api assigned yet still reports false.
        connectionListeners.toList().forEach { it.onConnectionUpdated(isConnected) }
    }

}
