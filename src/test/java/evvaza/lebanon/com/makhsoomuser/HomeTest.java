/*
 * Drives the Home screen under Robolectric against the test server of ServerTest, checking deal
 * rows, taps, search, the cart badge and the guest prompt for account and coupons. The
 * package-visible helpers are meant to be chained: tab waits for a list's adapter, row renders one
 * row and waits for its downloaded image, tap clicks a row, and startedScreen reads which screen
 * was started. Several tests set static app state (SharedData.notificationCount,
 * LoginSignUpActivity.user, SplashScreenActivity.client, the default Locale) before building an
 * activity, so that state must be in place before setup runs.
 */
package evvaza.lebanon.com.makhsoomuser;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Locale;

import utils.SharedData;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Home: the Featured and Hotels tabs, a deal tapped, the search, the cart button and badge,
 * My Account and My Coupons. Its static helpers serve the other browsing tests too.
 */
public class HomeTest extends ServerTest {

    /** The deal list of a Home tab (0 Featured, 1 Hotels) once its deals arrived. */
    static ListView tab(HomeActivity home, int position) {
        // Indexes the fragment manager's list directly, so position must be below the number of
        // attached fragments or get throws IndexOutOfBoundsException.
        ListView list = home.getSupportFragmentManager().getFragments().get(position).getView()
                .findViewById(R.id.listView_deals);
        // A non-null adapter is taken as the sign that the tab's deals came in; callers then use
        // getAdapter() without a null check.
        waitFor(() -> list.getAdapter() != null);
        return list;
    }

    /** A row of a deal list as the user sees it, once its image has loaded. */
    static View row(ListView list, int position) {
        // Passing a null convertView makes the adapter inflate and bind a new row, whether or not
        // the ListView has laid that row out.
        View row = list.getAdapter().getView(position, null, list);
        // The row's progress bar pb_deal going GONE marks the end of image loading; only then is
        // the image checked.
        waitFor(() -> row.findViewById(R.id.pb_deal).getVisibility() == View.GONE);
        assertDownloaded(row.findViewById(R.id.imageView_deal));
        return row;
    }

    /** Waits until the image view shows the picture from the server, not a placeholder of the app. */
    static void assertDownloaded(ImageView image) {
        waitFor(() -> image.getDrawable() != null);
        // Robolectric's shadow drawable records the resource id it was built from; -1 means the
        // drawable did not come from an app resource, so a placeholder from R.drawable fails here.
        assertEquals(-1, shadowOf(image.getDrawable()).getCreatedFromResId());
    }

    /** Taps a row of a list as a user does. */
    static void tap(ListView list, int position) {
        // A freshly built row view is passed because off-screen rows need not exist as list
        // children; the id comes from the adapter so listeners that read it get the real value.
        list.performItemClick(list.getAdapter().getView(position, null, list), position,
                list.getAdapter().getItemId(position));
    }


    /**
     * getNextStartedActivity removes the intent it returns, so each call sees the next one; null
     * means nothing was started since the last read.
     */
    static String startedScreen(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }


    @Test
    public void tabsListDealsThatOpenAndSearchCartAndCouponsAreReached() throws Exception {
        // The badge check below starts from "0", which must leave the badge hidden, so the count
        // is set before Home is built.
        SharedData.notificationCount = "0";
        logInAs("rana@example.com", "rana123");
        // The controller is kept so the same Home instance can be paused and resumed later.
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = controller.get();

        ListView featured = tab(home, 0);
        assertEquals(2, featured.getAdapter().getCount());
        // The expected string pins both the row's visible texts and their order, joined by
        // newlines.
        assertEquals("Dinner for two at Beit Sitti\nBeit Sitti-Gemmayzeh\n$50\n$30\n12\n", screenText(row(featured, 0)));
        ListView hotels = tab(home, 1);
        assertEquals("Mountain hotel stay in Faraya\nFaraya Lodge-Faraya\n$120\n$80\n40\n", screenText(row(hotels, 0)));
        // A sold-out deal carries an extra leading "Sold out" line, so the second Hotels row has
        // one more line than the first.
        assertEquals("Sold out\nSeaside resort weekend\nBlue Bay Resort-Jounieh\n$350\n$199\n60\n", screenText(row(hotels, 1)));

        tap(featured, 0);
        Intent details = shadowOf(home).getNextStartedActivity();
        // Featured deals pass Show_business_info "show" to DealDetails, while the Hotels deal
        // checked next leaves it unset.
        assertEquals("101", details.getStringExtra("Deal_ID"));
        assertEquals("show", details.getStringExtra("Show_business_info"));
        tap(hotels, 0);
        details = shadowOf(home).getNextStartedActivity();
        assertEquals("102", details.getStringExtra("Deal_ID"));
        assertNull(details.getStringExtra("Show_business_info"));

        EditText search = home.findViewById(R.id.search_edittext);
        search.setText("hotel");
        // Setting the text alone is not enough; the IME search action is what makes Home open
        // SearchDeals.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        SearchDeals results = next(home, SearchDeals.class);
        ListView found = results.findViewById(R.id.listView_deals);
        waitFor(() -> found.getAdapter() != null);
        // The query "hotel" yields one result, the Faraya stay, even though the Hotels tab lists
        // two deals.
        assertEquals(1, found.getAdapter().getCount());
        assertTrue(screenText(row(found, 0)).startsWith("Mountain hotel stay in Faraya\n"));
        tap(found, 0);
        assertEquals("102", next(results, DealDetails.class).getIntent().getStringExtra("Deal_ID"));

        TextView badge = home.findViewById(R.id.notification_count);
        assertEquals(View.GONE, badge.getVisibility());
        // The badge is expected to refresh from SharedData.notificationCount across pause and
        // resume, so the count is changed between the two calls.
        controller.pause();
        SharedData.notificationCount = "3";
        controller.resume();
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("3", badge.getText().toString());
        // Each click is checked by consuming the started intent at once, so the three checks never
        // read each other's intents.
        home.findViewById(R.id.btn_card).performClick();
        assertEquals(CartActivity.class.getName(), startedScreen(home));
        home.findViewById(R.id.btn_my_coupons).performClick();
        assertEquals(MyCouponsActivity.class.getName(), startedScreen(home));
        home.findViewById(R.id.btn_my_account).performClick();
        assertEquals(MyAccountActivity.class.getName(), startedScreen(home));
    }

