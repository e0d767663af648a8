/*
 * Shows a map centred on one deal's location with a single labelled marker whose info window opens
 * straight away. onCreateView inflates the layout, reuses or adds a child SupportMapFragment and
 * asks for the map asynchronously. onMapReady then reads the static mMyMarker, so that must be set
 * before the map becomes ready.
 */
package telvivan;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import evvaza.lebanon.com.makhsoomuser.R;

import models.MapMarker;

/**
 * Map of one deal: a single marker at mMyMarker, whose label and address show in its info window.
 * The caller sets mMyMarker before adding this fragment.
 */
public class DealOnMapFrament extends Fragment implements OnMapReadyCallback {

    /**
     * Static, so it is shared by every instance and read when the map is ready, not when the
     * fragment is created.
     */
    public static MapMarker mMyMarker;

    public DealOnMapFrament() {
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.deal_on_map_fragment, container, false);

        SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map_container);
        // After recreation the child fragment manager restores the map fragment, so a new one is
        // added only when none is found.
        if (mapFragment == null) {
            mapFragment = SupportMapFragment.newInstance();
            getChildFragmentManager().beginTransaction().replace(R.id.map_container, mapFragment).commit();
        }
        mapFragment.getMapAsync(this);
        return rootView;
    }

    @Override
    public void onMapReady(GoogleMap map) {
        LatLng position = new LatLng(mMyMarker.getmLat(), mMyMarker.getmLon());
        // Set before the marker is added and shown, so its info window is drawn by this adapter.
        map.setInfoWindowAdapter(new MarkerInfoWindowAdapter(getActivity(), mMyMarker));
        Marker marker = map.addMarker(new MarkerOptions().position(position).title(mMyMarker.getmLabel()));
        marker.showInfoWindow();
        // Zoom level 15, placed without animation.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(position, 15));
    }
}
