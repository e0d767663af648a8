/*
 * Holds one cart reply as strings: status and error fields, a shipping flag, the total quantity, a
 * credits flag, the list of cart items, and one flag for each payment or delivery method. It does
 * no parsing itself; its setters are filled from outside, and callers read the getters. The seven
 * method flags start as "0", so a reply that never sets one still reads "0", while the other
 * fields stay null until they are set.
 */
package models;

import java.util.List;

public class GetCartModel {
    /**
     * These six fields have no default and return null until they are set.
     */
    private String status, errorCode, errorMessage, isshipping, totalQuantity,isCreditsAvailable;
    /**
     * Null until setItemsCart is called; the list is kept by reference, not copied.
     */
    private List<ItemCart> itemsCart;
    /**
     * Each of these seven flags defaults to "0", so a getter returns "0" rather than null when no
     * value was set.
     */
    private String isPickup = "0", bankAudi = "0", CoD = "0", bankAudiDeposit = "0", pinPay = "0", pickUp = "0", isCreditShipping = "0";

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getErrorCode() {
        return errorCode;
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

    public List<ItemCart> getItemsCart() {
        return itemsCart;
    }

    public void setItemsCart(List<ItemCart> itemsCart) {
        this.itemsCart = itemsCart;
    }

    public String getIsshipping() {
        return isshipping;
    }

    public void setIsshipping(String isshipping) {
        this.isshipping = isshipping;
    }

    public String getTotalQuantity() {
        return totalQuantity;
    }

    public void setTotalQuantity(String totalQuantity) {
        this.totalQuantity = totalQuantity;
    }

    public String getIsPickup() {
        return isPickup;
    }

    public void setIsPickup(String isPickup) {
        this.isPickup = isPickup;
    }

    public String getIsCreditsAvailable() {
        return isCreditsAvailable;
    }

    public void setIsCreditsAvailable(String isCreditsAvailable) {
        this.isCreditsAvailable = isCreditsAvailable;
    }

    public String getBankAudi() {
        return bankAudi;
    }

    public void setBankAudi(String bankAudi) {
        this.bankAudi = bankAudi;
    }

    public String getCoD() {
        return CoD;
    }

    public void setCoD(String cod) {
        // The lowercase parameter is written into the capitalised CoD field.
        CoD = cod;
    }

    public String getBankAudiDeposit() {
        return bankAudiDeposit;
    }

    public void setBankAudiDeposit(String bankAudiDeposit) {
        this.bankAudiDeposit = bankAudiDeposit;
    }

    public String getPinPay() {
        return pinPay;
    }

    public void setPinPay(String pinPay) {
        this.pinPay = pinPay;
    }

    public String getPickUp() {
        return pickUp;
    }

    public void setPickUp(String pickUp) {
        this.pickUp = pickUp;
    }

    public String getIsCreditShipping() {
        return isCreditShipping;
    }

    public void setIsCreditShipping(String isCreditShipping) {
        this.isCreditShipping = isCreditShipping;
    }

    @Override
    public String toString() {
        // Only status, the two error fields, the item list, isshipping and totalQuantity are
        // printed; the payment flags, pickup flags and credits flag are left out. The list is
        // printed through its own toString, which calls toString on each ItemCart.
        return "GetCartModel{" +
                "status='" + status + '\'' +
                ", errorCode='" + errorCode + '\'' +
                ", errorMessage='" + errorMessage + '\'' +
                ", itemsCart=" + itemsCart +
                ", isshipping='" + isshipping + '\'' +
                ", totalQuantity='" + totalQuantity + '\'' +
                '}';
    }
}
