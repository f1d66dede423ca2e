package com.weldalia.zb.signals.gsl;

import com.weldalia.zb.signals.gsl.GslValue;

interface IGslApi {
    GslValue readSignal(int gslId);
}
