/*
 * Checks My Coupons and a coupon's details. The test gives the user an available coupon by adding
 * the dinner deal to the cart and paying through the paypinpay endpoint with the app's client. It
 * opens the coupons screen from home and pages through the three tabs with coupons, which finds
 * each tab's fragment by class name and waits for its list. Then it taps the available coupon and
 * compares every details field with the seeded deal. A second test answers every request with 500
 * and expects the details screen to report it.
 */
package evvaza.lebanon.com.makhsoomuser;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import utils.Common;

import static evvaza.lebanon.com.makhsoomuser.DealDetailsTest.idle;
import static evvaza.lebanon.com.makhsoomuser.HomeTest.assertDownloaded;
import static evvaza.lebanon.com.makhsoomuser.HomeTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * My Coupons: the Available, Used and Expired tabs, and a coupon's details. The seeded user
 * has a used coupon and an expired one; the test pays for a deal to get an available one.
 */
public class CouponsTest extends ServerTest {

    /** A request of the signed-in user through the app's client; returns the reply. */
    private static String get(String path) {
        // A one-element array, so that the anonymous handler can hand back the body. Only
        // onSuccess fills it, so the wait ends only on a success reply.
        final String[] reply = new String[1];
        SplashScreenActivity.client.get(Common.host + path, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String response) {
                reply[0] = response;
            }
        });
        waitFor(() -> reply[0] != null);
        return reply[0];
    }

    /** The coupon list of a tab (0 Available, 1 Used, 2 Expired) once the coupons arrived. */
    private static ListView coupons(MyCouponsActivity screen, int position) {
        ((ViewPager) screen.findViewById(R.id.pager)).setCurrentItem(position);
        // Pages are created as the pager moves, so the looper must run before the fragment list
        // holds the tab.
        idle();
        String[] tabs = {"AvailableCoupons", "UsedCoupons", "ExpiredCoupons"};
        for (Fragment page : screen.getSupportFragmentManager().getFragments()) {
            // The index picks the tab: 0 Available, 1 Used, 2 Expired. A missing fragment fails
            // the test rather than returning null.
            if (page.getClass().getSimpleName().equals(tabs[position])) {
                ListView list = page.getView().findViewById(R.id.listView_coupons);
                waitFor(() -> list.getAdapter() != null);
                return list;
            }
        }
        throw new AssertionError("no tab " + tabs[position]);
    }

    private static String row(ListView list, int position) {
        // Builds the row from the adapter with no view to reuse, so this works whether or not the
        // row is laid out on screen.
        return screenText(list.getAdapter().getView(position, null, list));
    }

    @Test
    public void theTabsListTheUsersCouponsAndATappedOneShowsItsDetails() throws Exception {
        logInAs("rana@example.com", "rana123");
        get("/api/addtocart/itemid/1011/quantity/1");
        // The reply must report status true, or there is no available coupon to list.
        assertTrue(get("/api/paypinpay/otp/1234/address/Beirut/phone/9613123456/note/none/credits/0/discountcode/0")
                .contains("<status>true</status>"));

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.btn_my_coupons).performClick();
        MyCouponsActivity screen = next(home, MyCouponsActivity.class);
        ListView available = coupons(screen, 0);
        assertEquals(1, available.getAdapter().getCount());
        // The coupon code differs on each run, so it is read from the first line of the row and
        // reused for the details check.
        String code = row(available, 0).split("\n")[0];
        assertEquals(code + "\nDinner for two at Beit Sitti - Dinner for two\n", row(available, 0));
        ListView used = coupons(screen, 1);
        assertEquals(1, used.getAdapter().getCount());
        assertTrue(row(used, 0).endsWith("\nDinner for two at Beit Sitti - Dinner for two\n"));
        ListView expired = coupons(screen, 2);
        assertEquals(1, expired.getAdapter().getCount());
        assertTrue(row(expired, 0).endsWith("\nMountain hotel stay in Faraya - One night for two\n"));

        tap(coupons(screen, 0), 0);
        CouponDetailsActivity details = next(screen, CouponDetailsActivity.class);
        waitFor(() -> ((TextView) details.findViewById(R.id.deal_title)).length() > 0);
        assertEquals("Dinner for two at Beit Sitti - Dinner for two", text(details, R.id.deal_title));
        assertEquals("Rana Haddad", text(details, R.id.recipient_value));
        assertEquals(code, text(details, R.id.coupon_code_value));
        // The redemption code must be exactly ten digits.
        assertTrue(text(details, R.id.redemption_code_value).matches("\\d{10}"));
        assertTrue(text(details, R.id.expiration_date_value).length() > 0);
        assertEquals("Three-course dinner for two people", text(details, R.id.highlights_value));
        assertEquals("Reservation required. Valid Monday to Thursday.", text(details, R.id.fine_print_value));
        assertEquals("Beit Sitti", text(details, R.id.company_name_value));
        assertEquals("Gouraud Street, Gemmayzeh, Beirut", text(details, R.id.address_value));
        // Phone and mobile are joined with a space, so a single assertion covers both.
        assertEquals("01 444 555 01 444 555", text(details, R.id.phone_value) + " " + text(details, R.id.mobile_value));
        TextView map = details.findViewById(R.id.map_value);
        // The map field carries a link whose URL is a geo URI with the business coordinates.
        assertEquals("geo:33.8950,35.5160", ((Spanned) map.getText()).getSpans(0, map.length(), URLSpan.class)[0].getURL());
        assertDownloaded(details.findViewById(R.id.imageView_qrcode));
    }

    @Test
    public void aCouponThatCannotBeLoadedIsReported() throws Exception {
        answerAll(500, "");
        // Opens the details directly with a coupon id, without the list.
        Intent coupon = new Intent(RuntimeEnvironment.getApplication(), CouponDetailsActivity.class).putExtra("Coupon_ID", "1");
        Robolectric.buildActivity(CouponDetailsActivity.class, coupon).setup();
        waitForReplies();
        assertEquals("Issue happened when retrieving this coupon", ShadowToast.getTextOfLatestToast());
    }
}
