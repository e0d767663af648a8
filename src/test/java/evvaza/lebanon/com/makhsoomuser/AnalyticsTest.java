/*
 * Runs one search, opens the first result and buys it, then checks the lines written under the
 * FirebaseAnalytics log tag, one per event in order. events reads Robolectric's captured log for
 * that tag, so it sees every event logged during the test.
 */
package evvaza.lebanon.com.makhsoomuser;

import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

import static evvaza.lebanon.com.makhsoomuser.DealDetailsTest.loaded;
import static evvaza.lebanon.com.makhsoomuser.HomeTest.startedScreen;
import static evvaza.lebanon.com.makhsoomuser.HomeTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The search, view-item and add-to-cart events go to the served Firebase SDK through
 * AnalyticsLogs (which also writes each event to the log) while the screens go on working.
 */
public class AnalyticsTest extends ServerTest {

    private static List<String> events() {
        List<String> events = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FirebaseAnalytics")) {
            events.add(item.msg);
        }
        return events;
    }

    @Test
    public void searchViewItemAndAddToCartEventsAreLoggedAndTheScreensGoOn() throws Exception {
        logInAs("rana@example.com", "rana123");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        EditText search = home.findViewById(R.id.search_edittext);
        search.setText("dinner");
        // Sending the keyboard's search action is what starts the results screen.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        SearchDeals results = next(home, SearchDeals.class);
        ListView found = results.findViewById(R.id.listView_deals);
        // The list only gets its adapter once the results have arrived.
        waitFor(() -> found.getAdapter() != null);
        tap(found, 0);
        DealDetails deal = loaded(next(results, DealDetails.class));
        deal.findViewById(R.id.buy_btn).performClick();
        waitFor(() -> deal.isFinishing());
        assertEquals(CheckoutActivity.class.getName(), startedScreen(deal));

        List<String> events = events();
        // Exactly three, so no other event was logged under that tag.
        assertEquals(3, events.size());
        assertEquals("Search Result: -SearchTerm:dinner", events.get(0));
        assertEquals("View Item: -Item Id:101", events.get(1));
        // Only the prefix and the item fields of this line are checked.
        assertTrue(events.get(2).startsWith("Add To Cart: ") && events.get(2).contains("-ItemId:1011, -ItemName:Dinner for two"));
    }
}
