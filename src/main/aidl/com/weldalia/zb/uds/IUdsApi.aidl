package com.weldalia.zb.uds;

import com.weldalia.zb.uds.DtcStatus;
import com.weldalia.zb.uds.IRoutineControlListener;
import com.weldalia.zb.uds.ParamData;
import com.weldalia.zb.uds.RcResponse;

interface IUdsApi {
    boolean getParamDBStatus();
    boolean saveDataToFlash();
    String getMswPartNo();
    String getDstPartNo();
    String getCsw1PartNo();
    String getCsw2PartNo();
    String getHwPartNo();
    String getHwSerialNo();
    boolean readParamData(String parameterName, boolean isRamParameter, out ParamData paramData, int parameterSize);
    boolean readParamDataWithoutSize(String parameterName, out ParamData paramData);
    boolean writeParamData(String parameterName, boolean isRamParameter, in ParamData paramData);
    boolean setDtcStatus(String dtcName, in DtcStatus status);
    boolean getDtcStatus(String dtcName, out DtcStatus status);
    void registerRoutineControlListener(IRoutineControlListener listener, String routineName);
    void unregisterRoutineControlListener(IRoutineControlListener listener);
    boolean setRcResponse(String routineName, in RcResponse response, int executionStatus);
    boolean setRcStartResponse(String routineName, in RcResponse response, int executionStatus, in int[] routineStatus);
    boolean setRcResultResponse(String routineName, in RcResponse response, int executionStatus, in int[] routineStatus);
    int getRcOptionRecordSize(String routineName);
    int getRcStatusRecordSize(String routineName);
    int getRcStartResponseSize(String routineName);
}
