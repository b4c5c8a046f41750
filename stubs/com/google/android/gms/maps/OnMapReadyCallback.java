// Stand-in for the Google Maps SDK (play-services-maps), which only works with the Google Play
// services app on the device: told when the map is ready.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
