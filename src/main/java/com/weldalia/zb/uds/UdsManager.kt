/*
 * Wraps the remote interface held in udsApi: each public method first checks the isConnected flag
 * inherited from ApiManagerBase, then calls the matching member of udsApi and returns its answer.
 * When not connected, or when the remote call throws RemoteException, a method returns a fixed
 * fallback instead: false, an empty string or 0. Callers therefore cannot tell a failed call from
 * a genuine false, empty or zero answer. apiAssigned and invalidateApi override ApiManagerBase
 * members to report whether udsApi is set and to clear it.
 */
package com.weldalia.zb.uds

import android.os.RemoteException

import com.weldalia.zb.machinelib.base.ApiManagerBase

class UdsManager : ApiManagerBase() {

    companion object {
        private const val TAG = "UdsManager"
    }

    /**
     * Public and mutable, so code outside this class assigns it; invalidateApi resets it to null.
     */
    var udsApi: IUdsApi? = null

    /**
     * True exactly when udsApi holds a reference; connection state is not consulted here.
     */
    override val apiAssigned: Boolean
        get() = udsApi != null

    override fun invalidateApi() {
        udsApi = null
    }

    /**
     * Returns the service's paramDBStatus property, or false when disconnected or on
     * RemoteException.
     */
    fun getParamDBStatus(): Boolean {
        if (!isConnected) {
            return false
        }

        // Preset fallback: if the call throws before the assignment, this value is what gets
        // returned.
        var retVal = false
        try {
            // The !! assertion expects udsApi to be non-null whenever isConnected is true; a
            // NullPointerException raised here is not a RemoteException, so the catch below does
            // not handle it.
            retVal = udsApi!!.paramDBStatus
        } catch (exception: RemoteException) {
        }

        return retVal
    }

    /**
     * Returns the service's own boolean. False also stands for not connected or a RemoteException.
     */
    fun saveDataToFlash(): Boolean {
        if (!isConnected) {
            return false
        }

        var retVal = false
        try {
            retVal = udsApi!!.saveDataToFlash()
        } catch (exception: RemoteException) {
        }

        return retVal
    }

    /**
     * Each part or serial number getter in this class follows one pattern: an empty string when
     * disconnected or on RemoteException, otherwise the property read from udsApi.
     */
    fun getMswPartNo(): String {
        if (!isConnected) {
            return ""
        }

        var retVal = ""
        try {
            retVal = udsApi!!.mswPartNo
        } catch (exception: RemoteException) {
        }

        return retVal
    }

    fun getDstPartNo(): String {
        if (!isConnected) {
            return ""
        }

        var retVal = ""
        try {
            retVal = udsApi!!.dstPartNo
        } catch (exception: RemoteException) {
        }

        return retVal
    }

    fun getCsw1PartNo(): String {
        if (!isConnected) {
            return ""
        }

        var retVal = ""
        try {
            retVal = udsApi!!.csw1PartNo
        } catch (exception: RemoteException) {
        }

        return retVal
    }

    fun getCsw2PartNo(): String {
        if (!isConnected) {
            return ""
        }

        var retVal = ""
        try {
            retVal = udsApi!!.csw2PartNo
        } catch (exception: RemoteException) {
        }

        return retVal
    }

    fun getHwPartNo(): String {
        if (!isConnected) {
            return ""
        }

        var retVal = ""
        try {
            retVal = udsApi!!.hwPartNo
        } catch (exception: RemoteException) {
        }

        return retVal
    }

    fun getHwSerialNo(): String {
        if (!isConnected) {
            return ""
        }

        var retVal = ""
        try {
            retVal = udsApi!!.hwSerialNo
        } catch (exception: RemoteException) {
        }

        return retVal
    }

    /**
     * All four arguments go to the service as given, null name or null paramData included. The
     * only result visible here is the service's boolean, which is forced to false on disconnect or
     * RemoteException.
     */
    fun readParamData(parameterName: String?,
                                isRamParameter: Boolean,
                                paramData: ParamData?,
                                parameterSize: Int): Boolean {
        if (!isConnected) {
            return false
        }

        var retVal = false
        try {
            retVal = udsApi!!.readParamData(parameterName, isRamParameter, paramData, parameterSize)
        } catch (exception: RemoteException) {
        }

        return retVal
    }

    /**
     * Same pattern as readParamData, but the RAM flag and size argument are not passed.
     */
    fun readParamDataWithoutSize(parameterName: String?, paramData: ParamData?): Boolean {
        if (!isConnected) {
            return false
        }

        var retVal = false
        try {
            retVal = udsApi!!.readParamDataWithoutSize(parameterName, paramData)
        } catch (exception: RemoteException) {
        }

        return retVal
    }

