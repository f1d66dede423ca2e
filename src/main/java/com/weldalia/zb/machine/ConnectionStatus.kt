/*
 * Lists the states a service connection can be in; only STATUS_CONNECTED counts as connected.
 */
package com.weldalia.zb.machine

enum class ConnectionStatus {
    STATUS_INIT,

    STATUS_CONNECTING,
    STATUS_CONNECTED,
    STATUS_MISSING_SERVICE,
    STATUS_CONNECTION_FAILED,
    STATUS_CONNECTION_REFUSED,
    STATUS_WAITING;

    fun isConnected() = this == STATUS_CONNECTED
}
