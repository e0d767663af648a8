/*
 * Holds the server base address, the path pieces that callers join onto it to build request URLs,
 * and two stateless checks for network state and email format. Each piece is fixed text. Callers
 * alternate pieces with their own values, as UsedCoupons does with GetCouponsOfUserUrl, a
 * language, CouponsOfUserType and a type. host is the only field that is not final, and it is read
 * at class load from a system property with a fallback.
 */
package utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.Patterns;

/**
 *         Handle common stuff like connection, shared objects.
 */
public class Common {

    /**
     * Base for every endpoint below. The paths start with "/" and are appended directly to this
     * value. The system property api.host points it at another server (runs and tests here).
     */
    public static String host = System.getProperty("api.host", "https://coupons.example/lb");

    public static final String loginUrlPostEmail = "/api/loginuser";
    public static final String FacebookLoginUrl = "/api/facebooklogin";
    public static final String GoogleLoginUrl = "/api/googlelogin";
    public static final String SignupUrlPostfname = "/api/signup";
    public static final String LogoutUrl = "/api/signoutuser";
    /**
     * Pieces that end in "/" expect a value appended directly after them, so that value becomes
     * its own path segment.
     */
    public static final String GetDealsUrl = "/api/deals/location/";
    public static final String GetDealsLanguage = "/language/";
    /**
     * The language en_us is fixed inside this path, so a caller appends only the search key.
     */
    public static final String GetDealBySearchUrl = "/api/dealsearch/language/en_us/key/";
    public static final String UpdateProfileUrl = "/api/userinfo/email/";
    public static final String UpdateProfileFirstName = "/firstname/";
    public static final String UpdateProfileLastName = "/lastname/";
    public static final String UpdateProfilePassword = "/password/";

    /**
     * Location 1 and en_us are fixed in both detail paths; the caller appends only a deal id or a
     * url value.
     */
    public static final String GetDealDetailsUrl = "/api/deal/location/1/language/en_us/id/";
    public static final String GetDealDetailsUrlName = "/api/deal/location/1/language/en_us/url/";
    /**
     * The lon segment is part of this base path, while lat and radius come as separate pieces, so
     * each coordinate or radius value goes between them.
     */
    public static final String GetNearbyDealsUrl = "/api/dealsnearby/lon/";
    public static final String GetMoreCategoriesUrl = "/api/morecategories";

    public static final String GetNearbyDealsLat = "/lat/";
    public static final String GetNearbyDealsRadius = "/radius/";

    /**
     * Appending an item id and then AddToCartQuantity with a count gives the full add-to-cart
     * path.
     */
    public static final String AddToCartUrl = "/api/addtocart/itemid/";
    public static final String AddToCartQuantity = "/quantity/";
    public static final String GetCartUrl = "/api/getcart";
    public static final String RemoveItemFromCartUrl = "/api/removecart/itemid/";

    public static final String GetPushNotificationStatusUrl = "/api/getandroidstatus";
    /**
     * The status value is appended after the trailing slash, so this path changes with each value
     * sent.
     */
    public static final String ChangePushNotificationStatusUrl = "/api/addandroidstatus/status/";
    public static final String RegisterTokenPushNotification = "/api/addandroidkey/appid/";


    public static final String GetVersionUrl = "/api/required";


    public static final String AddphoneUrl_phone = "/api/addphone/phone/";
    public static final String AddphoneUrl_area = "/area/";

    public static final String SMSVerificationUrl = "/api/verify/code/";

    public static final String ForgotPasswordUrl = "/api/forgetpass/email/";

    //////////////////////check pay credit deduction////////////////////
    public static final String discountcodeUrl = "/discountcode/";
    public static final String creditsUrl = "/credits/";
    /**
     * The discount code is appended at the end. The separate discountcodeUrl and creditsUrl pieces
     * add the same kind of segment inside longer paths.
     */
    public static final String GetdiscountCodeUrl = "/api/discountcodeinfo/discountcode/";
    public static final String GetcreditUrl = "/api/getcredits";
    public static final String PAY_CREDITS = "/api/paycredits/discountcode/";
    ////////////////////////////////////////


    public static final String PHONE = "/phone/";
    /**
     * PHONE and phoneUrl are the same text, as are NOTE and noteUrl, so either of each pair builds
     * an identical segment.
     */
    public static final String GetpaycodUrl = "/api/paycod/address/";
    //////////////////////////////////////


    /////////Pay  by cashdeposite//////////
    public static final String GetpaycashdepositUrl = "/api/paycashdeposit";
    ////////////////////////////////////////

    /////////Pay  by pickup//////////
    public static final String GetpaypickupUrl = "/api/paypickup";
    ////////////////////////////////////////

    /////////Pay  by PayCC//////////
    public static final String GetpayccUrl = "/api/paympgsbob";
    ////////////////////////////////////////

    public static final String GetPayPinUrl = "/api/paypinpay/otp/";

    /////////Pickup status//////////
    public static final String PICKUP = "/pickup/";
    public static final String NOTE = "/note/";

    public static final String noteUrl = "/note/";
    public static final String phoneUrl = "/phone/";

    ///////////////////////////////////////Managing customer Cards/////////////////////////////////////
    public static final String GetSavedCardsUrl = "/api/tokenslist";
    public static final String SELECTED_CARD = "/selectedcard/";
    ////////////////////////////////////////////////////////////////////////////////////////////////
    public static final String pakageApp = "EvvazaUser";
    public static final String ADDRESS = "/address/";

    //////////Coupons
    public static final String GetCouponsOfUserUrl = "/api/couponsuser/language/";
    public static final String CouponsOfUserType = "/type/";
    public static final String CouponOfUserId = "/couponid/";
    public static final String GetCouponOfUserUrl = "/api/couponuser/language/";
    /**
     * status and id carry no slashes, unlike the path pieces around them.
     */
    public static final String status = "status";
    public static final String id = "id";

    /**
     * Checks whether a WIFI or MOBILE network is connected.
     *
     * @param context
     * @return boolean (True/False)
     */
    public static boolean isInternetConnected(Context context) {
        // Scans every network entry and returns true when any entry whose type name is WIFI or
        // MOBILE, ignoring case, is connected. Other types are not counted, so a device connected
        // only through them gets false.
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo[] netInfo = connectivityManager.getAllNetworkInfo();
        boolean wifi = false;
        boolean mobile = false;
        for (NetworkInfo ni : netInfo) {
            if (ni.getTypeName().equalsIgnoreCase("WIFI")) {
                if (ni.isConnected())
                    wifi = true;
            }
            if (ni.getTypeName().equalsIgnoreCase("MOBILE")) {
                if (ni.isConnected())
                    mobile = true;
            }
        }
        return (wifi || mobile);
    }


    /**
     * Regex to validate the email address.
     */
    public static boolean isValidEmail(CharSequence email) {
        // Null or empty input returns false before the pattern runs. matches() requires the whole
        // text to fit the platform email pattern, so leading or trailing spaces fail.
        if (TextUtils.isEmpty(email)) {
            return false;
        } else {
            return Patterns.EMAIL_ADDRESS.matcher(email).matches();
        }
    }


}
