// Stand-in for the Google Maps SDK (play-services-maps), which only works with the Google Play
// services app on the device: a marker icon, kept as the drawable resource it names.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
