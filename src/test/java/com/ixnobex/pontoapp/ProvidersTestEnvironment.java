package com.ixnobex.pontoapp;

import java.lang.reflect.Field;
import java.util.Map;
import javax.inject.Named;
import org.robolectric.android.internal.AndroidTestEnvironment;
import org.robolectric.internal.ShadowProvider;
import org.robolectric.manifest.AndroidManifest;
import org.robolectric.pluginapi.Sdk;
import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;
import org.robolectric.pluginapi.config.ConfigurationStrategy.Configuration;

/**
 * Robolectric's environment with the manifest's content providers installed, as on a device:
 * androidx.startup's InitializationProvider then sets WorkManager up before Application.onCreate.
 * FileProvider keeps its roots per authority in a static map, which on a device lives as long as
 * the process; here each test has its own data folder, so the map starts empty for each test.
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

    @Override
    public void setUpApplicationState(String tmpDirName, Configuration config, AndroidManifest appManifest) {
        try {
            Field cache = Class.forName("androidx.core.content.FileProvider").getDeclaredField("sCache");
            cache.setAccessible(true);
            ((Map<?, ?>) cache.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        super.setUpApplicationState(tmpDirName, config, appManifest);
    }
}
