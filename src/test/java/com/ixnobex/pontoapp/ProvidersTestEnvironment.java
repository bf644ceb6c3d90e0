package com.ixnobex.pontoapp;

import javax.inject.Named;
import org.robolectric.android.internal.AndroidTestEnvironment;
import org.robolectric.internal.ShadowProvider;
import org.robolectric.pluginapi.Sdk;
import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

/**
 * Robolectric's environment with the manifest's content providers installed, as on a device:
 * androidx.startup's InitializationProvider then sets WorkManager up before Application.onCreate.
 */
public class ProvidersTestEnvironment extends AndroidTestEnvironment {
    public ProvidersTestEnvironment(
            @Named("runtimeSdk") Sdk runtimeSdk,
            @Named("compileSdk") Sdk compileSdk,
            ShadowProvider[] shadowProviders,
            TestEnvironmentLifecyclePlugin[] lifecyclePlugins) {
        super(runtimeSdk, compileSdk, shadowProviders, lifecyclePlugins);
        setInstallContentProviders(true);
    }
}