    /**
     * Forwards name, RAM flag and paramData unchanged and returns the service's boolean, or false
     * on disconnect or RemoteException.
     */
    fun writeParamData(parameterName: String?,
                                 isRamParameter: Boolean,
                                 paramData: ParamData?): Boolean {
        if (!isConnected) {
            return false
        }

        var retVal = false
        try {
            retVal = udsApi!!.writeParamData(parameterName, isRamParameter, paramData)
        } catch (exception: RemoteException) {
        }

        return retVal
    }

    fun setDtcStatus(dtcName: String?, status: DtcStatus?): Boolean {
        if (!isConnected) {
            return false
        }

        var retVal = false
        try {
            retVal = udsApi!!.setDtcStatus(dtcName, status)
        } catch (exception: RemoteException) {
        }

        return retVal
    }

    /**
     * Has the same signature as setDtcStatus. The boolean comes from the service, with the same
     * false fallback.
     */
    fun getDtcStatus(dtcName: String?, status: DtcStatus?): Boolean {
        if (!isConnected) {
            return false
        }

        var retVal = false
        try {
            retVal = udsApi!!.getDtcStatus(dtcName, status)
        } catch (exception: RemoteException) {
        }

        return retVal
    }

    /**
     * Unlike the other wrappers, true here only means the remote call returned without a
     * RemoteException, because the service call itself yields no result.
     */
    fun registerRoutineControlListener(iRoutineControlListener: IRoutineControlListener?, routineName: String?): Boolean {
        var retVal = false
        if (isConnected) {
            try {
                udsApi!!.registerRoutineControlListener(iRoutineControlListener, routineName)
                retVal = true
            } catch (e: RemoteException) {
            }
        }
        return retVal
    }

    /**
     * Same rule as registration: true only when the remote call completes without a
     * RemoteException.
     */
    fun unregisterRoutineControlListener(iRoutineControlListener: IRoutineControlListener?): Boolean {
        var retVal = false
        if (isConnected) {
            try {
                udsApi!!.unregisterRoutineControlListener(iRoutineControlListener)
                retVal = true
            } catch (e: RemoteException) {
            }
        }
        return retVal
    }

    /**
     * execution_status is passed through unchecked. The returned boolean is the service's own
     * answer.
     */
    fun setRcResponse(routineName: String?, response: RcResponse?, execution_status: Int): Boolean {
        var retVal = false
        if (isConnected) {
            try {
                retVal = udsApi!!.setRcResponse(routineName, response, execution_status)
            } catch (e: RemoteException) {
            }
        }
        return retVal
    }

    /**
     * routine_status may be null and is handed to the service as given.
     */
    fun setRcStartResponse(routineName: String?, response: RcResponse?, execution_status: Int, routine_status: IntArray?): Boolean {
        var retVal = false
        if (isConnected) {
            try {
                retVal = udsApi!!.setRcStartResponse(routineName, response, execution_status, routine_status)
            } catch (e: RemoteException) {
            }
        }
        return retVal
    }

    /**
     * Mirrors setRcStartResponse but calls the result-response member of udsApi.
     */
    fun setRcResultResponse(routineName: String?, response: RcResponse?, execution_status: Int, routine_status: IntArray?): Boolean {
        var retVal = false
        if (isConnected) {
            try {
                retVal = udsApi!!.setRcResultResponse(routineName, response, execution_status, routine_status)
            } catch (e: RemoteException) {
            }
        }
        return retVal
    }

    /**
     * 0 is both the fallback and a possible real size, so a zero result does not prove the routine
     * has an empty record.
     */
    fun getRcOptionRecordSize(routineName: String?): Int {
        var retVal = 0
        if (isConnected) {
            try {
                retVal = udsApi!!.getRcOptionRecordSize(routineName)
            } catch (e: RemoteException) {
            }
        }
        return retVal
    }

    fun getRcStatusRecordSize(routineName: String?): Int {
        var retVal = 0
        if (isConnected) {
            try {
                retVal = udsApi!!.getRcStatusRecordSize(routineName)
            } catch (e: RemoteException) {
            }
        }
        return retVal
    }

    fun getRcStartResponseSize(routineName: String?): Int {
        var retVal = 0
        if (isConnected) {
            try {
                retVal = udsApi!!.getRcStartResponseSize(routineName)
            } catch (e: RemoteException) {
            }
        }
        return retVal
    }

    /**
     * Callback type whose single method receives the connection state as a boolean.
     */
    interface OnConnectionListener {
        fun onConnectionEvent(isConnected: Boolean)
    }
}
