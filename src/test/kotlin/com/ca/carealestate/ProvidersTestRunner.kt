package com.ca.carealestate

import org.robolectric.RobolectricTestRunner
import org.robolectric.android.internal.AndroidTestEnvironment
import org.robolectric.internal.AndroidSandbox
import org.robolectric.internal.ShadowProvider
import org.robolectric.pluginapi.Sdk
import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin
import javax.inject.Named

/**
 * Robolectric 4.18.1 only creates the manifest's <provider>s when
 * AndroidTestEnvironment.setInstallContentProviders(true) was called, which the stock runner never does.
 * This runner swaps in an environment that turns it on (loaded inside the sandbox by Robolectric).
 */
class InstallProvidersEnvironment(
    @Named("runtimeSdk") runtimeSdk: Sdk,
    @Named("compileSdk") compileSdk: Sdk,
    shadowProviders: Array<ShadowProvider>,
    plugins: Array<TestEnvironmentLifecyclePlugin>,
) : AndroidTestEnvironment(runtimeSdk, compileSdk, shadowProviders, plugins) {
    init { setInstallContentProviders(true) }
}

class ProvidersTestRunner(testClass: Class<*>) : RobolectricTestRunner(
    testClass,
    defaultInjector()
        .bind(AndroidSandbox.TestEnvironmentSpec::class.java,
            AndroidSandbox.TestEnvironmentSpec(InstallProvidersEnvironment::class.java))
        .build(),
)
