package com.weldalia.zb.signals

import android.os.RemoteException
import android.util.Log
import com.weldalia.zb.signals.client.SignalManagerBase
import com.weldalia.zb.signals.client.datasource.ISignalReceivedListenerImpl

/**
 * Signal manager that dispatches received signals to their subscribers by signal id
 */
open class GlobalSignalManager : SignalManagerBase(), OnSignalReceivedListener
{
    override val TAG: String = "GlobalSignalManager"

    var aidlSignalReceivedListener: ISignalReceivedListenerImpl? = null
        set(value) {
            field = value
            // The new stub is pointed at this manager so remote callbacks reach onSignalReceived.
            aidlSignalReceivedListener?.onSignalReceivedListener = this
        }

    // Each set is replaced rather than mutated, so a set being iterated during dispatch never
    // changes underneath.
    var subscribers : HashMap<Int, Set<OnSignalReceivedListener>> = hashMapOf()

    open fun addSignalReceivedListener(listener: OnSignalReceivedListener, signals: IntArray)
    {
        Log.d(TAG, "Adding signal listener for signals ${signals.contentToString()} to $TAG instance $this")
        signals.forEach {
            //Add the listener to the existing set, or create a new set with that listener
            subscribers[it] = subscribers[it]?.plus(listener) ?: setOf(listener)
        }
        // This registers every subscribed id again, not only the new ones. When disconnected it
        // does nothing, and the later connection update registers them.
        registerListeners()
    }

    open fun removeSignalReceivedListener(listener: OnSignalReceivedListener)
    {
        // Ids keep their key even with no listeners left, so registerListeners still sends them to
        // the platform.
        subscribers.entries.forEach { it.setValue(it.value - listener) }
        //We possibly now have an empty subscribers set, but we don't delete from the keyset
        //TODO: Do we need to unregister listeners at the platform level when there's one less listener?
    }

    // Returns false when disconnected or when the remote call throws.
    override fun registerListeners(): Boolean {
        Log.d(TAG, "Currently connected: $isConnected, mSignalManager is $signalApi in instance $this")
        if (!isConnected) return false
        return try {
            // isConnected() needs apiAssigned, which needs signalApi non-null.
            signalApi!!.registerSignalReceivedListener(
                aidlSignalReceivedListener,
                subscribers.keys.toIntArray()
            )
            true
        } catch (e: RemoteException) {
            e.printStackTrace()
            false
        }
    }

    // Returns false when disconnected or on RemoteException, and the signal is not queued.
    fun sendSignal(signalId: Int, data: SignalData): Boolean {
        if (!isConnected) return false
        return try {
            signalApi!!.sendSignal(signalId, data)
            true
        } catch (e: RemoteException) {
            false
        }
    }

    // Ids with no subscribers are ignored.
    override fun onSignalReceived(id: Int, data: SignalData) {
        subscribers[id]?.forEach {
            it.onSignalReceived(id, data)
        }
    }

    // A null result means either disconnected or a remote failure.
    fun readSignal(signalId: Int): SignalData? {
        if (!isConnected) return null
        return try {
            signalApi!!.getSignalValue(signalId)
        } catch (e: RemoteException) {
            null
        }
    }

    init {
        aidlSignalReceivedListener?.onSignalReceivedListener = this
    }
}
