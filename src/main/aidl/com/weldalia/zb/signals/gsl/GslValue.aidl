package com.weldalia.zb.signals.gsl;

parcelable GslValue;
