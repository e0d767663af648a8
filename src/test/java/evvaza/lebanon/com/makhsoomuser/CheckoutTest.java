/*
 * Checks the checkout screen as the cart's proceed button opens it, or opened straight from its
 * intent by checkoutOnly. Each test fills the cart through CartTest.addToCart, and then
 * openCheckout waits for outstanding replies before and after building CheckoutActivity. The tests
 * type into fields, click radio buttons and rows, and read totals, visibility and field errors
 * through the small static helpers. The quantity edits, removals and discount codes go to the
 * server. Credit is capped on screen, and the checks run when proceed is clicked. answerAll
 * switches replies to failing or unparsable bodies to test the error paths.
 */
package evvaza.lebanon.com.makhsoomuser;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import utils.SharedData;

import java.time.Duration;

import static evvaza.lebanon.com.makhsoomuser.CartTest.addToCart;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The checkout screen, its credit, discount code and checks. */
public class CheckoutTest extends ServerTest {

    /** Opens checkout as the cart's proceed button does and waits for the cart, credit and saved cards. */
    static CheckoutActivity openCheckout() {
        // Requests still pending from addToCart must finish first, or the cart could open without
        // the new item.
        waitForReplies();
        CartActivity cart = CartTest.openCart();
        cart.findViewById(R.id.proceed_to_checkout_btn).performClick();
        // Built from the intent the cart actually started, so isProduct comes from the cart's
        // contents, not from the test.
        CheckoutActivity checkout = Robolectric.buildActivity(CheckoutActivity.class,
                shadowOf(cart).getNextStartedActivity()).setup().get();
        // The second wait covers the cart, credit and saved-card requests that checkout makes on
        // opening.
        waitForReplies();
        shadowOf(Looper.getMainLooper()).idle();
        return checkout;
    }


    static CharSequence error(Activity screen, int id) {
        // Returns null when the field shows no error, as asserted after a field is filled.
        return ((EditText) screen.findViewById(id)).getError();
    }

    static boolean shown(Activity screen, int id) {
        return screen.findViewById(id).getVisibility() == View.VISIBLE;
    }

    static void type(Activity screen, int id, String value) {
        ((EditText) screen.findViewById(id)).setText(value);
    }

    static boolean checked(Activity screen, int id) {
        return ((RadioButton) screen.findViewById(id)).isChecked();
    }

    static void proceed(Activity screen) {
        screen.findViewById(R.id.proceed_to_checkout_btn).performClick();
    }

    /** The message of the last android.app.AlertDialog shown. */
    static String dialogMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    private static View row(CheckoutActivity checkout, int position) {
        // a frame passes, so that the list lays out its rows again
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return ((ListView) checkout.findViewById(R.id.listView_cart)).getChildAt(position);
    }

    @Test
    public void rowsQuantityAndRemovalUpdateTheCartTotalsAndMethods() throws Exception {
        logInAs("rana@example.com", "rana123");
        addToCart("1031", 2);
        addToCart("1011", 1);
        CheckoutActivity checkout = openCheckout();
        // Totals are quantity times unit price: 2 × $12 + 1 × $30 = $54, shown both as the total
        // and as the price to pay.
        assertEquals("Cotton T-shirt - T-shirt Red M\n2\n$12\nRemove\n", screenText(row(checkout, 0)));
        assertEquals("Dinner for two at Beit Sitti - Dinner for two\n1\n$30\nRemove\n", screenText(row(checkout, 1)));
        assertEquals("$54.0", text(checkout, R.id.total));
        assertEquals("$54.0", text(checkout, R.id.my_price));
        // A cart holding goods shows all five payment methods, with the first checked and the
        // shipping form open.
        for (int id : new int[]{R.id.radioButton_1, R.id.radioButton_2, R.id.radioButton_3, R.id.radioButton_4, R.id.radioButton_5}) {
            assertTrue(shown(checkout, id));
        }
        assertTrue(checked(checkout, R.id.radioButton_1));
        assertTrue(shown(checkout, R.id.paymentLinear) && shown(checkout, R.id.et_address));
        assertEquals("Fill in Shipping details", text(checkout, R.id.textView2));

        EditText quantity = row(checkout, 0).findViewById(R.id.editText_quantity);
        quantity.setText("3");
        // Only the Done action sends the new quantity, so setText alone changes nothing.
        quantity.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // 3 × $12 + $30 = $66. The wait also needs layout_container shown again, so it does not
        // end before the reload finishes.
        waitFor(() -> text(checkout, R.id.total).equals("$66.0") && shown(checkout, R.id.layout_container));
        assertEquals("3", ((EditText) row(checkout, 0).findViewById(R.id.editText_quantity)).getText().toString());
        // The badge follows the new unit count: 3 T-shirts plus 1 dinner gives 4.
        assertEquals("4", SharedData.notificationCount);

        row(checkout, 1).findViewById(R.id.remove).performClick();
        // Removing the dinner leaves 3 × $12 = $36 and a single row.
        waitFor(() -> text(checkout, R.id.total).equals("$36.0") && shown(checkout, R.id.layout_container));
        assertEquals(1, ((ListView) checkout.findViewById(R.id.listView_cart)).getAdapter().getCount());
        assertEquals("$36.0", text(checkout, R.id.my_price));
    }

