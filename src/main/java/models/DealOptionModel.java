/*
 * Holds one option of a deal as strings (id, name, main, price, value, coupon price, discount and
 * a sold-out flag), plus a map of extra named options, and can be passed between Android
 * components as a Parcelable. writeToParcel and readFromParcel handle the eight string fields in
 * one fixed order. The extra-options map is not part of the parcel, so an instance rebuilt from a
 * parcel starts with an empty map. toString prints every field, with each map entry on its own
 * line.
 */
package models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

public class DealOptionModel implements Parcelable {
    private String id, name, main, price, value, couponPrice, discount, optionsoldout;
    /**
     * Starts as an empty map, so getOtherOptions returns null only after setOtherOptions is given
     * null.
     */
    private HashMap<String, String> OtherOptions = new HashMap<>();

    public DealOptionModel() {
    }

    /**
     * Reached only through CREATOR; it reads the fields in place of any setters.
     */
    private DealOptionModel(Parcel in) {
        readFromParcel(in);
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMain() {
        return main;
    }

    public void setMain(String main) {
        this.main = main;
    }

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

    public String getCouponPrice() {
        return couponPrice;
    }

    public void setCouponPrice(String couponPrice) {
        this.couponPrice = couponPrice;
    }

    public String getDiscount() {
        return discount;
    }

    public void setDiscount(String discount) {
        this.discount = discount;
    }

    public String getOptionsoldout() {
        return optionsoldout;
    }

    public void setOptionsoldout(String optionsoldout) {
        this.optionsoldout = optionsoldout;
    }

    @Override
    public String toString() {
        // The options text starts with a line break; for example, a map of {color=red} gives
        // "\ncolor:red\n". HashMap gives no fixed order when there are several entries.
        String options = "\n";
        for (Map.Entry<String, String> entry : OtherOptions.entrySet())
            options += entry.getKey() + ":" + entry.getValue() + "\n";
        return "DealOptionModel{\n" +
                "id='" + id + '\n' +
                ", name='" + name + '\n' +
                ", main='" + main + '\n' +
                ", price='" + price + '\n' +
                ", value='" + value + '\n' +
                ", couponPrice='" + couponPrice + '\n' +
                ", discount='" + discount + '\n' +
                ", optionsoldout='" + optionsoldout + '\n' +
                ", OtherOptions='" + options + '\n' +
                '}';
    }

    @Override
    public int describeContents() {
        // Zero means the parcel holds no file descriptors.
        return 0;
    }

    /**
     * Strings are read by position, so this order must match writeToParcel exactly; reordering or
     * adding a field on only one side shifts every later value into the wrong field.
     */
    private void readFromParcel(Parcel in) {
        this.id = in.readString();
        this.name = in.readString();
        this.main = in.readString();
        this.price = in.readString();
        this.value = in.readString();
        this.couponPrice = in.readString();
        this.discount = in.readString();
        this.optionsoldout = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.name);
        dest.writeString(this.main);
        dest.writeString(this.price);
        dest.writeString(this.value);
        dest.writeString(this.couponPrice);
        dest.writeString(this.discount);
        dest.writeString(this.optionsoldout);
    }

    /**
     * Android uses this creator to rebuild instances and arrays when unparcelling; newArray
     * returns an array of nulls of the requested size.
     */
    public static final Parcelable.Creator<DealOptionModel> CREATOR = new Parcelable.Creator<DealOptionModel>() {
        public DealOptionModel createFromParcel(Parcel source) {
            return new DealOptionModel(source);
        }

        public DealOptionModel[] newArray(int size) {
            return new DealOptionModel[size];
        }
    };

    public HashMap<String, String> getOtherOptions() {
        // Returns the live map, so changes made by the caller change this option too.
        return OtherOptions;
    }

    public void setOtherOptions(HashMap<String, String> otherOptions) {
        // Keeps the caller's map itself, not a copy; a null map makes toString throw when it
        // iterates the entries.
        OtherOptions = otherOptions;
    }

}
