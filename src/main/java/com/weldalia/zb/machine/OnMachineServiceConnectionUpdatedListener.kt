package com.weldalia.zb.machine

/**
 * A listener for connection updates.
 */
interface OnMachineServiceConnectionUpdatedListener {
    /**
     * Notify an external client about change in the service connection.
     */
    fun onConnectionStatusChanged(connectionStatus: ConnectionStatus)
}
