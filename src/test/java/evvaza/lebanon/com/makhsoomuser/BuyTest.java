/*
 * Walks the buy paths against the test server: a deal with one option, one with several, a
 * sold-out deal, a guest, and goods with attributes. Each test logs in, opens a deal through Home
 * or openDeal, presses a buy button, then checks the screen started next, any dialog shown,
 * toasts, and the cart count kept in SharedData.notificationCount. Tab, tap and attribute helpers
 * are shared with HomeTest and DealDetailsTest.
 */
package evvaza.lebanon.com.makhsoomuser;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import models.User;
import utils.SharedData;

import static evvaza.lebanon.com.makhsoomuser.DealDetailsTest.attribute;
import static evvaza.lebanon.com.makhsoomuser.DealDetailsTest.choose;
import static evvaza.lebanon.com.makhsoomuser.DealDetailsTest.loaded;
import static evvaza.lebanon.com.makhsoomuser.DealDetailsTest.openDeal;
import static evvaza.lebanon.com.makhsoomuser.HomeTest.startedScreen;
import static evvaza.lebanon.com.makhsoomuser.HomeTest.tab;
import static evvaza.lebanon.com.makhsoomuser.HomeTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Buying a deal (straight to checkout, or through Select Option), and adding goods
 * to the cart.
 */
public class BuyTest extends ServerTest {


    @Test
    public void buyingADealWithOneOptionPutsItInTheCartAndOpensCheckout() throws Exception {
        logInAs("rana@example.com", "rana123");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        tap(tab(home, 0), 0);
        DealDetails deal = loaded(next(home, DealDetails.class));
        deal.findViewById(R.id.buy_btn).performClick();
        Intent checkout = next(deal);
        assertEquals(CheckoutActivity.class.getName(), checkout.getComponent().getClassName());
        // A deal, not a product; the default of true makes a missing extra fail.
        assertFalse(checkout.getBooleanExtra("isProduct", true));
        assertTrue(deal.isFinishing());
        // The cart count is kept as a string.
        assertEquals("1", SharedData.notificationCount);
    }

    @Test
    public void anAddToCartReplyThatDoesNotParseSaysSo() throws Exception {
        logInAs("rana@example.com", "rana123");
        DealDetails deal = openDeal("101");
        // Every later reply is a 200 whose body cannot be parsed, so the add-to-cart step fails.
        answerAll(200, "x");
        deal.findViewById(R.id.buy_btn).performClick();
        waitForReplies();
        assertEquals("Error happened when adding this item to cart", ShadowToast.getTextOfLatestToast());
        // The deal screen stays open on failure.
        assertFalse(deal.isFinishing());
    }

    @Test
    public void severalOptionsOpenSelectOptionWhereAPickBuysAndASoldOutOneIsRefused() throws Exception {
        logInAs("rana@example.com", "rana123");
        DealDetails deal = openDeal("102");
        deal.findViewById(R.id.buy_btn).performClick();
        SelectOptionActivity select = next(deal, SelectOptionActivity.class);
        ListView options = select.findViewById(R.id.listView_options);
        assertEquals(3, options.getAdapter().getCount());
        // The row's texts joined line by line, in layout order.
        assertEquals("One night for two\n$80\n33%\n0\n", screenText(options.getAdapter().getView(0, null, options)));

        tap(options, 2);
        AlertDialog soldOut = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Option not available", shadowOf(soldOut).getTitle().toString());
        assertEquals("This option is sold out", shadowOf(soldOut).getMessage().toString());
        // Picking a sold-out option opens no screen.
        assertNull(startedScreen(select));

        tap(options, 0);
        assertEquals(CheckoutActivity.class.getName(), next(select).getComponent().getClassName());
        assertEquals("1", SharedData.notificationCount);
    }

    @Test
    public void aSoldOutDealShowsItsErrorAndAGuestIsAskedToSignIn() throws Exception {
        logInAs("rana@example.com", "rana123");
        DealDetails soldOut = openDeal("104");
        soldOut.findViewById(R.id.buy_btn).performClick();
        assertEquals("This Deal is souldout", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertNull(startedScreen(soldOut));

        // A user with status "false" is treated as a guest by the buy button.
        LoginSignUpActivity.user = new User();
        LoginSignUpActivity.user.setStatus("false");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        tap(tab(home, 0), 0);
        DealDetails deal = loaded(next(home, DealDetails.class));
        deal.findViewById(R.id.buy_btn).performClick();
        AlertDialog signIn = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("You need to sign in before continuing", shadowOf(signIn).getMessage().toString());
        signIn.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(LoginSignUpActivity.class.getName(), startedScreen(deal));
        // Going to sign in closes both the deal and Home.
        assertTrue(deal.isFinishing() && home.isFinishing());
    }

    @Test
    public void addingGoodsToTheCartUpdatesTheBadgeAndOffersTheCart() throws Exception {
        logInAs("rana@example.com", "rana123");
        // Reset so the badge starts hidden and the expected count is only this quantity.
        SharedData.notificationCount = "0";
        DealDetails goods = openDeal("103");
        TextView badge = goods.findViewById(R.id.notification_count);
        assertEquals(View.GONE, badge.getVisibility());
        choose(attribute(goods, "Color"), "Red");
        choose(attribute(goods, "Size"), "M");
        // Quantity 2 is what the badge later shows.
        choose((Spinner) goods.findViewById(R.id.sp_addToCartQuantity), "2");
        goods.findViewById(R.id.buy_btn_addtocart).performClick();

        // The added-to-cart dialog is the AppCompat one, so the wait checks for that type rather
        // than any dialog.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog);
        androidx.appcompat.app.AlertDialog added = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Added To Cart !", ((TextView) added.findViewById(android.R.id.message)).getText().toString());
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("2", badge.getText().toString());
        // The cart opens only after the dialog's positive button is pressed.
        assertNull(startedScreen(goods));
        added.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(CartActivity.class.getName(), startedScreen(goods));
        assertTrue(goods.isFinishing());
    }
}
