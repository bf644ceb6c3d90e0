// Stand-in for play-services-location (its client needs the Google Play services app, which a
// JVM host does not have): the calls the app makes on the fused location client.
package com.google.android.gms.location;

import android.location.Location;
import com.google.android.gms.tasks.CancellationToken;
import com.google.android.gms.tasks.Task;

public interface FusedLocationProviderClient {
    Task<Location> getCurrentLocation(int priority, CancellationToken cancellationToken);

    Task<Location> getLastLocation();
}
