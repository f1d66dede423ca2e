// Host part of the stand-in of the machine service: registers a StandInMachineService with
// Robolectric so that the library's MachineServiceConnectionHandler resolves and binds it. As on
// Android, unbinding does not call onServiceDisconnected.
package com.weldalia.zb.stubs

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

object MachineServiceHost {
    const val PACKAGE = "com.weldalia.zb.machine"
    const val ACTION = "com.weldalia.zb.machine.CONNECT"

    fun install(service: StandInMachineService = StandInMachineService()): StandInMachineService {
        val application = RuntimeEnvironment.getApplication()
        val component = ComponentName(PACKAGE, "$PACKAGE.MachineService")
        shadowOf(application.packageManager).addServiceIfNotPresent(component)
        shadowOf(application.packageManager).addIntentFilterForService(component, IntentFilter(ACTION))
        shadowOf(application).setComponentNameAndServiceForBindServiceForIntent(
            Intent(ACTION).setPackage(PACKAGE), component, service
        )
        shadowOf(application).setUnbindServiceCallsOnServiceDisconnected(false)
        return service
    }
}
