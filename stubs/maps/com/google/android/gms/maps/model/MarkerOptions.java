/*
 * Stand-in for Google Maps' MarkerOptions: where a marker stands.
 */
package com.google.android.gms.maps.model;

public final class MarkerOptions {
    public LatLng position;

    public MarkerOptions position(LatLng latLng) {
        position = latLng;
        return this;
    }

    public MarkerOptions draggable(boolean draggable) {
        return this;
    }
}
