package com.weldalia.zb.machinelib

/**
 * Called once with the current status on registration, then on every connection update.
 */
interface OnManagerConnectionUpdatedListener {
    /**
     * Called when the associated Api connects/disconnects
     */
    fun onConnectionUpdated(isConnected: Boolean)
}
