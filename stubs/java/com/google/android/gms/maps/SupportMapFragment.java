// Stand-in for Google Maps' map fragment (a renderer, not rebuilt): its view is a plain panel, and
// getMap() gives the map that keeps what the app puts on it.
package com.google.android.gms.maps;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SupportMapFragment extends Fragment {
    private GoogleMap mapa;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout panel = new FrameLayout(getActivity());
        panel.setBackgroundColor(0xFFE8E4D8);
        mapa = new GoogleMap(panel);
        return panel;
    }

    public GoogleMap getMap() {
        return mapa;
    }
}