    @Test
    public void aBlankOrZeroQuantityIsRefused() throws Exception {
        logInAs("rana@example.com", "rana123");
        addToCart("1011", 2);
        CheckoutActivity checkout = openCheckout();
        for (String refused : new String[]{"", "0"}) {
            EditText quantity = row(checkout, 0).findViewById(R.id.editText_quantity);
            quantity.setText(refused);
            quantity.onEditorAction(EditorInfo.IME_ACTION_DONE);
            // The error is set on the field at once, and after idling no dialog is left showing,
            // so no request was made.
            assertEquals("Invalide Quantity", quantity.getError());
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        }
        // The total stays at 2 × $30 = $60 after both refusals.
        assertEquals("$60.0", text(checkout, R.id.total));
    }

    @Test
    public void methodsAndFieldsFollowTheCartAndTheMethod() throws Exception {
        logInAs("rana@example.com", "rana123");
        addToCart("1011", 1);
        CheckoutActivity coupons = openCheckout();
        // With only the coupon deal, method 2 is hidden and the first method needs no form.
        assertFalse(shown(coupons, R.id.radioButton_2));
        assertTrue(checked(coupons, R.id.radioButton_1));
        assertFalse(shown(coupons, R.id.paymentLinear));
        coupons.findViewById(R.id.radioButton_5).performClick();
        assertEquals("Fill in Pinpay details", text(coupons, R.id.textView2));
        // For this cart, Pinpay asks for mobile and OTP only; the name and address fields stay
        // hidden.
        assertTrue(shown(coupons, R.id.paymentLinear) && shown(coupons, R.id.et_mobile) && shown(coupons, R.id.et_otp));
        assertFalse(shown(coupons, R.id.et_firstname) || shown(coupons, R.id.et_address));
        coupons.findViewById(R.id.radioButton_3).performClick();
        assertFalse(shown(coupons, R.id.paymentLinear));

        addToCart("1031", 1);
        CheckoutActivity goods = openCheckout();
        assertTrue(shown(goods, R.id.radioButton_2));
        goods.findViewById(R.id.radioButton_5).performClick();
        // With goods in the cart, Pinpay shows the OTP together with the shipping fields, and
        // method 2 shows shipping without the OTP.
        assertTrue(shown(goods, R.id.et_otp) && shown(goods, R.id.et_firstname) && shown(goods, R.id.et_address));
        goods.findViewById(R.id.radioButton_4).performClick();
        assertFalse(shown(goods, R.id.paymentLinear));
        goods.findViewById(R.id.radioButton_2).performClick();
        assertTrue(shown(goods, R.id.paymentLinear) && shown(goods, R.id.et_address));
        assertFalse(shown(goods, R.id.et_otp));
    }

    @Test
    public void creditIsCappedAtTheBalancePaysWithCreditAndClearingRestoresTheMethods() throws Exception {
        logInAs("rana@example.com", "rana123");
        addToCart("1011", 1);
        CheckoutActivity checkout = openCheckout();
        assertTrue(shown(checkout, R.id.use_credit_layout));
        // This user has $25.5 of credit.
        assertEquals("Use My evvaza credit: $25.5", text(checkout, R.id.use_credit));
        type(checkout, R.id.editText_use, "40");
        // Typing 40 is cut back to the balance of 25.5, leaving $30 - $25.5 = $4.5 to pay.
        assertEquals("25.5", text(checkout, R.id.editText_use));
        assertEquals("$4.5", text(checkout, R.id.my_price));
        // While credit is in use, the payment methods give way to the pickup and shipping choice,
        // with pickup checked.
        assertFalse(shown(checkout, R.id.radiopayment));
        assertTrue(shown(checkout, R.id.evvazaCreditsDeliveryOptionsContainerLinearLayout));
        assertTrue(checked(checkout, R.id.evvazaCreditsPickupRadioButton));

        // Clearing the amount restores the methods, the first method and the full $30.
        type(checkout, R.id.editText_use, "");
        assertFalse(shown(checkout, R.id.evvazaCreditsDeliveryOptionsContainerLinearLayout));
        assertTrue(shown(checkout, R.id.radiopayment));
        assertTrue(checked(checkout, R.id.radioButton_1));
        assertEquals("$30.0", text(checkout, R.id.my_price));
        proceed(checkout);
        // With the first method and no card chosen, proceed stops at the card dialog.
        assertEquals("Select Card", dialogMessage());
    }

