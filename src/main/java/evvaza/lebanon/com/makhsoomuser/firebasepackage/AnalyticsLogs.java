/*
 * Sends Firebase Analytics e-commerce events built from plain string arguments: begin checkout,
 * view item, view search results, add to cart and purchase. Each method gets the analytics
 * instance for the given context, writes a debug log line, fills a Bundle with the library's
 * standard parameter keys and logs exactly one event. Numeric arguments are parsed into typed
 * values where they can be, and the raw text is kept as a fallback, so callers can pass whatever
 * strings they hold. The methods share no state and can be called in any order.
 */
package evvaza.lebanon.com.makhsoomuser.firebasepackage;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;

public class AnalyticsLogs {
    public static boolean publish = true;

    public static void logAnalytics_CheckOut(Context context, String coupon, String currency, String value) {
        // getInstance hands back the library's shared instance, so fetching it on every call keeps
        // no analytics state in this class.
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        Bundle bundle = new Bundle();
        Log.d("FirebaseAnalytics", "Checkout: -Currency:" + currency + ", -Value:" + value + ", -Coupon:" + coupon);
        // Coupon and currency are stored as given, with no parsing; a null string is still
        // accepted by the Bundle.
        bundle.putString(FirebaseAnalytics.Param.COUPON, coupon);
        bundle.putString(FirebaseAnalytics.Param.CURRENCY, currency);
        // The value is sent as a double: "250" goes as 250.0 and "12.5" as 12.5. "" or null makes
        // parseDouble throw, and the raw string is then sent under the same key.
        try {
            bundle.putDouble(FirebaseAnalytics.Param.VALUE, Double.parseDouble(value));
        } catch (Exception e) {
            bundle.putString(FirebaseAnalytics.Param.VALUE, value);
        }
        // begin_checkout always carries exactly three keys: coupon, currency and value.
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.BEGIN_CHECKOUT, bundle);
    }

    public static void logAnalytics_ViewItem(Context context,String itemId, String itemLocationId) {
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        Log.d("FirebaseAnalytics", "View Item: -Item Id:" + itemId);
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, itemId);
        // The location id is sent as passed, so a null id still becomes a key with a null value.
        bundle.putString(FirebaseAnalytics.Param.ITEM_LOCATION_ID, itemLocationId);
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM, bundle);
    }

    public static void logAnalytics_ViewSearchResult(Context context,String searchTerm) {
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        Log.d("FirebaseAnalytics", "Search Result: -SearchTerm:" + searchTerm);
        Bundle bundle = new Bundle();
        // The search term goes out unchanged, with no trimming and no check for an empty string.
        bundle.putString(FirebaseAnalytics.Param.SEARCH_TERM, searchTerm);
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.VIEW_SEARCH_RESULTS, bundle);
    }

    public static void logAnalytics_AddToCart(Context context, String quantity, String itemCategory, String itemId, String itemName,
                                              String itemLocationId, String value, String price, String currency) {
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        // The debug line lists every argument except currency.
        Log.d("FirebaseAnalytics", "Add To Cart: -Quantity:" + quantity +", -itemCategory:" + itemCategory + ", -ItemId:" + itemId + ", -ItemName:" + itemName + ", -ItemLocationId" + itemLocationId + ", -Value" + value + ", -Price" + price);
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, itemCategory);
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, itemId);
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, itemName);
        bundle.putString(FirebaseAnalytics.Param.ITEM_LOCATION_ID, itemLocationId);
        bundle.putString(FirebaseAnalytics.Param.CURRENCY, currency);
        try {
            // Quantity is sent as a whole number: "3" becomes 3L, but "2.5" or "" makes parseLong
            // throw, and the text is then sent as a string under the same key.
            bundle.putLong(FirebaseAnalytics.Param.QUANTITY, Long.parseLong(quantity));
        } catch (Exception e) {
            bundle.putString(FirebaseAnalytics.Param.QUANTITY, quantity);
        }
        try {
            bundle.putDouble(FirebaseAnalytics.Param.VALUE, Double.parseDouble(value));
        } catch (Exception e) {
            bundle.putString(FirebaseAnalytics.Param.VALUE, value);
        }
        try {
            // Price uses the same double-or-string rule as value: "9.99" becomes 9.99, while "n/a"
            // is sent as text.
            bundle.putDouble(FirebaseAnalytics.Param.PRICE, Double.parseDouble(price));
        } catch (Exception e) {
            bundle.putString(FirebaseAnalytics.Param.PRICE, price);
        }
        // add_to_cart always holds eight keys: category, id, name, location, currency, quantity,
        // value and price, each typed or as text.
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.ADD_TO_CART, bundle);
    }

    public static void logAnalytics_ECommercePurchase(Context context, String coupon, String currency, String value, String tax, String shipping, String transactionId) {
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        Log.d("FirebaseAnalytics", "ECommerce Purchase: -Currency:" + currency + ", -Value:" + value + ", -Coupon:" + coupon +
                ", -Tax:" + tax + ", -Shipping:" + shipping + ", -Transaction_id:" + transactionId);
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.COUPON, coupon);
        bundle.putString(FirebaseAnalytics.Param.CURRENCY, currency);
        try {
            bundle.putDouble(FirebaseAnalytics.Param.VALUE, Double.parseDouble(value));
        } catch (Exception e) {
            bundle.putString(FirebaseAnalytics.Param.VALUE, value);
        }
        // Shipping and tax use the same double-or-string fallback as value, above.
        try {
            bundle.putDouble(FirebaseAnalytics.Param.SHIPPING, Double.parseDouble(shipping));
        } catch (Exception e) {
            bundle.putString(FirebaseAnalytics.Param.SHIPPING, shipping);
        }
        try {
            bundle.putDouble(FirebaseAnalytics.Param.TAX, Double.parseDouble(tax));
        } catch (Exception e) {
            bundle.putString(FirebaseAnalytics.Param.TAX, tax);
        }
        // The transaction id is sent as given; nothing here checks it for emptiness or repeats.
        bundle.putString(FirebaseAnalytics.Param.TRANSACTION_ID, transactionId);
        // The purchase event always carries six keys: coupon, currency, value, shipping, tax and
        // transaction id.
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.ECOMMERCE_PURCHASE, bundle);
    }
}
