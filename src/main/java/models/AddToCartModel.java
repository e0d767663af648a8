/*
 * Holds the reply to adding an item to the cart, with the usual status and error fields. Every
 * value, quantity included, stays a string.
 */
package models;

/**
 * Add-to-cart response with the new cart quantity.
 */
public class AddToCartModel {
    /**
     * totalQuantity is text, so any arithmetic on it must parse it first.
     */
    private String status, errorCode, errorMessage, totalQuantity;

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

    public String getTotalQuantity() {
        return totalQuantity;
    }

    public void setTotalQuantity(String totalQuantity) {
        this.totalQuantity = totalQuantity;
    }
}
