package com.ixnobex.pontoapp

import java.security.Security
import keystore.ProvedorAndroidKeyStore
import org.robolectric.RobolectricTestRunner
import org.robolectric.internal.AndroidSandbox

/**
 * Runs the app as a device would: the manifest's providers start (WorkManager), and the system's
 * "AndroidKeyStore" provider (a stand-in in stubs/) is there for EncryptedSharedPreferences.
 */
class PontoTestRunner(testClass: Class<*>) : RobolectricTestRunner(
    testClass,
    defaultInjector().bind(
        AndroidSandbox.TestEnvironmentSpec::class.java,
        AndroidSandbox.TestEnvironmentSpec(ProvidersTestEnvironment::class.java)
    ).build()
) {
    companion object {
        init {
            Security.addProvider(ProvedorAndroidKeyStore())
        }
    }
}
