/*
 * Turns Android ServiceConnection callbacks into ConnectionStatus updates on the attached handler.
 * A null binding maps to STATUS_CONNECTION_REFUSED, and both disconnection and a dead binding map
 * to STATUS_CONNECTION_FAILED. While no handler is attached, every callback does nothing.
 */
package com.weldalia.zb.machine

import android.content.ComponentName
import android.content.ServiceConnection
import android.os.IBinder

class MachineServiceConnection : ServiceConnection {
    companion object {
        private const val TAG = "MachineServiceConnection"
    }

    internal var msConnectionHandler: MachineServiceConnectionHandler? = null

    override fun onServiceConnected(name: ComponentName, service: IBinder) {
        // The service proxy is stored before the status update, so whatever reacts to
        // STATUS_CONNECTED can already reach it.
        msConnectionHandler?.machineService = IMachineService.Stub.asInterface(service)
        msConnectionHandler?.updateConnectionStatus(ConnectionStatus.STATUS_CONNECTED)
    }

    override fun onNullBinding(name: ComponentName) {
        msConnectionHandler?.updateConnectionStatus(ConnectionStatus.STATUS_CONNECTION_REFUSED)
    }

    override fun onServiceDisconnected(name: ComponentName) {
        msConnectionHandler?.updateConnectionStatus(ConnectionStatus.STATUS_CONNECTION_FAILED)
    }

    override fun onBindingDied(name: ComponentName) {
        msConnectionHandler?.updateConnectionStatus(ConnectionStatus.STATUS_CONNECTION_FAILED)
    }
}
