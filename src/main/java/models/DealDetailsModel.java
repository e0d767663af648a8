/*
 * Holds a full deal details reply. It has an error envelope, the deal's title texts and URL, sale
 * counters, and timing and tipping values. It also holds string flags, the pricing options, city
 * names and slideshow strings. Three nested blocks cover company, info and default prices, and a
 * map groups the goods attributes by property name. Each field is null until its setter runs, and
 * the list and map setters keep the caller's reference.
 */
package models;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Deal details response: the deal fields, its options, company, info and default values,
 * and the goods attributes grouped by property name.
 */
public class DealDetailsModel {
    /**
     * status, errorCode and errorMessage mirror the envelope of the other responses; companyHtml
     * and customDealTextTitle hold display text.
     */
    private String status, errorCode, errorMessage, id, url, title, customDealTextTitle;
    /**
     * soldout, isshipping and dealStatus are flag-like values kept as strings, so any test against
     * them is a string comparison, not a boolean check.
     */
    private String companyHtml, sold, soldout, isshipping, dealStatus, start, end, time_left;
    /**
     * tipping_point, purchase_max and the other counts stay strings. Numeric use needs parsing,
     * and Integer.parseInt throws on null or non-numeric text.
     */
    private String tipped, tipping_point, purchase_max, tipped_time, isGoods, deliveryMessage;
    /**
     * haveAttributes and goodsProperty are set independently, so one being filled does not ensure
     * the other is.
     */
    private String isHideTime, haveAttributes;
    /**
     * Each DealOptionModel is one price option of the deal; getPricing returns this stored list
     * itself.
     */
    private List<DealOptionModel> pricing;
    private List<String> cities;
    /**
     * Slideshow entries are plain strings kept in list order.
     */
    private List<String> slideshow;
    private Company company;
    private InfosCompany infosCompany;
    private DefaultValuesCompany defaultValues;
    /**
     * Maps each property name to its choices. For example, a key "Size" could map to a list of
     * Attribute entries, and each entry's toString gives the choice name a spinner shows. HashMap
     * keeps no key order, so properties may come back in any order.
     */
    private HashMap<String,ArrayList<Attribute>> goodsProperty;

    public String getStatus() {
        return status;
    }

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

    public void setId(String id) {
        this.id = id;
    }

    public String getUrl() {
        return url;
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

    public String getCustomDealTextTitle() {
        return customDealTextTitle;
    }

    public void setCustomDealTextTitle(String customDealTextTitle) {
        this.customDealTextTitle = customDealTextTitle;
    }

    public String getCompanyHtml() {
        return companyHtml;
    }

    public void setCompanyHtml(String companyHtml) {
        this.companyHtml = companyHtml;
    }

    public String getSold() {
        return sold;
    }

    public void setSold(String sold) {
        this.sold = sold;
    }

    public String getSoldout() {
        return soldout;
    }

    public void setSoldout(String soldout) {
        this.soldout = soldout;
    }

    public void setIsshipping(String isshipping) {
        this.isshipping = isshipping;
    }

    public void setDealStatus(String dealStatus) {
        this.dealStatus = dealStatus;
    }

    public void setStart(String start) {
        this.start = start;
    }

    public void setEnd(String end) {
        this.end = end;
    }

    public String getTime_left() {
        return time_left;
    }

    public void setTime_left(String time_left) {
        this.time_left = time_left;
    }

    public void setTipped(String tipped) {
        this.tipped = tipped;
    }

    public void setTipping_point(String tipping_point) {
        this.tipping_point = tipping_point;
    }

    public void setPurchase_max(String purchase_max) {
        this.purchase_max = purchase_max;
    }

    public void setTipped_time(String tipped_time) {
        this.tipped_time = tipped_time;
    }

    public String getIsGoods() {
        return isGoods;
    }

    public void setIsGoods(String isGoods) {
        this.isGoods = isGoods;
    }

    public String getDeliveryMessage() {
        return deliveryMessage;
    }

    public void setDeliveryMessage(String deliveryMessage) {
        this.deliveryMessage = deliveryMessage;
    }

    public void setIsHideTime(String isHideTime) {
        this.isHideTime = isHideTime;
    }

    public void setHaveAttributes(String haveAttributes) {
        this.haveAttributes = haveAttributes;
    }

    public List<DealOptionModel> getPricing() {
        return pricing;
    }

    public void setPricing(List<DealOptionModel> pricing) {
        this.pricing = pricing;
    }

    public void setCities(List<String> cities) {
        this.cities = cities;
    }

    public List<String> getSlideshow() {
        return slideshow;
    }

    public void setSlideshow(List<String> slideshow) {
        this.slideshow = slideshow;
    }

    public Company getCompany() {
        return company;
    }

    public void setCompany(Company company) {
        this.company = company;
    }

    public InfosCompany getInfosCompany() {
        return infosCompany;
    }

    public void setInfosCompany(InfosCompany infosCompany) {
        this.infosCompany = infosCompany;
    }

    public DefaultValuesCompany getDefaultValues() {
        return defaultValues;
    }

    public void setDefaultValues(DefaultValuesCompany defaultValues) {
        this.defaultValues = defaultValues;
    }

    /**
     * Returns the stored map itself, so edits made by a caller change this model's data.
     */
    public HashMap<String,ArrayList<Attribute>> getGoodsProperty() {
        return goodsProperty;
    }

    public void setGoodsProperty(HashMap<String,ArrayList<Attribute>> goodsProperty) {
        this.goodsProperty = goodsProperty;
    }
}
