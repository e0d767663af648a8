/*
 * Shows a Google Map with the normal map type, the my-location layer when fine location is
 * granted, and compass and gesture controls, then animates the camera to a point jittered around a
 * fixed coordinate. The map is requested asynchronously from the layout's map fragment in onCreate
 * and again in onResume until onMapReady stores it in googleMap, after which no further requests
 * are made. The Google API client callbacks are implemented with empty bodies.
 */
package evvaza.lebanon.com.makhsoomuser;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.core.content.ContextCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public class DealOnMapActivity extends Activity implements
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, OnMapReadyCallback {

    /**
     * Null until onMapReady runs; initilizeMap checks it so that a resume after the map is ready
     * does not request the map again.
     */
    private GoogleMap googleMap;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.deal_on_map);
        try {

            initilizeMap();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initilizeMap() {
        if (googleMap == null)
            ((MapFragment) getFragmentManager()
                    .findFragmentById(R.id.map)).getMapAsync(this);

    }

    @Override
    protected void onResume() {
        super.onResume();

        initilizeMap();

    }

    /**
     * Returns latitude and longitude each shifted by a random amount in [-0.001, 0.001) degrees,
     * plus a third value in [145, 155); for example a Math.random() of 0.75 gives an offset of
     * 0.25 / 500 = 0.0005.
     */
    private double[] createRandLocation(double latitude, double longitude) {

        return new double[]{latitude + ((Math.random() - 0.5) / 500),
                longitude + ((Math.random() - 0.5) / 500),
                150 + ((Math.random() - 0.5) * 10)};
    }

    @Override
    public void onConnected(Bundle connectionHint) {

    }

    @Override
    public void onMapReady(GoogleMap googleMap)
    {
        this.googleMap = googleMap;
        googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        // The my-location layer needs location permission granted at runtime, so it is only
        // turned on with it.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
            googleMap.setMyLocationEnabled(true);

        googleMap.getUiSettings().setZoomControlsEnabled(false);
        googleMap.getUiSettings().setMyLocationButtonEnabled(true);
        googleMap.getUiSettings().setCompassEnabled(true);
        googleMap.getUiSettings().setRotateGesturesEnabled(true);
        googleMap.getUiSettings().setZoomGesturesEnabled(true);
        // Ten jittered points are generated, and only the tenth (i == 9) is used, as the zoom-8
        // camera target.
        for (int i = 0; i < 10; i++) {

            double[] coordinates = createRandLocation(17.385044, 78.486671);
            if (i == 9) {
                googleMap.animateCamera(CameraUpdateFactory
                        .newCameraPosition(new CameraPosition.Builder()
                                .target(new LatLng(coordinates[0],
                                        coordinates[1])).zoom(8).build()));

            }
        }
    }

    @Override
    public void onConnectionSuspended(int cause) {
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

}
