/*
 * Checks the deal details screen, opened by tapping a home list or directly with a Deal_ID extra,
 * and its goods options. loaded waits for the heading and then idles, and the attribute and choose
 * helpers drive the option spinners in the goods list. The tests read prices, countdown, images,
 * indicator dots, collapsible sections and the business info dialog. Some tests fetch a deal's raw
 * reply, edit it, and serve it back to every request through answerAll. These helpers are static
 * because the other browsing tests use them too.
 */
package evvaza.lebanon.com.makhsoomuser;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import utils.Common;

import static evvaza.lebanon.com.makhsoomuser.HomeTest.assertDownloaded;
import static evvaza.lebanon.com.makhsoomuser.HomeTest.tab;
import static evvaza.lebanon.com.makhsoomuser.HomeTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A deal's details, and goods with attributes; the static helpers serve the other
 * browsing tests too.
 */
public class DealDetailsTest extends ServerTest {

    /** Waits until the deal's details are on the screen. */
    static DealDetails loaded(DealDetails screen) {
        // The company_name view is empty until the details reply is shown, so the wait keys on its
        // length.
        waitFor(() -> ((TextView) screen.findViewById(R.id.company_name)).length() > 0);
        // Gives the screen half a second of main-looper time to finish image pages and layout.
        idle();
        return screen;
    }

