// Stand-in for Google Play services' com.google.android.gms.maps.SupportMapFragment.
// A stand-in, not the real library: the map renderer is not on the machines that build and test
// this app. It has only what lorbera.driveme.Home and its layout use.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * The map's fragment, made from the layout's
 * {@code <fragment android:name="com.google.android.gms.maps.SupportMapFragment" .../>}. Its view
 * is an empty area in a neutral map-like grey; getMap() gives its (camera-only) map.
 */
public class SupportMapFragment extends Fragment {

    private static final int NEUTRAL_BACKGROUND = 0xFFE5E3DF;

    private GoogleMap map;

    public SupportMapFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout view = new FrameLayout(inflater.getContext());
        view.setBackgroundColor(NEUTRAL_BACKGROUND);
        return view;
    }

    /** This fragment's map, made on first use. Never null. */
    public GoogleMap getMap() {
        if (map == null) {
            map = new GoogleMap();
        }
        return map;
    }
}
