/*
 * Wraps the user's coupon list in the shared status and error envelope; each list entry is a
 * Coupon.
 */
package models;

import java.util.List;

/**
 * Coupon list response of the user.
 */
public class MyCoupon {
    private String status, errorCode, errorMessage;
    /**
     * Null until setCoupons runs; getCoupons returns the stored list itself, not a copy.
     */
    private List<Coupon> coupons;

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

    public List<Coupon> getCoupons() {
        return coupons;
    }

    public void setCoupons(List<Coupon> coupons) {
        this.coupons = coupons;
    }
}
