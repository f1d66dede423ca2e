/*
 * Lists the states of a client connection; isConnected is true only for STATUS_CONNECTED.
 */
package com.weldalia.zb.signals.client;

public enum ConnectionStatus {
    STATUS_INIT,
    STATUS_CONNECTING,
    STATUS_CONNECTED,
    STATUS_MISSING_SERVICE,
    STATUS_CONNECTION_FAILED,
    STATUS_CONNECTION_REFUSED,
    STATUS_WAITING;

    public boolean isConnected() {
        return this == STATUS_CONNECTED;
    }
}
