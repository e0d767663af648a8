/*
 * Builds a Google Maps info window whose contents show one MapMarker's label and address from an
 * inflated layout. getInfoWindow returns null, so the default frame is kept and getInfoContents
 * supplies the inner view.
 */
package telvivan;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import evvaza.lebanon.com.makhsoomuser.R;

import models.MapMarker;

class MarkerInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {

    Context _context;
    /**
     * Fixed at construction, so whichever Marker is tapped, this adapter always shows this one
     * MapMarker's data.
     */
    MapMarker _marker;

    public MarkerInfoWindowAdapter(Context context, MapMarker marker) {
        _context = context;
        _marker = marker;
    }

    @Override
    public View getInfoWindow(Marker marker) {
        // Returning null keeps the default window frame, and the map then asks getInfoContents for
        // the inner view.
        return null;
    }

    @Override
    public View getInfoContents(Marker marker) {

        // Inflated fresh on each call with no parent, since the map takes the returned view
        // itself.
        View view = LayoutInflater.from(_context)
                .inflate(R.layout.infowindow_layout, null);

        TextView label = view.findViewById(R.id.marker_label);
        TextView address = view.findViewById(R.id.marker_address);

        label.setText(_marker.getmLabel());
        address.setText(_marker.getmAddress());

        return view;
    }
}