    /** The details screen as a list of deals opens it. */
    static DealDetails openDeal(String dealId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DealDetails.class).putExtra("Deal_ID", dealId);
        return loaded(Robolectric.buildActivity(DealDetails.class, intent).setup().get());
    }

    static void idle() {
        // Advances the main looper's clock by 500 ms, so delayed posts such as selection callbacks
        // run as well.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** The attribute spinner whose prompt is "Select a " + key. */
    static Spinner attribute(DealDetails screen, String key) {
        ListView rows = screen.findViewById(R.id.listView_good);
        for (int i = 0; i < rows.getChildCount(); i++) {
            Spinner spinner = rows.getChildAt(i).findViewById(R.id.spinner);
            // The prompt is the spinner's first item, so it identifies which attribute the row
            // holds.
            if (spinner.getAdapter().getItem(0).toString().equals("Select a " + key)) {
                return spinner;
            }
        }
        // Only rows currently laid out are searched; a missing spinner fails the test.
        throw new AssertionError("no spinner for " + key);
    }

    /** Picks an item of a spinner as a user does. */
    static void choose(Spinner spinner, String item) {
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
            if (spinner.getAdapter().getItem(i).toString().equals(item)) {
                // setSelection fires the listener as a user pick would, and idle lets it update
                // prices and quantity.
                spinner.setSelection(i);
                idle();
                return;
            }
        }
        throw new AssertionError("no item " + item);
    }

    static String prices(DealDetails screen) {
        // Joins title, original price, price and discount with spaces, as in "Cotton T-shirt $20
        // $12 Discount 40%". The title shows in the company_name view.
        return text(screen, R.id.company_name) + " " + text(screen, R.id.price_deal) + " "
                + text(screen, R.id.discount_price_deal) + " " + text(screen, R.id.price_deal_discount);
    }

    private static RecyclerView.ViewHolder section(DealDetails screen, int position) {
        // RecyclerView returns null for a position that is not laid out, so callers only use
        // sections already on screen.
        return ((RecyclerView) screen.findViewById(R.id.recyclerView)).findViewHolderForAdapterPosition(position);
    }

    private static String sectionTitles(DealDetails screen) {
        RecyclerView sections = screen.findViewById(R.id.recyclerView);
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < sections.getAdapter().getItemCount(); i++) {
            titles.append(((TextView) section(screen, i).itemView.findViewById(R.id.textView)).getText()).append(';');
        }
        return titles.toString();
    }

    /** The stand-in's reply with the details of a deal. */
    private static String details(String dealId) throws IOException {
        // Reads the raw reply with a plain URL request, outside the app's client, so a test can
        // edit it and serve it back.
        try (InputStream reply = new URL(Common.host + "/api/deal/location/1/language/en_us/id/" + dealId).openStream()) {
            return new String(reply.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void aDetailsReplyGivesEachTagToItsOwnSection() {
        models.DealDetailsModel deal = new CyraDor.XmlPullParserHandlerGetDealDetails().parse("<couponic><status>true</status>"
                + "<errorCode>0</errorCode><errorMessage></errorMessage><pricing><option><id>7</id><availableQuantity>3"
                + "</availableQuantity></option></pricing><id>101</id><goodsProperty><color><attribute><id>2</id>"
                + "<name>Red</name></attribute></color></goodsProperty><title>Shirt</title></couponic>").get(0);
        assertEquals("", deal.getErrorMessage());
        assertEquals("7", deal.getPricing().get(0).getId());
        // Tags of an option other than id land in its map of other options, such as
        // availableQuantity.
        assertEquals(java.util.Map.of("availableQuantity", "3"), deal.getPricing().get(0).getOtherOptions());
        // Each tag under goodsProperty becomes a key of its own, here only color.
        assertEquals(java.util.Set.of("color"), deal.getGoodsProperty().keySet());
    }

    @Test
    public void aTappedDealShowsItsFiguresImagesSectionsAndBusinessInfo() throws Exception {
        logInAs("rana@example.com", "rana123");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        tap(tab(home, 0), 0);
        DealDetails deal = loaded(next(home, DealDetails.class));

        // $50 reduced to $30 is a 40% discount: (50 - 30) / 50.
        assertEquals("Dinner for two at Beit Sitti $50 $30 Discount 40%", prices(deal));
        assertEquals("Gouraud Street, Gemmayzeh, Beirut", text(deal, R.id.companylocation));
        assertEquals("Bought 12", text(deal, R.id.deal_bought));
        // The original price is drawn struck through.
        assertTrue((((TextView) deal.findViewById(R.id.price_deal)).getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
        assertEquals(View.VISIBLE, deal.findViewById(R.id.time_left_layout).getVisibility());
        assertEquals("1 11 59", text(deal, R.id.day_value) + " " + text(deal, R.id.hours_value) + " " + text(deal, R.id.minute_value));
        // A deal with time left shows the day, hour and minute countdown and hides the
        // remaining_time view.
        assertEquals(View.GONE, deal.findViewById(R.id.remaining_time).getVisibility());
        assertEquals(View.GONE, deal.findViewById(R.id.soldout_layout).getVisibility());
        assertEquals(View.GONE, deal.findViewById(R.id.delivry_layout).getVisibility());

        ViewPager images = deal.findViewById(R.id.imagesViewPager);
        assertEquals(3, images.getAdapter().getCount());
        assertDownloaded((ImageView) images.getChildAt(0));
        images.setCurrentItem(2);
        idle();
        // Draws the indicator on a blank bitmap to count its dots.
        Canvas dots = new Canvas(Bitmap.createBitmap(300, 30, Bitmap.Config.ARGB_8888));
        deal.findViewById(R.id.indicator).draw(dots);
        // After moving to page 3, the third dot is filled and the others are outlined.
        assertEquals(3, shadowOf(dots).getCirclePaintHistoryCount());
        assertEquals(Paint.Style.FILL, shadowOf(dots).getDrawnCircle(2).paint.getStyle());
        assertEquals(Paint.Style.STROKE, shadowOf(dots).getDrawnCircle(0).paint.getStyle());

        assertEquals("Highlights;The Fine Print;Deals Details;Business Info;", sectionTitles(deal));
        // Sections start collapsed. Tapping the title opens a section and a second tap closes it.
        View body = section(deal, 0).itemView.findViewById(R.id.expandableLayout);
        assertEquals(View.GONE, body.getVisibility());
        section(deal, 0).itemView.findViewById(R.id.textView).performClick();
        idle();
        assertEquals(View.VISIBLE, body.getVisibility());
        assertEquals("Three-course dinner for two people\n", screenText(body));
        section(deal, 0).itemView.findViewById(R.id.textView).performClick();
        idle();
        assertEquals(View.GONE, body.getVisibility());

        deal.findViewById(R.id.business_infos).performClick();
        AlertDialog popup = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Business Info", shadowOf(popup).getTitle().toString());
        TextView info = popup.findViewById(R.id.text);
        assertTrue(info.getText().toString().startsWith("Beit Sitti\nGouraud Street, Gemmayzeh, Beirut\nPhone: 01 444 555"));
        URLSpan[] links = ((Spanned) info.getText()).getSpans(0, info.length(), URLSpan.class);
        // The website in the business info becomes a clickable link.
        assertEquals("https://beitsitti.example", links[0].getURL());
    }

    @Test
    public void longDealsSoldOutDealsGoodsAndUrlKeysShowTheirOwnParts() {
        DealDetails hotel = openDeal("mountain-hotel-stay");
        // 120 reduced to 80 is 33%, because the third is rounded down.
        assertEquals("Mountain hotel stay in Faraya $120 $80 Discount 33%", prices(hotel));
        // A long deal has no countdown and uses remaining_time instead, and it has no Business
        // Info section.
        assertEquals(View.GONE, hotel.findViewById(R.id.time_left_layout).getVisibility());
        assertEquals(View.VISIBLE, hotel.findViewById(R.id.remaining_time).getVisibility());
        assertEquals("Highlights;The Fine Print;Deals Details;", sectionTitles(hotel));

        DealDetails soldOut = openDeal("104");
        assertEquals(View.VISIBLE, soldOut.findViewById(R.id.soldout_layout).getVisibility());
        assertEquals(View.GONE, soldOut.findViewById(R.id.time_left_layout).getVisibility());

        DealDetails goods = openDeal("103");
        assertEquals(View.VISIBLE, goods.findViewById(R.id.delivry_layout).getVisibility());
        assertEquals("Delivered within 3 working days", text(goods, R.id.delivry_value));
        // Goods show delivery, hide business info and start with Description instead of
        // Highlights.
        assertEquals(View.INVISIBLE, goods.findViewById(R.id.business_infos).getVisibility());
        assertEquals("Description;The Fine Print;Deals Details;", sectionTitles(goods));
    }

    @Test
    public void goodsFollowTheChosenAttributesOnlyWhenAllAreChosen() throws Exception {
        logInAs("rana@example.com", "rana123");
        DealDetails goods = openDeal("103");
        Spinner quantity = goods.findViewById(R.id.sp_addToCartQuantity);
        assertEquals("Cotton T-shirt $20 $12 Discount 40%", prices(goods));
        // Quantity stays disabled until every attribute is chosen, and buying first asks for the
        // options.
        assertFalse(quantity.isEnabled());
        goods.findViewById(R.id.buy_btn).performClick();
        assertEquals("Select from options below", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        choose(attribute(goods, "Color"), "Red");
        assertEquals("Cotton T-shirt $20 $12 Discount 40%", prices(goods));
        assertFalse(quantity.isEnabled());
        choose(attribute(goods, "Size"), "L");
        // The title and prices change only once both color and size are chosen.
        assertEquals("T-shirt Red L $20 $12 Discount 40%", prices(goods));
        assertTrue(quantity.isEnabled());
        assertEquals(3, quantity.getAdapter().getCount());
        choose(attribute(goods, "Color"), "Blue");
        // Blue L costs $14, and $20 reduced to $14 is 30%. The quantity list follows the option, 8
        // entries instead of 3.
        assertEquals("T-shirt Blue L $20 $14 Discount 30%", prices(goods));
        assertEquals(8, quantity.getAdapter().getCount());
        goods.findViewById(R.id.buy_btn).performClick();
        assertEquals("Select Quantity", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // Going back to a prompt resets title, prices and quantity to the deal's own.
        choose(attribute(goods, "Color"), "Select a Color");
        assertEquals("Cotton T-shirt $20 $12 Discount 40%", prices(goods));
        assertFalse(quantity.isEnabled());
    }

    @Test
    public void detailsThatDoNotParseAreReportedAndTheirButtonsDoNothing() throws Exception {
        logInAs("rana@example.com", "rana123");
        // A truncated reply that the parser cannot complete.
        answerAll(200, "<couponic><status>true");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DealDetails.class).putExtra("Deal_ID", "101");
        DealDetails deal = Robolectric.buildActivity(DealDetails.class, intent).setup().get();
        waitForReplies();
        assertEquals("Issue happened when retrieving this deal", ShadowToast.getTextOfLatestToast());
        for (int button : new int[]{R.id.buy_btn, R.id.buy_btn_addtocart, R.id.imageViewoncarte, R.id.btn_share}) {
            deal.findViewById(button).performClick();
        }
        // None of the four buttons opens a screen or a dialog when no details were parsed.
        assertNull(shadowOf(deal).getNextStartedActivity());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void aBusinessInfoWithoutALinkAndATimeLeftThatIsNoNumberStillSetUpTheDeal() throws Exception {
        // Strips the escaped link from the business info and puts "soon" before the time left, so
        // it no longer reads as a number.
        answerAll(200, details("101").replaceAll("&lt;br&gt;&lt;a .*&lt;/a&gt;", "").replace("<time_left>", "<time_left>soon"));
        DealDetails deal = openDeal("101");
        // Without the link, the sections are the three general ones.
        assertEquals("Highlights;The Fine Print;Deals Details;", sectionTitles(deal));
        deal.findViewById(R.id.business_infos).performClick();
        TextView info = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.text);
        assertTrue(info.getText().toString().startsWith("Beit Sitti\nGouraud Street, Gemmayzeh, Beirut\nPhone: 01 444 555"));
    }

    @Test
    public void goodsWhoseChosenOptionHasNoQuantityOfferOne() throws Exception {
        // Removes the available quantity of the option that Red L selects.
        answerAll(200, details("103").replace("<availableQuantity>2</availableQuantity>", ""));
        DealDetails goods = openDeal("103");
        choose(attribute(goods, "Color"), "Red");
        choose(attribute(goods, "Size"), "L");
        assertEquals(2, ((Spinner) goods.findViewById(R.id.sp_addToCartQuantity)).getAdapter().getCount());
    }
}
