/*
 * Groups the deal details text (fine print, highlights and description) with an address and its
 * coordinates. It is reached from DealDetailsModel.getInfosCompany.
 */
package models;

/**
 * Info block of a deal details response. Coordinates stay strings.
 */
public class InfosCompany {
    /**
     * Placing lon and lat on a map needs Double.parseDouble, which throws on null or malformed
     * text; for example, "35.5" parses to 35.5.
     */
    private String fine_print, highlights, description, address, lon, lat;

    public String getFine_print() {
        return fine_print;
    }

    public void setFine_print(String fine_print) {
        this.fine_print = fine_print;
    }

    public String getHighlights() {
        return highlights;
    }

    public void setHighlights(String highlights) {
        this.highlights = highlights;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getLon() {
        return lon;
    }

    public void setLon(String lon) {
        this.lon = lon;
    }

    public String getLat() {
        return lat;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }
}
