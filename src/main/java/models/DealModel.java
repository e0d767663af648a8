/*
 * Represents one deal in a list. It carries its own status envelope, its image, title and company
 * text, sale counts, an address with string coordinates, and the same pricing option type as
 * DealDetailsModel.
 */
package models;

import java.util.List;

/**
 * One deal of a deal list response, with its pricing options.
 */
public class DealModel {
    /**
     * Here company and companylocation are plain strings, unlike DealDetailsModel, where company
     * is a nested Company object.
     */
    private String status, errorCode, errorMessage, id, image, url, title, company, companylocation;
    /**
     * lon and lat stay strings. Placing them on a map needs Double.parseDouble, which throws on
     * null or malformed text.
     */
    private String sold, availability, soldout, address, lon, lat;
    /**
     * Price options of this deal. It stays null until setPricing runs, and getPricing returns the
     * stored list reference.
     */
    private List<DealOptionModel> pricing;

    public void setStatus(String status) {
        this.status = status;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getCompanylocation() {
        return companylocation;
    }

    public void setCompanylocation(String companylocation) {
        this.companylocation = companylocation;
    }

    public String getSold() {
        return sold;
    }

    public void setSold(String sold) {
        this.sold = sold;
    }

    public void setAvailability(String availability) {
        this.availability = availability;
    }

    /**
     * soldout is a string, so callers compare its text rather than a boolean.
     */
    public String getSoldout() {
        return soldout;
    }

    public void setSoldout(String soldout) {
        this.soldout = soldout;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setLon(String lon) {
        this.lon = lon;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public List<DealOptionModel> getPricing() {
        return pricing;
    }

    public void setPricing(List<DealOptionModel> pricing) {
        this.pricing = pricing;
    }
}
