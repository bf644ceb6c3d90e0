// Stand-in for play-services-location (its client needs the Google Play services app, which a
// JVM host does not have): the priority constants the app passes.
package com.google.android.gms.location;

public final class Priority {
    private Priority() {}

    public static final int PRIORITY_HIGH_ACCURACY = 100;
}