    @Test
    public void creditIsCappedAtTheTotalAndOffersPickupOrShipping() throws Exception {
        logInAs("sami@example.com", "sami123");
        addToCart("1031", 1);
        // For the second user, the credit row is hidden entirely.
        assertFalse(shown(openCheckout(), R.id.use_credit_layout));

        logInAs("rana@example.com", "rana123");
        addToCart("1031", 1);
        CheckoutActivity checkout = openCheckout();
        type(checkout, R.id.editText_use, "20");
        // 20 exceeds the $12 total, so it is capped at 12.0 and nothing is left to pay.
        assertEquals("12.0", text(checkout, R.id.editText_use));
        assertEquals("$0.0", text(checkout, R.id.my_price));
        assertTrue(checked(checkout, R.id.evvazaCreditsPickupRadioButton));
        assertFalse(shown(checkout, R.id.paymentLinear));
        // Choosing shipping instead of pickup brings back the shipping form and unchecks pickup.
        checkout.findViewById(R.id.evvazaCreditsShippingRadioButton).performClick();
        assertTrue(shown(checkout, R.id.paymentLinear) && shown(checkout, R.id.et_address));
        assertFalse(checked(checkout, R.id.evvazaCreditsPickupRadioButton));
    }

    @Test
    public void aValidDiscountCodeLowersTheTotalUntilRemoved() throws Exception {
        logInAs("rana@example.com", "rana123");
        addToCart("1011", 1);
        CheckoutActivity checkout = openCheckout();
        checkout.findViewById(R.id.checkBox).performClick();
        assertTrue(shown(checkout, R.id.have_discount));
        type(checkout, R.id.editText_code, "WELCOME10");
        checkout.findViewById(R.id.apply).performClick();
        waitFor(() -> shown(checkout, R.id.container_discout_code));
        assertEquals("Welcome discount", text(checkout, R.id.name));
        // A 10% code on $30 is worth $3, which leaves $27.
        assertEquals("Discount:10%", text(checkout, R.id.discount));
        assertEquals("$3", text(checkout, R.id.value));
        assertEquals("$27.0", text(checkout, R.id.my_price));

        // The remove button is looked up inside the discount container, because the id may occur
        // elsewhere on the screen.
        checkout.findViewById(R.id.container_discout_code).findViewById(R.id.remove).performClick();
        assertFalse(shown(checkout, R.id.container_discout_code));
        assertEquals("$30.0", text(checkout, R.id.my_price));
    }

    @Test
    public void removingTheCodeOfAShippedCartShowsTheShippingFormAgain() throws Exception {
        logInAs("rana@example.com", "rana123");
        addToCart("1031", 1);
        CheckoutActivity checkout = openCheckout();
        checkout.findViewById(R.id.checkBox).performClick();
        type(checkout, R.id.editText_code, "WELCOME10");
        checkout.findViewById(R.id.apply).performClick();
        waitFor(() -> shown(checkout, R.id.container_discout_code));
        checkout.findViewById(R.id.container_discout_code).findViewById(R.id.remove).performClick();
        // Removing the code puts back the shipping form that the goods cart had before.
        assertTrue(shown(checkout, R.id.paymentLinear) && shown(checkout, R.id.et_firstname));
        assertEquals("Fill in Shipping details", text(checkout, R.id.textView2));
    }

    @Test
    public void emptyAndInvalidCodesAreRefusedAndCreditCountsTheDiscount() throws Exception {
        logInAs("rana@example.com", "rana123");
        addToCart("1011", 1);
        CheckoutActivity checkout = openCheckout();
        checkout.findViewById(R.id.checkBox).performClick();
        checkout.findViewById(R.id.apply).performClick();
        // An empty code is refused on the field itself, before any request.
        assertEquals(checkout.getString(R.string.empty_discount_code_error), error(checkout, R.id.editText_code));

        type(checkout, R.id.editText_code, "NOPE");
        checkout.findViewById(R.id.apply).performClick();
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Invalid discount code", ShadowToast.getTextOfLatestToast());
        // The rejected code leaves the $30 price unchanged.
        assertEquals("$30.0", text(checkout, R.id.my_price));

        type(checkout, R.id.editText_code, "FIVEOFF");
        checkout.findViewById(R.id.apply).performClick();
        waitFor(() -> shown(checkout, R.id.container_discout_code));
        // FIVEOFF takes $5 off $30.
        assertEquals("$25.0", text(checkout, R.id.my_price));
        type(checkout, R.id.editText_use, "25.5");
        // The credit cap follows the discounted $25, not the $30 total, so 25.5 becomes 25.0 and
        // nothing is left to pay.
        assertEquals("25.0", text(checkout, R.id.editText_use));
        assertEquals("$0.0", text(checkout, R.id.my_price));
    }

