/*
 * Holds the location fields for an entry of CouponDetails' redemption list, with coordinates kept
 * as strings. Each field is written through a setter, and none has a getter in this class.
 */
package models;

/**
 * One redemption place of a coupon.
 */
public class Redemption {
    private String country, city, address, zipCode, lon, lat;

    public void setCountry(String country) {
        this.country = country;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setZipCode(String zipCode) {
        this.zipCode = zipCode;
    }

    public void setLon(String lon) {
        this.lon = lon;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }
}
