/*
 * Plain holder for a business's contact details, reached through CouponDetails.getBusinessinfos.
 * Each field is a string with a matching getter and setter.
 */
package models;

/**
 * Business info block of a coupon details response.
 */
public class Businessinfos {
    /**
     * map is stored as an opaque string; nothing here checks its format.
     */
    private String companyName, phone, mobile, address, map;

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getMap() {
        return map;
    }

    public void setMap(String map) {
        this.map = map;
    }
}