    @Test
    public void aShippedCartNeedsTheAddressThenTheShippingFields() throws Exception {
        logInAs("rana@example.com", "rana123");
        addToCart("1031", 1);
        CheckoutActivity checkout = openCheckout();
        // The checks run in a fixed order: address (a dialog), first name, last name, mobile, and
        // then the card. Each proceed reports only the first missing field.
        proceed(checkout);
        assertEquals(checkout.getString(R.string.empty_full_address_error), dialogMessage());
        type(checkout, R.id.et_address, "Hamra Street, Beirut");
        proceed(checkout);
        assertEquals(checkout.getString(R.string.empty_first_name_error), error(checkout, R.id.et_firstname));
        type(checkout, R.id.et_firstname, "Rana");
        proceed(checkout);
        // Proceeding again clears the error of a field that is now filled.
        assertNull(error(checkout, R.id.et_firstname));
        assertEquals(checkout.getString(R.string.empty_last_name_error), error(checkout, R.id.et_lastname));
        type(checkout, R.id.et_lastname, "Haddad");
        proceed(checkout);
        assertEquals(checkout.getString(R.string.empty_mobile_number_error), error(checkout, R.id.et_mobile));
        type(checkout, R.id.et_mobile, "03123456");
        proceed(checkout);
        assertEquals("Select Card", dialogMessage());
    }

    /** Opens checkout straight from its intent, without the cart screen, and waits for its replies. */
    private static CheckoutActivity checkoutOnly(boolean isProduct) {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), CheckoutActivity.class).putExtra("isProduct", isProduct);
        CheckoutActivity checkout = Robolectric.buildActivity(CheckoutActivity.class, start).setup().get();
        waitForReplies();
        return checkout;
    }

    @Test
    public void repliesThatDoNotParseSaySoOnAQuantityChangeAndStopCheckoutWithNoItems() throws Exception {
        logInAs("rana@example.com", "rana123");
        addToCart("1031", 1);
        CheckoutActivity checkout = openCheckout();
        // Every reply from here on is the body "x", which cannot be parsed.
        answerAll(200, "x");
        EditText quantity = row(checkout, 0).findViewById(R.id.editText_quantity);
        quantity.setText("2");
        quantity.onEditorAction(EditorInfo.IME_ACTION_DONE);
        waitForReplies();
        assertEquals("Error happened when adding this item to cart", ShadowToast.getTextOfLatestToast());

        // Opened without the cart screen, with the cart reply unparsed, so proceed finds no items
        // even with an address.
        CheckoutActivity unparsed = checkoutOnly(true);
        type(unparsed, R.id.et_address, "Hamra Street, Beirut");
        proceed(unparsed);
        assertEquals("No items Found in your Cart.", dialogMessage());
    }

    @Test
    public void failedCartCreditAndCardRequestsLeaveNoSpinner() throws Exception {
        // Every request fails with status 500 and an empty body.
        answerAll(500, "");
        CheckoutActivity checkout = checkoutOnly(false);
        // Each failure must still bring the content back and dismiss the progress dialog.
        assertTrue(shown(checkout, R.id.layout_container));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void anEmptiedCartThenNoPhoneThenPinPayMobileAndOtpStopPaying() throws Exception {
        logInAs("rana@example.com", "rana123");
        addToCart("1011", 1);
        CheckoutActivity emptied = openCheckout();
        row(emptied, 0).findViewById(R.id.remove).performClick();
        // Removing the only row brings the total to $0.0, and proceed then refuses the empty cart.
        waitFor(() -> text(emptied, R.id.total).equals("$0.0"));
        proceed(emptied);
        assertEquals("No items Found in your Cart.", dialogMessage());

        addToCart("1011", 1);
        CheckoutActivity pinPay = openCheckout();
        pinPay.findViewById(R.id.radioButton_5).performClick();
        proceed(pinPay);
        // Pinpay needs the mobile number first and then the OTP.
        assertEquals(pinPay.getString(R.string.empty_mobile_number_error), error(pinPay, R.id.et_mobile));
        type(pinPay, R.id.et_mobile, "03123456");
        proceed(pinPay);
        assertEquals("Please enter your otp", error(pinPay, R.id.et_otp));

        logInAs("sami@example.com", "sami123");
        addToCart("1011", 1);
        CheckoutActivity noPhone = openCheckout();
        noPhone.findViewById(R.id.radioButton_5).performClick();
        proceed(noPhone);
        // For the second user, Pinpay stops at a dialog rather than a field error, and its
        // positive button opens PhoneActivity.
        assertEquals("Your Phone Number is not added.", dialogMessage());
        assertNull(error(noPhone, R.id.et_mobile));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(PhoneActivity.class.getName(), shadowOf(noPhone).getNextStartedActivity().getComponent().getClassName());
    }
}
