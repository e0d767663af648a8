/*
 * Drives checkout's payment paths against the test server: a new or saved card paid on the
 * server's card page, cash on delivery, bank deposit, office pickup, PinPay, paying with credit,
 * the stand-alone forms and the analytics log. Each test logs in, fills the cart through
 * CartTest.addToCart and opens checkout with CheckoutTest helpers, then picks a method and
 * proceeds. Card pages are not run in the WebView: payOnCardPage fetches the page over
 * HttpURLConnection, posts its form and follows its refresh, and pageEnds hands the resulting URL
 * to the card screen's WebViewClient as if that page had finished. Dialog buttons are clicked
 * through click, which idles the main looper so handlers run before the next assertion.
 */
package evvaza.lebanon.com.makhsoomuser;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import utils.Common;
import utils.SharedData;

import static evvaza.lebanon.com.makhsoomuser.CartTest.addToCart;
import static evvaza.lebanon.com.makhsoomuser.CheckoutTest.dialogMessage;
import static evvaza.lebanon.com.makhsoomuser.CheckoutTest.error;
import static evvaza.lebanon.com.makhsoomuser.CheckoutTest.openCheckout;
import static evvaza.lebanon.com.makhsoomuser.CheckoutTest.proceed;
import static evvaza.lebanon.com.makhsoomuser.CheckoutTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Card, the other payment methods, the stand-alone forms, analytics. */
public class PaymentTest extends ServerTest {

