/*
 * Wraps the remote interface held in udsClientApi. Each method checks the inherited isConnected
 * flag, calls udsClientApi and returns its value, or returns an empty array or empty string when
 * disconnected or on RemoteException. apiAssigned and invalidateApi report and clear the reference
 * for ApiManagerBase.
 */
package com.weldalia.zb.uds.client

import android.os.RemoteException

import com.weldalia.zb.machinelib.base.ApiManagerBase

class UdsClientManager : ApiManagerBase() {
    var udsClientApi: IUdsClientApi? = null

    override val apiAssigned: Boolean
        get() = udsClientApi != null

    override fun invalidateApi() {
        udsClientApi = null
    }


    /**
     * An empty IntArray is the fallback. This getter prints the RemoteException's stack trace,
     * while getActiveDtcList and getActiveDtcInfo do not.
     */
    fun getDtcHmiSignalList(): IntArray {
        if (!isConnected) {
            return intArrayOf()
        }

        var retVal = intArrayOf()
        try {
            retVal = udsClientApi!!.dtcHmiSignalList
        } catch (exception: RemoteException) {
            exception.printStackTrace()
        }
        return retVal
    }

    fun getActiveDtcList(): String {
        if (!isConnected) {
            return ""
        }

        var retVal = ""
        try {
            retVal = udsClientApi!!.activeDtcList
        } catch (exception: RemoteException) {
        }
        return retVal
    }

    fun getActiveDtcInfo(signalId: Int): String {
        if (!isConnected) {
            return ""
        }

        var retVal = ""
        try {
            retVal = udsClientApi!!.getActiveDtcInfo(signalId)
        } catch (exception: RemoteException) {
        }
        return retVal
    }

    /**
     * sourceId is passed as a Byte exactly as given. A RemoteException is printed, and the empty
     * string is returned.
     */
    fun getEcuInformation(sourceId: Byte): String {
        if (!isConnected) {
            return ""
        }

        var retVal = ""
        try {
            retVal = udsClientApi!!.getEcuInformation(sourceId)
        } catch (exception: RemoteException) {
            exception.printStackTrace()
        }
        return retVal
    }

    /**
     * doid may be null and is forwarded unchanged. An empty string means disconnected, failed, or
     * an empty answer from the service.
     */
    fun getInternalDtc(doid: String?): String {
        if (!isConnected) {
            return ""
        }

        var retVal = ""
        try {
            retVal = udsClientApi!!.getInternalDtc(doid)
        } catch (exception: RemoteException) {
            exception.printStackTrace()
        }
        return retVal
    }
}
