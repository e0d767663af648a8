/*
 * Holds the default price, value, discount and savings that DealDetailsModel exposes through
 * getDefaultValues.
 */
package models;

/**
 * Default price values of a deal details response.
 */
public class DefaultValuesCompany {
    /**
     * All four amounts are unparsed strings; savings has only a setter in this class.
     */
    private String price, value, discount, savings;

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getDiscount() {
        return discount;
    }

    public void setDiscount(String discount) {
        this.discount = discount;
    }

    public void setSavings(String savings) {
        this.savings = savings;
    }
}
