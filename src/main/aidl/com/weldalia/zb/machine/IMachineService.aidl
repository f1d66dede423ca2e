package com.weldalia.zb.machine;

import com.weldalia.zb.signals.ISignalApi;
import com.weldalia.zb.signals.gsl.IGslApi;
import com.weldalia.zb.uds.IUdsApi;
import com.weldalia.zb.uds.client.IUdsClientApi;

interface IMachineService {
    ISignalApi getSignalInterface(String version, long checksum);
    IGslApi getGslInterface(String version);
    IUdsApi getUdsInterface(String version);
    IUdsClientApi getUdsClientInterface(String version);
}
