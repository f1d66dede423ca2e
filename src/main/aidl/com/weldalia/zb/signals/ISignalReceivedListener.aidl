package com.weldalia.zb.signals;

import com.weldalia.zb.signals.SignalData;

interface ISignalReceivedListener {
    void onSignalReceived(int id, in SignalData data);
}
