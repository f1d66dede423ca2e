package com.weldalia.zb.signals;

parcelable SignalData;
