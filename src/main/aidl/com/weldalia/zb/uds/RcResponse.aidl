package com.weldalia.zb.uds;

parcelable RcResponse;
