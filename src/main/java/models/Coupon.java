/*
 * Describes one entry of MyCoupon's coupon list. It keeps two separate identifiers, display text
 * and an image, and a nested Company block.
 */
package models;

/**
 * One coupon of the user's coupon list.
 */
public class Coupon {
    /**
     * id and couponId are distinct fields with their own accessors, so one cannot stand in for the
     * other. coupon_status, date and printable stay raw strings.
     */
    private String id, couponId, coupon_status, title, date, printable, image;
    /**
     * Nested company block, set as one object.
     */
    private Company company;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCouponId() {
        return couponId;
    }

    public void setCouponId(String couponId) {
        this.couponId = couponId;
    }

    public void setCoupon_status(String coupon_status) {
        this.coupon_status = coupon_status;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setPrintable(String printable) {
        this.printable = printable;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setCompany(Company company) {
        this.company = company;
    }
}
