/*
 * Describes one cart line: its price, quantity, description, item id and image, all kept as
 * strings with getters and setters.
 */
package models;

/**
 * One item of the cart.
 */
public class ItemCart {
    /**
     * price and quantity are strings, so a line total needs both parsed first; for example, "2.5"
     * and "3" give 7.5.
     */
    private String price, quantity, description, itemid, image;

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getQuantity() {
        return quantity;
    }

    public void setQuantity(String quantity) {
        this.quantity = quantity;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getItemid() {
        return itemid;
    }

    public void setItemid(String itemid) {
        this.itemid = itemid;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }
}
