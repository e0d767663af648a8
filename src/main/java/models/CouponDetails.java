/*
 * Carries a full coupon details reply. It holds the status envelope, the coupon's codes and QR
 * data, its fine print and highlights, and the holder's first and last name. It also nests three
 * parts: the redemption places, the company block and the business info block. Every field starts
 * null and stays null until its setter runs, so a reply that fills only the status and error
 * fields leaves all coupon data null.
 */
package models;

import java.util.List;

/**
 * Coupon details response, with the business info and redemption places.
 */
public class CouponDetails {
    /**
     * status, errorCode and errorMessage form the same envelope used by the other response models;
     * the remaining fields describe the coupon and its holder.
     */
    private String status, errorCode, errorMessage, id, couponCode, deal, name, firstname, lastname;
    /**
     * Validity, redeemable-after and expiry values are plain strings, so any date comparison needs
     * parsing by the caller.
     */
    private String couponstatus, couponvalidity, code, redeemableAfter, couponExpire, qrCode;
    /**
     * qrCode and qrCodeLink are stored separately, each with its own getter; fineprint and
     * highlights hold plain text.
     */
    private String qrCodeLink, fineprint, highlights, dealId;
    /**
     * Stays null until setRedemptionList runs. The setter stores the given list reference and
     * makes no copy.
     */
    private List<Redemption> redemptionList;
    private Company company;
    /**
     * The nested blocks default to null, and getBusinessinfos returns null until setBusinessinfos
     * has run.
     */
    private Businessinfos businessinfos;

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

    public String getCouponCode() {
        return couponCode;
    }

    public void setCouponCode(String couponCode) {
        this.couponCode = couponCode;
    }

    public String getDeal() {
        return deal;
    }

    public void setDeal(String deal) {
        this.deal = deal;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFirstname() {
        return firstname;
    }

    public void setFirstname(String firstname) {
        this.firstname = firstname;
    }

    public String getLastname() {
        return lastname;
    }

    public void setLastname(String lastname) {
        this.lastname = lastname;
    }

    public void setCouponstatus(String couponstatus) {
        this.couponstatus = couponstatus;
    }

    public void setCouponvalidity(String couponvalidity) {
        this.couponvalidity = couponvalidity;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setRedeemableAfter(String redeemableAfter) {
        this.redeemableAfter = redeemableAfter;
    }

    public String getCouponExpire() {
        return couponExpire;
    }

    public void setCouponExpire(String couponExpire) {
        this.couponExpire = couponExpire;
    }

    public String getQrCode() {
        return qrCode;
    }

    public void setQrCode(String qrCode) {
        this.qrCode = qrCode;
    }

    public String getQrCodeLink() {
        return qrCodeLink;
    }

    public void setQrCodeLink(String qrCodeLink) {
        this.qrCodeLink = qrCodeLink;
    }

    public String getFineprint() {
        return fineprint;
    }

    public void setFineprint(String fineprint) {
        this.fineprint = fineprint;
    }

    public String getHighlights() {
        return highlights;
    }

    public void setHighlights(String highlights) {
        this.highlights = highlights;
    }

    public void setDealId(String dealId) {
        this.dealId = dealId;
    }

    public void setRedemptionList(List<Redemption> redemptionList) {
        this.redemptionList = redemptionList;
    }

    public void setCompany(Company company) {
        this.company = company;
    }

    public Businessinfos getBusinessinfos() {
        return businessinfos;
    }

    public void setBusinessinfos(Businessinfos businessinfos) {
        this.businessinfos = businessinfos;
    }
}
