/*
 * Stand-in for Google Maps' SupportMapFragment (the map renderer needs Google Play services on a
 * device, and the served play-services-maps no longer has getMap()). It shows a plain panel and
 * hands out one GoogleMap stand-in that keeps what the app draws on it.
 */
package com.google.android.gms.maps;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SupportMapFragment extends Fragment {
    private final GoogleMap map = new GoogleMap();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View panel = new View(inflater.getContext());
        panel.setBackgroundColor(Color.parseColor("#C8E6C9"));
        return panel;
    }

    public GoogleMap getMap() {
        return map;
    }
}
