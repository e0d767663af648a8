/*
 * Holds a company's identity and contact fields. Only name can be read back here; the other fields
 * are written through setters.
 */
package models;

/**
 * Company block of a deal or coupon response.
 */
public class Company {
    /**
     * phone2 is a second number kept beside phone, and neither is validated.
     */
    private String id, name, address, website, phone, phone2, facebook;

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setWebsite(String website) {
        this.website = website;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setPhone2(String phone2) {
        this.phone2 = phone2;
    }

    public void setFacebook(String facebook) {
        this.facebook = facebook;
    }
}
