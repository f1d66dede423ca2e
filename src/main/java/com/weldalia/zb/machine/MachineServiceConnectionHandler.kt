package com.weldalia.zb.machine

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.util.Log
import androidx.annotation.RequiresApi
import java.util.concurrent.CountDownLatch
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

/**
 * This class will handle the connection logic to the MachineService.
 */
class MachineServiceConnectionHandler(
    private val context: Context,
    private val intentPackage: String = DEFAULT_INTENT_PACKAGE,
    private val intentAction: String = DEFAULT_INTENT_ACTION
) {
    /**
     * Used for initiating the connection to whichever MachineService implementation we have.
     */
    private var serviceConnection: MachineServiceConnection? = null

    internal var machineService: IMachineService? = null

    /**
     * The current connection status.
     */
    var connectionStatus = ConnectionStatus.STATUS_INIT

    /**
     * A handler for managing and cancelling delayed retry attempts.
     */
    var delayedRetryHandler: Handler? = null
    var delayedRetryRunnable: Runnable? = null

    /**
     * A handler for managing and cancelling connection attempts.
     */
    var checkConnectionHandler: Handler? = null
    var checkConnectionRunnable: Runnable? = null

    /**
     * A background thread to handle bind requests.
     */
    private var threadExecutor: ExecutorService = Executors.newSingleThreadExecutor()

    /**
     * This is a separate Handler from the timer handlers, so removeCallbacksAndMessages(null) in
     * removeAllTimers never drops a queued listener notification.
     */
    private val mainHandler = Handler(Looper.getMainLooper())
    private val informListenerRunnable = Runnable {
        informConnectionListeners()
    }

    private var countDownLatch: CountDownLatch? = null

    /**
     * A listener for updates to the connection status.
     */
    var listener: OnMachineServiceConnectionUpdatedListener? = null

    var waitingToRetry = false
    var autoReconnect = false
        private set


    init {
        initHandlers()
    }

    fun isConnected(): Boolean = connectionStatus.isConnected()

    /**
     * Creates the handlers that run the connection timeout and delayed-retry timers.
     */
    private fun initHandlers() {
        // Handles checking to see if we're timed out waiting for the connection
        checkConnectionHandler = Handler(Looper.getMainLooper())
        // Handles timed re-tries, in case we weren't able to connect on the first attempt
        delayedRetryHandler = Handler(Looper.getMainLooper())
    }

    /**
     * Attempt to connect to the intended service app.
     */
    fun connect(autoReconnect: Boolean = true) {
        // Stored before any status update, because the retry branches of updateConnectionStatus
        // read it.
        this.autoReconnect = autoReconnect

        when (connectionStatus) {
            // Only idle or failed states may start a new bind.
            ConnectionStatus.STATUS_INIT,
            ConnectionStatus.STATUS_CONNECTION_FAILED,
            ConnectionStatus.STATUS_CONNECTION_REFUSED,
            ConnectionStatus.STATUS_MISSING_SERVICE -> {
                attemptAsyncConnection()
            }
            else -> {
                // If we're waiting, connected or already attempting to connect,
                // cannot do this again until we fail or disconnect first.
                Log.w(
                    TAG,
                    "Cannot fulfill request to connect(), current client status: $connectionStatus"
                )
            }
        }
    }

    @RequiresApi(Build.VERSION_CODES.Q)
    fun connectSync(timeout: Long = CONNECTION_TIMEOUT / 1000, autoReconnect: Boolean = true): Boolean {
        if (isConnected()) {
            return true
        }

        cleanupConnectionAttempt()
        serviceConnection = MachineServiceConnection()

        this.autoReconnect = autoReconnect
        Log.d(TAG, "Attempting to connect to package $intentPackage with action $intentAction")


        val connectIntent = Intent(intentAction).apply {
            setPackage(intentPackage)
        }

        if (!machineServiceIsInstalled(connectIntent) || serviceConnection == null) {
            serviceConnection = null
            updateConnectionStatus(ConnectionStatus.STATUS_MISSING_SERVICE)

            return false
        }

        countDownLatch = CountDownLatch(1)

        val msConnection = serviceConnection ?: return false
        msConnection.msConnectionHandler = this
        updateConnectionStatus(ConnectionStatus.STATUS_CONNECTING)

        // The executor overload of bindService needs API 29, hence the annotation; connection
        // callbacks run on the single background thread.
        context.bindService(connectIntent, Context.BIND_AUTO_CREATE, threadExecutor, msConnection)
        checkConnecting()

        return try {
            // Returns false on timeout; true only if STATUS_CONNECTED counted the latch down in
            // time.
            countDownLatch!!.await(timeout, TimeUnit.SECONDS)
        } catch (ex: InterruptedException) {
            Log.d(TAG, "Failed to connectSync()", ex)

            false
        }
    }

    fun disconnect() {
        // Cleared first so no later status change schedules a new attempt.
        autoReconnect = false
        cleanupConnectionAttempt()
        removeAllTimers()
        updateConnectionStatus(ConnectionStatus.STATUS_INIT)
    }

    /**
     * Binds to the service asynchronously and starts the connection timeout.
     */
    private fun attemptAsyncConnection() {
        Log.d(
            TAG,
            "Attempting to connect asynchronously to package $intentPackage with action $intentAction"
        )

        if (isConnected()) {
            return
        }

        cleanupConnectionAttempt()
        serviceConnection = MachineServiceConnection()

        val connectIntent = Intent(intentAction).apply {
            setPackage(intentPackage)
        }

        if (machineServiceIsInstalled(connectIntent) && serviceConnection != null) {
            Log.d(TAG, "MachineService is installed")
            serviceConnection?.msConnectionHandler = this
            updateConnectionStatus(ConnectionStatus.STATUS_CONNECTING)
            context.bindService(connectIntent, serviceConnection!!, Context.BIND_AUTO_CREATE)

            // Started after the bind so the timeout covers the pending connection.
            checkConnecting()
        } else {
            serviceConnection = null
            updateConnectionStatus(ConnectionStatus.STATUS_MISSING_SERVICE)
            Log.d(TAG, "MachineService missing?")
        }
    }

    /**
     * Please use this method to broadcast updated connection status to listeners.
     */
    internal fun updateConnectionStatus(status: ConnectionStatus) {
        // Repeating the current status is ignored, so listeners and the retry logic below never
        // run twice for one state; a change rejected by validNextStatus is dropped without any
        // effect.
        if (status == connectionStatus || !validNextStatus(status)) {
            return
        }

        Log.d(TAG, "Updating to status: $status")
        connectionStatus = status

        // The runnable reads connectionStatus when it runs, so the listener receives the status
        // current at that moment, which may be newer than the one set here.
        mainHandler.post(informListenerRunnable)

        when (connectionStatus) {
            ConnectionStatus.STATUS_INIT -> {
                if (autoReconnect) {
                    // Falling back to STATUS_INIT starts a fresh attempt when auto-reconnect is
                    // on.
                    attemptAsyncConnection()
                }
            }
            ConnectionStatus.STATUS_CONNECTING -> {
                waitingToRetry = false
            }
            ConnectionStatus.STATUS_CONNECTED -> {
                removeAllTimers()
                // Releases a connectSync() caller blocked on the latch; the latch is null for
                // asynchronous connects.
                countDownLatch?.countDown()
                waitingToRetry = false
            }
            ConnectionStatus.STATUS_CONNECTION_FAILED -> {
                if (autoReconnect) {
                    // A failed bind is retried after 100 ms; missing or refused services wait 2000
                    // ms.
                    retryConnectionWithDelay(RETRY_TIMEOUT_FAILED)
                }
            }
            ConnectionStatus.STATUS_MISSING_SERVICE -> {
                // Cleared because a retry fired from STATUS_WAITING can end here with
                // waitingToRetry still true, which would block the next retry.
                waitingToRetry = false
                if (autoReconnect) {
                    retryConnectionWithDelay(RETRY_TIMEOUT_MISSING_REFUSED)
                }
            }
            ConnectionStatus.STATUS_CONNECTION_REFUSED -> {
                // Unbinds before retrying so the next attempt starts from a clean binding.
                cleanupConnectionAttempt()
                if (autoReconnect) {
                    retryConnectionWithDelay(RETRY_TIMEOUT_MISSING_REFUSED)
                }
            }
            else -> { /* NO OP */}
        }

    }

    /**
     * @return true if [nextStatus] is a valid next status, given the [connectionStatus]
     * currently stored in this instance.
     */
    private fun validNextStatus(nextStatus: ConnectionStatus): Boolean {
        when (connectionStatus) {
            ConnectionStatus.STATUS_WAITING -> {
                // While a retry is pending, late failure or refusal reports are dropped, so a
                // stale timeout cannot schedule a second retry or unbind the pending attempt.
                return nextStatus !in arrayOf(
                    ConnectionStatus.STATUS_CONNECTION_FAILED,
                    ConnectionStatus.STATUS_CONNECTION_REFUSED
                )
            }
            else -> {}
        }

        return true
    }

    /**
     * Sends the latest connection status to the listener, if any.
     */
    private fun informConnectionListeners() {
        listener?.onConnectionStatusChanged(connectionStatus)
    }

    /**
     * If we are currently in [ConnectionStatus.STATUS_CONNECTING], schedules a timeout that
     * marks the attempt as failed if it is still connecting by then.
     */
    private fun checkConnecting() {
        if (connectionStatus != ConnectionStatus.STATUS_CONNECTING) {
            return
        }

        checkConnectionRunnable = Runnable {
            // Rechecks, since the connection may have succeeded or failed before the timeout
            // fired.
            if (connectionStatus == ConnectionStatus.STATUS_CONNECTING) {
                updateConnectionStatus(ConnectionStatus.STATUS_CONNECTION_FAILED)
            }
        }
        checkConnectionHandler?.postDelayed(checkConnectionRunnable!!, CONNECTION_TIMEOUT)
    }

    private fun cancelConnectionTimeout() {
        if (checkConnectionRunnable != null) {
            checkConnectionHandler?.removeCallbacks(checkConnectionRunnable!!)
        }
    }

    /**
     * Retry connection after a delay.
     */
    private fun retryConnectionWithDelay(retryTimeout: Long) {
        Log.d(TAG, "retryConnectionWithDelay($retryTimeout), waitingToRetry: $waitingToRetry")
        if (isConnected()) {
            return
        }

        // Keeps at most one delayed retry pending; the flag is cleared again on CONNECTING,
        // CONNECTED or MISSING_SERVICE.
        if (waitingToRetry) {
            return
        }

        waitingToRetry = true

        updateConnectionStatus(ConnectionStatus.STATUS_WAITING)

        delayedRetryRunnable = Runnable {
            // Skips the attempt if the status moved on from STATUS_WAITING while the delay ran.
            if (connectionStatus == ConnectionStatus.STATUS_WAITING) {
                attemptAsyncConnection()
            }
        }
        delayedRetryHandler?.postDelayed(delayedRetryRunnable!!, retryTimeout)
    }

    /**
     * Unbinds from the service, once, and drops the connection and the service reference.
     */
    private fun cleanupConnectionAttempt() {
        if (serviceConnection != null) {
            context.unbindService(serviceConnection!!)
            serviceConnection = null
        }

        this.machineService = null
    }

    /**
     * Removes all pending connection timeout and retry timers.
     */
    private fun removeAllTimers() {
        delayedRetryHandler?.removeCallbacksAndMessages(null)
        checkConnectionHandler?.removeCallbacksAndMessages(null)
    }

    /**
     * @return true if a service matching the [intent] given to this method can be resolved.
     */
    private fun machineServiceIsInstalled(intent: Intent): Boolean {
        // Binding is attempted only when some service resolves for this package and action.
        return context.packageManager.resolveService(intent, PackageManager.MATCH_ALL) != null
    }

    companion object {
        private const val TAG = "MSConnectionHandler"

        private const val DEFAULT_INTENT_PACKAGE = "com.weldalia.zb.machine"
        private const val DEFAULT_INTENT_ACTION = "com.weldalia.zb.machine.CONNECT"

        private const val CONNECTION_TIMEOUT = 2000L
        private const val RETRY_TIMEOUT_MISSING_REFUSED = 2000L
        private const val RETRY_TIMEOUT_FAILED = 100L
    }
}