    /**
     * Runs the tasks queued on the main looper, such as dialog click handling, so their effects
     * are visible to the assertions that follow.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void click(int button) {
        // Acts on the most recent dialog, so the dialog to answer must be the last one shown.
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        idle();
    }


    /**
     * Reads the whole body of a GET and decodes it as UTF-8.
     */
    private static String get(String url) throws Exception {
        return new String(new URL(url).openStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    private static String find(String regex, String page) {
        // Returns the first capture group of the first match and fails the test, with the page as
        // message, when nothing matches.
        Matcher m = Pattern.compile(regex).matcher(page);
        assertTrue(page, m.find());
        return m.group(1);
    }

    /** What the WebView does on the server's card page: posts its form and follows the refresh to the page's end. */
    private static String payOnCardPage(String page, String form) throws Exception {
        // The form's action, from the first action="..." in the page, is resolved against the page
        // URL, so a relative action such as "pay" posts beside the page.
        HttpURLConnection post = (HttpURLConnection) new URL(new URL(page), find("action=\"([^\"]+)\"", get(page))).openConnection();
        // setDoOutput makes the connection send a body, which turns it into a POST.
        post.setDoOutput(true);
        // The form is sent as given, so callers pass an already encoded string or an empty one.
        post.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        String reply = new String(post.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        // The reply's refresh target, the text after url= up to the closing quote, is again
        // resolved against the page URL; for a refused card it ends in result=Fail.
        return new URL(new URL(page), find("url=([^\"]+)\"", reply)).toString();
    }

    /** The card screen, its page's URL loaded, with the page's end handed to its WebViewClient. */
    private static void pageEnds(DebitCreditActivity card, String url) {
        WebView web = card.findViewById(R.id.webView);
        WebViewClient client = shadowOf(web).getWebViewClient();
        web.loadUrl(url);
        // The client's callbacks are called by hand after loadUrl records the URL, so the card
        // screen reacts to the page's end as it would on a real load.
        client.onPageStarted(web, url, null);
        client.onPageFinished(web, url);
    }

    @Test
    public void aNewCardPaysOnTheServersPageThenBackOpensMyCouponsOverHome() throws Exception {
        logInAs("rana@example.com", "rana123");
        addToCart("1011", 1);
        CheckoutActivity checkout = openCheckout();
        proceed(checkout);
        assertEquals("Select Card", dialogMessage());
        click(AlertDialog.BUTTON_POSITIVE);
        DebitCreditActivity card = next(checkout, DebitCreditActivity.class);
        String page = shadowOf((WebView) card.findViewById(R.id.webView)).getLastLoadedUrl();
        // The card screen loads the server's card page under Common.host.
        assertTrue(page, page.startsWith(Common.host + "/card/"));
        // Checkout finishes once the card screen opens.
        assertTrue(checkout.isFinishing());

        pageEnds(card, payOnCardPage(page, "number=4111111111111111&expiry=12/30&cvc=123"));
        assertEquals("Payment successful", dialogMessage());
        click(AlertDialog.BUTTON_NEGATIVE);
        // The last started comes first: My Coupons, on top of a new task's Home.
        assertEquals(MyCouponsActivity.class.getName(), shadowOf(card).getNextStartedActivity().getComponent().getClassName());
        // The second intent is the Home below My Coupons; the bitwise test shows
        // FLAG_ACTIVITY_CLEAR_TASK is set, so the back stack starts anew.
        Intent home = shadowOf(card).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }

    @Test
    public void aSavedCardIsPickedFromTheListAndARefusalOffersTryAgainOrCancel() throws Exception {
        logInAs("rana@example.com", "rana123");
        addToCart("1011", 1);
        CheckoutActivity checkout = openCheckout();
        proceed(checkout);
        // The negative button of "Select Card" leads to the saved-card list; item 1, the second
        // entry, is the card the page then names as Mastercard ending 0002.
        click(AlertDialog.BUTTON_NEGATIVE);
        assertEquals("Select a card", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        idle();
        DebitCreditActivity card = next(checkout, DebitCreditActivity.class);
        String page = shadowOf((WebView) card.findViewById(R.id.webView)).getLastLoadedUrl();
        assertTrue(get(page).contains("Saved card: Mastercard ending 0002"));

        // An empty form is refused, ending at result=Fail.
        String end = payOnCardPage(page, "");
        assertTrue(end, end.endsWith("result=Fail"));
        pageEnds(card, end);
        assertEquals("An Error has occurred", dialogMessage());
        // The positive button retries by reloading the original card page; the negative one on the
        // second failure finishes the card screen.
        click(AlertDialog.BUTTON_POSITIVE);
        assertEquals(page, shadowOf((WebView) card.findViewById(R.id.webView)).getLastLoadedUrl());
        pageEnds(card, end);
        click(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(card.isFinishing());
    }

    @Test
    public void withNoSavedCardTheCardPageOpensAtOnce() throws Exception {
        // Sami adds a phone and verifies it with the code the server sent, then logs in again;
        // with no saved card, proceed opens the card screen without the Select Card dialog.
        logInAs("sami@example.com", "sami123");
        CartTest.call("/api/addphone/phone/3111222/area/961");
        CartTest.call("/api/verify/code/" + server.sentCode("sami@example.com"));
        logInAs("sami@example.com", "sami123");
        addToCart("1011", 1);
        CheckoutActivity checkout = openCheckout();
        proceed(checkout);
        DebitCreditActivity card = next(checkout, DebitCreditActivity.class);
        assertTrue(shadowOf((WebView) card.findViewById(R.id.webView)).getLastLoadedUrl().startsWith(Common.host + "/card/"));
    }

    @Test
    public void cashOnDeliveryShowsTheServersMailAndEmptiesTheBadge() throws Exception {
        logInAs("rana@example.com", "rana123");
        addToCart("1031", 1);
        CheckoutActivity checkout = openCheckout();
        // radioButton_2 is cash on delivery, as the payment screen's title confirms.
        checkout.findViewById(R.id.radioButton_2).performClick();
        type(checkout, R.id.et_firstname, "Rana");
        type(checkout, R.id.et_lastname, "Haddad");
        type(checkout, R.id.et_mobile, "03123456");
        type(checkout, R.id.et_address, "Hamra Street, Beirut");
        proceed(checkout);
        PaymentActivity payment = next(checkout, PaymentActivity.class);
        assertEquals("Cach On Delivery", text(payment, R.id.back));
        // The mail is loaded with loadDataWithBaseURL, and the shadow keeps its data for checking.
        String mail = shadowOf((WebView) payment.findViewById(R.id.webView_description)).getLastLoadDataWithBaseURL().data;
        assertTrue(mail, mail.startsWith("Thank you for your order") && mail.contains("Pay $12 on delivery to Hamra Street, Beirut."));
        // Paying empties the cart badge count to "0".
        assertEquals("0", SharedData.notificationCount);
        assertTrue(checkout.isFinishing());
    }

    @Test
    public void bankDepositPickupAndPinPayPayTooARefusalShowsWhyAndCreditSaysSuccess() throws Exception {
        logInAs("rana@example.com", "rana123");
        // The three arrays line up by index: method button, payment screen title, and text the
        // mail must contain.
        int[] methods = {R.id.radioButton_3, R.id.radioButton_4, R.id.radioButton_5};
        String[] titles = {"Bank Deposit", "Evvaza Office", "PinPay"};
        String[] mails = {"discount $5, credit used $0. Please deposit $25", "Please pay $30 at our office", "Paid $30 with PinPay."};
        for (int i = 0; i < methods.length; i++) {
            addToCart("1011", 1);
            CheckoutActivity checkout = openCheckout();
            // Only the first pass applies FIVEOFF, so its $30 total drops to $25.0 and the bank
            // mail shows the $5 discount; the other two mails show the full $30.
            if (i == 0) {
                checkout.findViewById(R.id.checkBox).performClick();
                type(checkout, R.id.editText_code, "FIVEOFF");
                checkout.findViewById(R.id.apply).performClick();
                waitFor(() -> text(checkout, R.id.my_price).equals("$25.0"));
            }
            checkout.findViewById(methods[i]).performClick();
            type(checkout, R.id.et_mobile, "03123456");
            type(checkout, R.id.et_otp, "1234");
            proceed(checkout);
            PaymentActivity payment = next(checkout, PaymentActivity.class);
            assertEquals(titles[i], text(payment, R.id.back));
            String mail = shadowOf((WebView) payment.findViewById(R.id.webView_description)).getLastLoadDataWithBaseURL().data;
            assertTrue(mail, mail.contains(mails[i]));
        }

        addToCart("1011", 1);
        CheckoutActivity refused = openCheckout();
        refused.findViewById(R.id.radioButton_5).performClick();
        type(refused, R.id.et_mobile, "03123456");
        // A two-digit OTP is refused with "Invalid PinPay OTP" and checkout stays open.
        type(refused, R.id.et_otp, "12");
        proceed(refused);
        waitFor(() -> dialogMessage().equals("Invalid PinPay OTP"));
        assertFalse(refused.isFinishing());

        // Item 1011 is removed and two of the $12 item 1031 added, so a credit of 24 covers the
        // $24 order exactly.
        CartTest.call("/api/removecart/itemid/1011");
        addToCart("1031", 2);
        CheckoutActivity credit = openCheckout();
        type(credit, R.id.editText_use, "24");
        proceed(credit);
        waitFor(() -> dialogMessage().equals("Thank you for shopping with Evvaza"));
        assertEquals("Payment Success", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        click(AlertDialog.BUTTON_POSITIVE);
        assertTrue(credit.isFinishing());
    }

    @Test
    public void aCreditPaymentTheServerRefusesShowsWhyAndOneThatFailsSaysSo() throws Exception {
        logInAs("rana@example.com", "rana123");
        addToCart("1011", 1);
        CheckoutActivity checkout = openCheckout();
        // Asking to use 25.5 of credit on the $30 order draws the server's refusal, which the
        // dialog quotes.
        type(checkout, R.id.editText_use, "25.5");
        proceed(checkout);
        waitForReplies();
        assertEquals("Your credit ($25.5) does not cover this order", dialogMessage());
        click(AlertDialog.BUTTON_POSITIVE);

        // Every later request now fails with 500; checkout shows its generic toast, leaves no
        // dialog showing and stays open.
        answerAll(500, "");
        proceed(checkout);
        waitForReplies();
        assertEquals("Issue happened during checkout", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(checkout.isFinishing());
    }

    @Test
    public void theCashOnDeliveryFormChecksItsFieldsInOrderThenPays() throws Exception {
        logInAs("rana@example.com", "rana123");
        addToCart("1031", 1);
        // The stand-alone form gets credit and discount code as extras instead of from checkout.
        Intent start = new Intent(RuntimeEnvironment.getApplication(), CachOnDelivery.class)
                .putExtra("credit", "0").putExtra("discountcode", "FIVEOFF");
        CachOnDelivery form = Robolectric.buildActivity(CachOnDelivery.class, start).setup().get();
        int[] fields = {R.id.editText_firstname, R.id.editText_lastname, R.id.editText_mobile, R.id.editText_adress};
        int[] errors = {R.string.empty_first_name_error, R.string.empty_last_name_error, R.string.empty_mobile_number_error,
                R.string.empty_full_address_error};
        String[] values = {"Rana", "Haddad", "03123456", "Hamra Street #4, Beirut"};
        // Each pass presses proceed with the next field still empty, expects that field's error,
        // checks the field before has none, then fills it; after four passes the form is complete.
        for (int i = 0; i < fields.length; i++) {
            form.findViewById(R.id.proceed).performClick();
            assertEquals(form.getString(errors[i]), error(form, fields[i]));
            if (i > 0) {
                assertNull(error(form, fields[i - 1]));
            }
            type(form, fields[i], values[i]);
        }
        form.findViewById(R.id.proceed).performClick();
        PaymentActivity payment = next(form, PaymentActivity.class);
        assertEquals("Cach On Delivery", text(payment, R.id.back));
        String mail = shadowOf((WebView) payment.findViewById(R.id.webView_description)).getLastLoadDataWithBaseURL().data;
        // FIVEOFF takes $5 off the $12 item, so $7 is due on delivery.
        assertTrue(mail, mail.contains("discount $5") && mail.contains("Pay $7 on delivery to Hamra Street #4, Beirut."));
        assertEquals("0", SharedData.notificationCount);
    }

    @Test
    public void thePinPayFormNeedsTheOtpAndPaysThePaymentDetailsFormOnlyChecks() throws Exception {
        logInAs("rana@example.com", "rana123");
        addToCart("1011", 1);
        Intent start = new Intent(RuntimeEnvironment.getApplication(), PinPay.class).putExtra("credit", "0").putExtra("discountcode", "FIVEOFF");
        PinPay pinPay = Robolectric.buildActivity(PinPay.class, start).setup().get();
        type(pinPay, R.id.editText_firstname, "Rana");
        type(pinPay, R.id.editText_lastname, "Haddad");
        type(pinPay, R.id.editText_mobile, "03123456");
        type(pinPay, R.id.editText_note, "Call first?");
        // All fields but the OTP are filled, so the OTP error is the one expected.
        pinPay.findViewById(R.id.proceed).performClick();
        assertEquals(pinPay.getString(R.string.empty_full_otp_error), error(pinPay, R.id.editText_otp));
        type(pinPay, R.id.editText_otp, "1234");
        pinPay.findViewById(R.id.proceed).performClick();
        PaymentActivity payment = next(pinPay, PaymentActivity.class);
        assertEquals("PinPay", text(payment, R.id.back));
        // The $30 item less the $5 code gives the $25 paid.
        assertTrue(shadowOf((WebView) payment.findViewById(R.id.webView_description)).getLastLoadDataWithBaseURL().data
                .contains("Paid $25 with PinPay."));

        // PaymentDetailsActivity is only checked for validation: with names filled the mobile
        // error shows, then with mobile filled the address error shows and the mobile error
        // clears.
        PaymentDetailsActivity details = Robolectric.buildActivity(PaymentDetailsActivity.class).setup().get();
        type(details, R.id.editText_firstname, "Rana");
        type(details, R.id.editText_lastname, "Haddad");
        details.findViewById(R.id.proceed).performClick();
        assertEquals(details.getString(R.string.empty_mobile_number_error), error(details, R.id.editText_mobile));
        type(details, R.id.editText_mobile, "03123456");
        details.findViewById(R.id.proceed).performClick();
        assertEquals(details.getString(R.string.empty_full_address_error), error(details, R.id.editText_adress));
        assertNull(error(details, R.id.editText_mobile));
    }

    @Test
    public void checkoutLogsItsAnalyticsEventAndGoesOn() throws Exception {
        logInAs("rana@example.com", "rana123");
        addToCart("1011", 1);
        CheckoutActivity checkout = openCheckout();
        proceed(checkout);
        // ShadowLog keeps Log calls by tag; the checkout event with currency USD, value 30.0 and
        // coupon 0 must be among them.
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").stream()
                .anyMatch(log -> log.msg.equals("Checkout: -Currency:USD, -Value:30.0, -Coupon:0")));
        // Logging does not stop checkout, which still reaches the Select Card dialog.
        assertEquals("Select Card", dialogMessage());
    }
}
