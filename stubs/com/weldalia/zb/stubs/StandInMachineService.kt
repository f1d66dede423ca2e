// Stand-in of the machine service (package com.weldalia.zb.machine, action
// com.weldalia.zb.machine.CONNECT). The real service app drives the machine's controllers and can't
// be had here; this one keeps its state in plain maps and answers from it.
package com.weldalia.zb.stubs

import com.weldalia.zb.machine.IMachineService
import com.weldalia.zb.signals.ISignalApi
import com.weldalia.zb.signals.ISignalReceivedListener
import com.weldalia.zb.signals.SignalData
import com.weldalia.zb.signals.gsl.GslValue
import com.weldalia.zb.signals.gsl.IGslApi
import com.weldalia.zb.uds.DtcStatus
import com.weldalia.zb.uds.IRoutineControlListener
import com.weldalia.zb.uds.IUdsApi
import com.weldalia.zb.uds.ParamData
import com.weldalia.zb.uds.RcResponse
import com.weldalia.zb.uds.client.IUdsClientApi

class StandInMachineService : IMachineService.Stub() {
    val signals = StandInSignalApi()
    val gsl = StandInGslApi()
    val uds = StandInUdsApi()
    val udsClient = StandInUdsClientApi(uds)

    override fun getSignalInterface(version: String?, checksum: Long): ISignalApi = signals
    override fun getGslInterface(version: String?): IGslApi = gsl
    override fun getUdsInterface(version: String?): IUdsApi = uds
    override fun getUdsClientInterface(version: String?): IUdsClientApi = udsClient
}

class StandInSignalApi : ISignalApi.Stub() {
    private val listeners = mutableMapOf<Int, MutableSet<ISignalReceivedListener>>()
    private val values = mutableMapOf<Int, SignalData>()

    override fun registerSignalReceivedListener(listener: ISignalReceivedListener, signalIds: IntArray) {
        signalIds.forEach { listeners.getOrPut(it) { mutableSetOf() }.add(listener) }
    }

    override fun sendSignal(signalId: Int, data: SignalData) {
        values[signalId] = data
        listeners[signalId]?.forEach { it.onSignalReceived(signalId, data) }
    }

    override fun getSignalValue(signalId: Int): SignalData? = values[signalId]
}

class StandInGslApi : IGslApi.Stub() {
    val values = mutableMapOf<Int, GslValue>()

    override fun readSignal(gslId: Int): GslValue = values[gslId] ?: GslValue.GSL_ERROR
}

class StandInUdsApi : IUdsApi.Stub() {
    /** Keyed by "msw", "dst", "csw1", "csw2", "hw" and "hwSerial". */
    val partNumbers = mutableMapOf<String, String>()
    val params = mutableMapOf<String?, ByteArray>()
    val dtcs = mutableMapOf<String?, Boolean>()
    val routines = mutableMapOf<String?, Routine>()

    class Routine {
        var listener: IRoutineControlListener? = null
        var optionRecordSize = 0
        var statusRecordSize = 0
        var startResponseSize = 0
        var response: RcResponse? = null
        var executionStatus = 0
        var routineStatus: IntArray? = null
    }

    fun routine(name: String?) = routines.getOrPut(name) { Routine() }

    /** What a diagnostic tester asks of the service: false when no listener is registered. */
    fun startRoutine(name: String, optionsData: Int): Boolean =
        routines[name]?.listener?.startRoutineControl(optionsData) != null

    fun stopRoutine(name: String): Boolean = routines[name]?.listener?.stopRoutineControl() != null

    override fun getParamDBStatus() = params.isNotEmpty()
    override fun saveDataToFlash() = params.isNotEmpty()
    override fun getMswPartNo() = partNumbers["msw"] ?: ""
    override fun getDstPartNo() = partNumbers["dst"] ?: ""
    override fun getCsw1PartNo() = partNumbers["csw1"] ?: ""
    override fun getCsw2PartNo() = partNumbers["csw2"] ?: ""
    override fun getHwPartNo() = partNumbers["hw"] ?: ""
    override fun getHwSerialNo() = partNumbers["hwSerial"] ?: ""

    override fun readParamData(name: String?, isRamParameter: Boolean, paramData: ParamData, size: Int): Boolean {
        paramData.data = (params[name] ?: return false).copyOf(size)
        return true
    }

    override fun readParamDataWithoutSize(name: String?, paramData: ParamData): Boolean {
        paramData.data = (params[name] ?: return false).copyOf()
        return true
    }

    override fun writeParamData(name: String?, isRamParameter: Boolean, paramData: ParamData): Boolean {
        params[name] = paramData.data.copyOf()
        return true
    }

    override fun setDtcStatus(dtcName: String?, status: DtcStatus): Boolean {
        dtcs[dtcName] = status.status
        return true
    }

    override fun getDtcStatus(dtcName: String?, status: DtcStatus): Boolean {
        status.setData(dtcs[dtcName] ?: return false)
        return true
    }

    override fun registerRoutineControlListener(listener: IRoutineControlListener?, routineName: String?) {
        routine(routineName).listener = listener
    }

    override fun unregisterRoutineControlListener(listener: IRoutineControlListener?) {
        routines.values.filter { it.listener == listener }.forEach { it.listener = null }
    }

    override fun setRcResponse(routineName: String?, response: RcResponse?, executionStatus: Int) =
        setRc(routineName, response, executionStatus, null)

    override fun setRcStartResponse(routineName: String?, response: RcResponse?, executionStatus: Int, routineStatus: IntArray?) =
        setRc(routineName, response, executionStatus, routineStatus)

    override fun setRcResultResponse(routineName: String?, response: RcResponse?, executionStatus: Int, routineStatus: IntArray?) =
        setRc(routineName, response, executionStatus, routineStatus)

    /** Refused for a routine that has no listener registered. */
    private fun setRc(name: String?, response: RcResponse?, executionStatus: Int, routineStatus: IntArray?): Boolean {
        val routine = routines[name]?.takeIf { it.listener != null } ?: return false
        routine.response = response?.let { RcResponse(it.toInteger()) }
        routine.executionStatus = executionStatus
        routine.routineStatus = routineStatus?.copyOf()
        return true
    }

    override fun getRcOptionRecordSize(routineName: String?) = routines[routineName]?.optionRecordSize ?: 0
    override fun getRcStatusRecordSize(routineName: String?) = routines[routineName]?.statusRecordSize ?: 0
    override fun getRcStartResponseSize(routineName: String?) = routines[routineName]?.startResponseSize ?: 0
}

class StandInUdsClientApi(private val uds: StandInUdsApi) : IUdsClientApi.Stub() {
    val dtcHmiSignals = mutableListOf<Int>()
    val dtcInfo = mutableMapOf<Int, String>()
    val ecuInformation = mutableMapOf<Byte, String>()
    val internalDtcs = mutableMapOf<String?, String>()

    override fun getDtcHmiSignalList() = dtcHmiSignals.toIntArray()
    override fun getActiveDtcList() = uds.dtcs.filterValues { it }.keys.joinToString(",")
    override fun getActiveDtcInfo(signalId: Int) = dtcInfo[signalId] ?: ""
    override fun getEcuInformation(sourceId: Byte) = ecuInformation[sourceId] ?: ""
    override fun getInternalDtc(doid: String?) = internalDtcs[doid] ?: ""
}
