/*
 * Supplies a GlobalSignalManager as this manager's signal manager: either the one passed in, or
 * one built on first access. Either way it is linked back to this manager and given a new
 * ISignalReceivedListenerImpl. A passed-in manager gets no signal API here; populateManagerApis
 * assigns one on a later transition to connected if its apiAssigned is false.
 */
package com.weldalia.zb.machine

import android.content.Context
import com.weldalia.zb.signals.GlobalSignalManager
import com.weldalia.zb.signals.client.SignalManagerBase
import com.weldalia.zb.signals.client.datasource.ISignalReceivedListenerImpl

class GlobalMachineApiManager @JvmOverloads constructor(
        context: Context,

        globalSignalManager: GlobalSignalManager? = null,
        checksum: Long = -1,
        intentPackage: String = DEFAULT_INTENT_PACKAGE
) : MachineApiManagerBase(
    MachineServiceConnectionHandler(context, intentPackage),
    checksum
) {
    init {
        globalSignalManager?.apiManager = this
        globalSignalManager?.aidlSignalReceivedListener = ISignalReceivedListenerImpl()
    }

    override val signalManager: GlobalSignalManager
        get() {
            if (_signalManager == null)
                initSignalManager()

            return _signalManager as GlobalSignalManager
        }

    override var _signalManager: SignalManagerBase? = globalSignalManager


    private fun initSignalManager() {
        val globalSignalManager = GlobalSignalManager()

        globalSignalManager.apiManager = this
        globalSignalManager.aidlSignalReceivedListener = ISignalReceivedListenerImpl()

        // A manager built while disconnected keeps no signal API until populateManagerApis runs on
        // the next transition to connected.
        if (isConnected) {
            globalSignalManager.signalApi = getSignalInterface(checksum)
        }

        _signalManager = globalSignalManager
    }
}