    @Test
    public void onADeviceSetToArabicHotelsListsTheDealsOfItsLocation() {
        // The default Locale is JVM-wide, so it is saved and restored in finally; otherwise later
        // tests would run in Arabic.
        Locale before = Locale.getDefault();
        Locale.setDefault(Locale.forLanguageTag("ar-EG"));
        try {
            HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
            ListView hotels = tab(home, 1);
            assertEquals(2, hotels.getAdapter().getCount());
            // Under the Arabic locale Hotels still lists two deals, with deal 102 first.
            assertEquals("102", ((models.DealModel) hotels.getAdapter().getItem(0)).getId());
        } finally {
            Locale.setDefault(before);
        }
    }

    @Test
    public void tabsWithoutDealsShowTheServersMessage() throws Exception {
        // Every request gets a 200 reply with status false and error code 20, so both tabs take
        // the "no deals" path rather than the failure path.
        answerAll(200, "<couponic><status>false</status><errorCode>20</errorCode><errorMessage>No deals here</errorMessage></couponic>");
        Robolectric.buildActivity(HomeActivity.class).setup();
        waitForReplies();
        assertEquals(2, ShadowToast.shownToastCount());   // one a tab
        assertEquals("No deals here", ShadowToast.getTextOfLatestToast());
        // The generic failure toast must not appear, which separates a server refusal from a
        // failed request.
        assertFalse(ShadowToast.showedToast("Issue happened when retrieving deals"));
    }

    @Test
    public void aProcessStartedAgainRightIntoTheSearchResultsListsThem() {
        SplashScreenActivity.client = null;   // a new process, where the splash screen never ran
        // Rerunning the application's onCreate is expected to rebuild the shared client, now null,
        // before SearchDeals opens straight from an intent with Search_key.
        RuntimeEnvironment.getApplication().onCreate();
        Intent search = new Intent(RuntimeEnvironment.getApplication(), SearchDeals.class).putExtra("Search_key", "hotel");
        ListView found = Robolectric.buildActivity(SearchDeals.class, search).setup().get().findViewById(R.id.listView_deals);
        waitFor(() -> found.getAdapter() != null);
        assertEquals(1, found.getAdapter().getCount());
    }

    @Test
    public void aGuestIsAskedToSignInForAccountAndCoupons() {
        // A User whose status is "false" is how a guest is represented here.
        LoginSignUpActivity.user = new models.User();
        LoginSignUpActivity.user.setStatus("false");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Both entries must start no screen and show the sign-in dialog instead; the loop checks
        // each in turn.
        for (int entry : new int[]{R.id.btn_my_account, R.id.btn_my_coupons}) {
            home.findViewById(entry).performClick();
            assertNull(startedScreen(home));
            AlertDialog signIn = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("You need to sign in before continuing", shadowOf(signIn).getMessage().toString());
        }
        // Only the last dialog is confirmed; idling the main looper runs the click handling before
        // the started screen and finishing are checked.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(LoginSignUpActivity.class.getName(), startedScreen(home));
        assertTrue(home.isFinishing());
    }
}
