/*
 * Reads values by id through an optional remote Api, returning GslValue.ERROR when disconnected,
 * unassigned, or when the remote call throws.
 */
package com.weldalia.zb.signals.gsl

import android.os.RemoteException
import com.weldalia.zb.machinelib.base.ApiManagerBase

class GslManager: ApiManagerBase() {

    //Definition override
    override val apiAssigned: Boolean
        get() = gslApi != null

    //Reset for the base invalidate
    override fun invalidateApi() {
        gslApi = null
    }

    /**
     * Nulled by invalidateApi on disconnect, which keeps isConnected false until it is set again.
     */
    internal var gslApi: IGslApi? = null

    fun readSignal(gslId: Int): GslValue {
        if (!isConnected) return GslValue.ERROR
        return try {
            gslApi!!.readSignal(gslId)
        } catch (e: RemoteException) {
            GslValue.ERROR
        }
    }
}
