/*
 * Seeds a StandInMachineService with a GSL value, part numbers, a routine option size, DTC HMI
 * signals and ECU text, then connects a GlobalMachineApiManager and drives each manager it hands
 * out (signals, GSL, UDS, UDS client), printing every answer. The service's own methods start and
 * stop CalibrationRoutine, and the manager is disconnected at the end. Time on the main looper
 * moves only when the test idles it, so connect and disconnect each take effect only after the
 * idle that follows them.
 */
package com.weldalia.zb.example

import android.os.Looper
import com.weldalia.zb.machine.ConnectionStatus
import com.weldalia.zb.machine.GlobalMachineApiManager
import com.weldalia.zb.machine.OnMachineServiceConnectionUpdatedListener
import com.weldalia.zb.signals.OnSignalReceivedListener
import com.weldalia.zb.signals.SignalData
import com.weldalia.zb.signals.SignalStatus
import com.weldalia.zb.signals.SignalType
import com.weldalia.zb.signals.gsl.GslValue
import com.weldalia.zb.stubs.MachineServiceHost
import com.weldalia.zb.uds.DtcStatus
import com.weldalia.zb.uds.ParamData
import com.weldalia.zb.uds.RcResponse
import com.weldalia.zb.uds.RoutineControl
import com.weldalia.zb.uds.UdsManager
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Uses the library as an app on the machine would, against the stand-in of the machine service in
 * stubs/. Run it with `mvn -B -q test -Dtest=MachineExample`.
 */
@RunWith(RobolectricTestRunner::class)
class MachineExample {

    /** A routine that answers a start with its options and a stop with its result. */
    class CalibrationRoutine(udsManager: UdsManager) : RoutineControl("Calibration", 5, udsManager) {
        /**
         * Runs when the service starts the routine. It reports RESP_ACTIVE with execution status 1
         * and echoes the option value as the status record, so a start with 21 leaves
         * routineStatus [21].
         */
        override fun startRCFunc() {
            mResponseStatus.setData(RcResponse.mResponse.RESP_ACTIVE)
            setStartResponse(mResponseStatus, 1, intArrayOf(optionsData))
        }

        /**
         * Runs when the service stops the routine. It reports RESP_FINISHED with execution status
         * 0 and a status record of twice optionsData as it stands when stop runs.
         */
        override fun stopRcFunc() {
            mResponseStatus.setData(RcResponse.mResponse.RESP_FINISHED)
            setResultResponse(mResponseStatus, 0, intArrayOf(optionsData * 2))
        }
    }

    @Test
    fun run() {
        // install registers the service with Robolectric and returns it, so the maps filled below
        // are the ones the service answers from.
        val service = MachineServiceHost.install()
        service.gsl.values[7] = GslValue(42.5)
        service.uds.partNumbers.putAll(mapOf("msw" to "MSW-1001", "hw" to "HW-2002", "hwSerial" to "SN-3003"))
        // routine() creates the Calibration entry if it is absent, so its option record size
        // exists before the routine registers.
        service.uds.routine("Calibration").optionRecordSize = 1
        service.udsClient.dtcHmiSignals += listOf(101, 102)
        service.udsClient.dtcInfo[101] = "Oil pressure low"
        service.udsClient.ecuInformation[1] = "Engine ECU"

        val manager = GlobalMachineApiManager(RuntimeEnvironment.getApplication())
        manager.registerConnectionStatusChangedListener(object : OnMachineServiceConnectionUpdatedListener {
            override fun onConnectionStatusChanged(connectionStatus: ConnectionStatus) =
                println("connection: $connectionStatus")
        })
        // connect only starts the bind. Idling the main looper delivers the bind callbacks, and
        // the listener prints each status; it prints the current one at registration, as
        // GlobalMachineApiManagerTest shows.
        manager.connect()
        shadowOf(Looper.getMainLooper()).idle()

        val signals = manager.signalManager
        // Only ids 1 and 2 are subscribed. The service calls listeners inside sendSignal, so each
        // send below prints before the readSignal line.
        signals.addSignalReceivedListener(object : OnSignalReceivedListener {
            override fun onSignalReceived(id: Int, data: SignalData) =
                println("received signal $id: ${data.extractValue()}")
        }, intArrayOf(1, 2))
        signals.sendSignal(1, SignalData(SignalStatus.STATUS_OK, SignalType.TYPE_INT, 1500))
        signals.sendSignal(2, SignalData(SignalStatus.STATUS_OK, SignalType.TYPE_BOOLEAN, true))
        println("signal 1 reads ${signals.readSignal(1)}, signal 2 reads ${signals.readSignal(2)}")

        // The service holds no value for GSL 8 and answers that id with GslValue.GSL_ERROR.
        println("GSL 7: ${manager.gslManager.readSignal(7)}, GSL 8: ${manager.gslManager.readSignal(8)}")

        val uds = manager.udsManager
        println("MSW ${uds.getMswPartNo()}, HW ${uds.getHwPartNo()}, serial ${uds.getHwSerialNo()}")
        // The service stores a copy of the four bytes. Reading back without a size returns true
        // and fills param with all four.
        uds.writeParamData("EngineHours", false, ParamData().apply { data = byteArrayOf(1, 2, 3, 4) })
        val param = ParamData()
        println("EngineHours read back: ${uds.readParamDataWithoutSize("EngineHours", param)} ${param.data.contentToString()}")
        uds.setDtcStatus("P0100", DtcStatus(true))
        val dtc = DtcStatus()
        // getDtcStatus fills the given DtcStatus and returns true only for a name that was set
        // before.
        println("P0100 known: ${uds.getDtcStatus("P0100", dtc)}, active: $dtc")

        val client = manager.udsClientManager
        // The active list holds the DTC names set to true, joined by commas, so it prints P0100
        // here.
        println("active DTCs: ${client.getActiveDtcList()}, HMI signals: ${client.getDtcHmiSignalList().contentToString()}")
        println("DTC 101: ${client.getActiveDtcInfo(101)}, ECU 1: ${client.getEcuInformation(1)}")

        // Building the routine registers its listener with the service under its name. The
        // instance is not kept because the service holds the listener.
        CalibrationRoutine(uds)
        val routine = service.uds.routine("Calibration")
        println("routine registered: ${routine.response?.data} ${routine.executionStatus}")
        // The service calls the registered listener, which runs startRCFunc with 21 as
        // optionsData.
        service.uds.startRoutine("Calibration", 21)
        println("routine started: ${routine.response?.data} ${routine.executionStatus} ${routine.routineStatus.contentToString()}")
        service.uds.stopRoutine("Calibration")
        println("routine stopped: ${routine.response?.data} ${routine.executionStatus} ${routine.routineStatus.contentToString()}")

        manager.disconnect()
        // Reading isConnected only after the idle makes sure the disconnect has been processed.
        shadowOf(Looper.getMainLooper()).idle()
        println("connected after disconnect: ${manager.isConnected}")
    }
}
