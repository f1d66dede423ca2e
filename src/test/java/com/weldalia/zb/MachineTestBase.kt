/*
 * Shared base for the Robolectric tests. idle advances the paused main looper by the given time,
 * so posted and delayed work runs, and connected builds a manager, connects it and idles once, so
 * the binding completes before the test continues.
 */
package com.weldalia.zb

import android.app.Application
import android.os.Looper
import com.weldalia.zb.machine.GlobalMachineApiManager
import com.weldalia.zb.stubs.MachineServiceHost
import com.weldalia.zb.stubs.StandInMachineService
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
abstract class MachineTestBase {
    val application: Application get() = RuntimeEnvironment.getApplication()

    fun idle(millis: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    /** A manager connected as an app connects, to the given stand-in or to one installed here. */
    fun connected(service: StandInMachineService = MachineServiceHost.install()) =
        GlobalMachineApiManager(application).apply { connect(); idle() }
}
