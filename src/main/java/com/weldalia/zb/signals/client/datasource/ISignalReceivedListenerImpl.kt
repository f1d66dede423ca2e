/*
 * AIDL callback stub that forwards each incoming signal to the local listener currently assigned.
 */
package com.weldalia.zb.signals.client.datasource

import com.weldalia.zb.signals.ISignalReceivedListener
import com.weldalia.zb.signals.OnSignalReceivedListener
import com.weldalia.zb.signals.SignalData

class ISignalReceivedListenerImpl : ISignalReceivedListener.Stub() {

    var onSignalReceivedListener: OnSignalReceivedListener? = null

    override fun onSignalReceived(id: Int, data: SignalData) {
        // Signals arriving while no listener is assigned are dropped.
        onSignalReceivedListener?.onSignalReceived(id, data)
    }
}
