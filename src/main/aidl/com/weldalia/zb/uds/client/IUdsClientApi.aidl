package com.weldalia.zb.uds.client;

interface IUdsClientApi {
    int[] getDtcHmiSignalList();
    String getActiveDtcList();
    String getActiveDtcInfo(int signalId);
    String getEcuInformation(byte sourceId);
    String getInternalDtc(String doid);
}
