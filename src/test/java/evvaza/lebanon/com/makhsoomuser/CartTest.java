/*
 * Drives the cart screen through the app's own HTTP client against the server at Common.host.
 * addToCart and call fill the signed-in user's cart first. openCart then builds CartActivity and
 * waits until its list gets an adapter or a toast appears. The tests read the rows, delete items
 * with each row's delete icon and check the intent the checkout button starts. One test hands a
 * cart reply straight to the XML parser to check that empty elements come back as empty strings.
 */
package evvaza.lebanon.com.makhsoomuser;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import utils.Common;
import utils.SharedData;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The cart screen against the API stand-in. */
public class CartTest extends ServerTest {

    /** Setup: puts an option in the signed-in user's cart with the endpoint DealDetails uses. */
    static void addToCart(String option, int quantity) {
        call("/api/addtocart/itemid/" + option + "/quantity/" + quantity);
    }

    /** Setup: one request of the app's API through the app's client, waiting for its reply. */
    static void call(String path) {
        // A one-element array, because the anonymous handler can only write to an effectively
        // final local. Only onSuccess is overridden, so a failed reply never sets the flag.
        final boolean[] done = new boolean[1];
        SplashScreenActivity.client.get(Common.host + path, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String response) {
                done[0] = true;
            }
        });
        waitFor(() -> done[0]);
    }

    /** Opens the cart as the toolbar's cart button does and waits for the cart reply. */
    static CartActivity openCart() {
        CartActivity cart = Robolectric.buildActivity(CartActivity.class).setup().get();
        ListView list = cart.findViewById(R.id.listView_deals_in_cart);
        // An emptied cart shows a toast and leaves the adapter null, as the second test asserts,
        // so either outcome ends the wait.
        waitFor(() -> list.getAdapter() != null || ShadowToast.getLatestToast() != null);
        // Runs the work still queued on the main thread, so the rows are laid out before a caller
        // reads them with getChildAt.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return cart;
    }

    @Test
    public void anEmptyElementOfACartReplyStaysEmpty() {
        // Both the errorMessage and image elements are empty, and both must parse to "" rather
        // than null.
        models.GetCartModel cart = new CyraDor.XmlPullParserHandlerGetCart().parse("<couponic><status>true</status>"
                + "<errorCode>0</errorCode><errorMessage></errorMessage><item><itemid>3</itemid><image></image></item></couponic>").get(0);
        assertEquals("", cart.getErrorMessage());
        assertEquals("", cart.getItemsCart().get(0).getImage());
    }

    @Test
    public void listsTheItemsDeletesOneAndProceedsToCheckoutForGoods() throws Exception {
        logInAs("rana@example.com", "rana123");
        addToCart("1031", 2);
        addToCart("1011", 1);
        CartActivity cart = openCart();
        ListView list = cart.findViewById(R.id.listView_deals_in_cart);
        assertEquals(2, list.getAdapter().getCount());
        View row = list.getChildAt(1);
        // Row 1 is option 1011, added second. Its text is the title, quantity 1 and price $30, one
        // per line.
        assertEquals("Dinner for two at Beit Sitti - Dinner for two\n1\n$30\n", screenText(row));
        ImageView image = row.findViewById(R.id.imageView_deal);
        waitFor(() -> image.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() == 96);
        // The badge counts units, not rows: 2 T-shirts plus 1 dinner gives 3.
        assertEquals("3", SharedData.notificationCount);

        row.findViewById(R.id.imageView_delete).performClick();
        // Deleting reloads the list, so the new adapter is awaited before the remaining row,
        // option 1031 with quantity 2 at $12, is read.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(screenText(list).startsWith("Cotton T-shirt - T-shirt Red M\n2\n$12\n"));

        cart.findViewById(R.id.proceed_to_checkout_btn).performClick();
        Intent next = shadowOf(cart).getNextStartedActivity();
        assertEquals(CheckoutActivity.class.getName(), next.getComponent().getClassName());
        // A cart that holds goods sends isProduct true, and the cart screen finishes itself.
        assertTrue(next.getBooleanExtra("isProduct", false));
        assertTrue(cart.isFinishing());
    }

    @Test
    public void aCouponsCartGoesToCheckoutWithoutShippingAndAnEmptiedCartSaysSo() throws Exception {
        logInAs("rana@example.com", "rana123");
        addToCart("1011", 1);
        CartActivity cart = openCart();
        cart.findViewById(R.id.proceed_to_checkout_btn).performClick();
        // The default of true would make this fail if the extra were missing, so it proves that a
        // cart holding only the coupon deal sends false.
        assertFalse(shadowOf(cart).getNextStartedActivity().getBooleanExtra("isProduct", true));

        cart = openCart();
        ListView list = cart.findViewById(R.id.listView_deals_in_cart);
        // The row is clicked first and then its delete icon. Deleting the only item empties the
        // cart.
        list.performItemClick(list.getChildAt(0), 0, list.getAdapter().getItemId(0));
        list.getChildAt(0).findViewById(R.id.imageView_delete).performClick();
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("No items Found in your Cart", ShadowToast.getTextOfLatestToast());
        // An empty cart clears the adapter, hides the checkout button and resets the badge to "0".
        assertNull(list.getAdapter());
        assertEquals(View.GONE, cart.findViewById(R.id.proceed_to_checkout_btn).getVisibility());
        assertEquals("0", SharedData.notificationCount);
    }
}
