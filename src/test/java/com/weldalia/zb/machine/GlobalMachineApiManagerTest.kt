package com.weldalia.zb.machine

import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class GlobalMachineApiManagerTest {

    @Test
    fun connectWithoutServiceWaitsToRetry() {
        val manager = GlobalMachineApiManager(RuntimeEnvironment.getApplication())
        manager.connect()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(ConnectionStatus.STATUS_WAITING, manager.connectionStatus)
    }
}
