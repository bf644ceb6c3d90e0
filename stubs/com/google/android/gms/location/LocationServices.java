// Stand-in for play-services-location (its client needs the Google Play services app, which a
// JVM host does not have). The client answers from the framework LocationManager's last known
// fix (GPS first, then network), through Tasks.
package com.google.android.gms.location;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import com.google.android.gms.tasks.CancellationToken;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class LocationServices {
    private LocationServices() {}

    public static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        LocationManager gerente = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return new FusedLocationProviderClient() {
            @Override
            public Task<Location> getCurrentLocation(int priority, CancellationToken cancellationToken) {
                return getLastLocation();
            }

            @SuppressLint("MissingPermission")
            @Override
            public Task<Location> getLastLocation() {
                try {
                    Location fix = gerente.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                    if (fix == null) fix = gerente.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                    return Tasks.forResult(fix);
                } catch (SecurityException e) {
                    return Tasks.forException(e);
                }
            }
        };
    }
}
