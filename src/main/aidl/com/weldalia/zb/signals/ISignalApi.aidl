package com.weldalia.zb.signals;

import com.weldalia.zb.signals.ISignalReceivedListener;
import com.weldalia.zb.signals.SignalData;

interface ISignalApi {
    void registerSignalReceivedListener(ISignalReceivedListener listener, in int[] signalIds);
    void sendSignal(int signalId, in SignalData data);
    SignalData getSignalValue(int signalId);
}
