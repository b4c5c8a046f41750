// Stand-in for the Google Maps SDK (play-services-maps), which only works with the Google Play
// services app on the device. It draws no map: each added marker is listed as a Button labelled
// with its title in SupportMapFragment's view, and tapping it calls the marker-click listener.
package com.google.android.gms.maps;

import android.widget.Button;
import android.widget.LinearLayout;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    private OnMarkerClickListener markerClickListener;
    private boolean myLocationEnabled;
    private CameraUpdate camera;
    private LinearLayout list;

    GoogleMap() {
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public void moveCamera(CameraUpdate update) {
        camera = update;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        if (list != null) addButton(marker);
        return marker;
    }

    /** Shows the markers in the given list (null when the fragment's view goes away). */
    void attach(LinearLayout list) {
        this.list = list;
        if (list == null) return;
        list.removeAllViews();
        for (Marker marker : markers) addButton(marker);
    }

    private void addButton(Marker marker) {
        Button button = new Button(list.getContext());
        button.setText(marker.getTitle() == null ? "" : marker.getTitle());
        button.setOnClickListener(v -> {
            if (markerClickListener != null) markerClickListener.onMarkerClick(marker);
        });
        list.addView(button);
    }
}
