/*
 * Callback through which received signals, tagged by id, reach their subscribers.
 */
package com.weldalia.zb.signals

interface OnSignalReceivedListener {
    fun onSignalReceived(id: Int, data: SignalData)
}
