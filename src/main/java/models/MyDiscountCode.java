/*
 * Holds a discount code check reply: the status envelope plus the discount's name, base value and
 * amount, each with a getter.
 */
package models;

/**
 * Discount code check response.
 */
public class MyDiscountCode {
    /**
     * discountBaseValue and discountAmount are unparsed strings, so applying the discount needs
     * both converted first; for example, a base of "100" and an amount of "15" parse to 100 and
     * 15.
     */
    private String status, errorCode, errorMessage, discountName, discountBaseValue, discountAmount;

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

    public String getDiscountName() {
        return discountName;
    }

    public void setDiscountName(String discountName) {
        this.discountName = discountName;
    }

    public String getDiscountBaseValue() {
        return discountBaseValue;
    }

    public void setDiscountBaseValue(String discountBaseValue) {
        this.discountBaseValue = discountBaseValue;
    }

    public String getDiscountAmount() {
        return discountAmount;
    }

    public void setDiscountAmount(String discountAmount) {
        this.discountAmount = discountAmount;
    }
}
