package models;

/**
 * Marker placed on the deal map: a label and an address shown in its info window, at lat/lon.
 */
public class MapMarker {
    private String mLabel, mAddress;
    private double mLat, mLon;

    public MapMarker(String label, String address, double lat, double lon) {
        this.mLabel = label;
        this.mAddress = address;
        this.mLat = lat;
        this.mLon = lon;
    }

    public String getmLabel() {
        return mLabel;
    }

    public String getmAddress() {
        return mAddress;
    }

    public double getmLat() {
        return mLat;
    }

    public double getmLon() {
        return mLon;
    }
}
