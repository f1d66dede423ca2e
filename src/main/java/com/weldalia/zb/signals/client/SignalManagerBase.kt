package com.weldalia.zb.signals.client

import com.weldalia.zb.machinelib.base.ApiManagerBase
import com.weldalia.zb.signals.ISignalApi

abstract class SignalManagerBase : ApiManagerBase() {

    //Definition override
    override val apiAssigned: Boolean
        get() = signalApi != null

    //Re-register the signal listeners when the manager connects
    internal override fun updateOnConnectionListeners(managerConnected: Boolean) {
        // The base call runs first, so listeners are notified before signal registration is
        // retried.
        super.updateOnConnectionListeners(managerConnected)
        if (managerConnected) registerListeners()
    }
    protected abstract fun registerListeners(): Boolean

    open val TAG = "SignalManagerBase"

    //Signal Api reference
    var signalApi: ISignalApi? = null
        internal set(value) {
            field = value
            // Every assignment re-registers. For null, isConnected() is false, so nothing is sent.
            registerListeners()
        }

    //Reset for the base invalidate
    override fun invalidateApi() {
        signalApi = null
    }

}
