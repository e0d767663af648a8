/*
 * Drives the deal screen's share buttons and its two map screens under Robolectric. The share test
 * opens deal 101 through DealDetailsTest.openDeal and reads the intent each button starts, first
 * with none of the three share apps present and then after install has registered each one in the
 * shadow package manager. The map tests build a GoogleMap over a dynamic proxy delegate whose
 * handler writes markers, camera moves, the info-window adapter and the location outcome into
 * instance fields, which the assertions then read. map() must be called before onMapReady, because
 * it also hands CameraUpdateFactory the proxy that builds camera updates.
 */
package evvaza.lebanon.com.makhsoomuser;

import android.Manifest;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;

import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.internal.maps.zzt;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;
import com.google.android.gms.maps.internal.zzh;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.MarkerOptions;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import telvivan.DealOnMapFrament;

import static evvaza.lebanon.com.makhsoomuser.DealDetailsTest.openDeal;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Sharing a deal, and the deal's map. The map renderer (Google Play services) can't
 * run here, so the fragment is handed a GoogleMap over a stand-in delegate that records the calls.
 */
public class ShareMapTest extends ServerTest {

    /**
     * The share assertions compare against these, so they must match what the API server returns
     * for deal 101.
     */
    private static final String TITLE = "Dinner for two at Beit Sitti";
    private static final String LINK = "https://shop.example/lb/deals/dinner-for-two";

    /** Installs an app that can be launched and takes shared text. */
    private static void install(String app) throws Exception {
        // One activity named package + ".Share" gets both filters, so the package resolves as
        // launchable and as a plain-text share target; addActivityIfNotPresent keeps a second
        // install of the same package from adding a duplicate activity.
        ShadowPackageManager apps = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        ComponentName share = new ComponentName(app, app + ".Share");
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        // CATEGORY_DEFAULT is needed because implicit intents resolved for startActivity always
        // carry that category.
        IntentFilter text = new IntentFilter(Intent.ACTION_SEND, "text/plain");
        text.addCategory(Intent.CATEGORY_DEFAULT);
        apps.addActivityIfNotPresent(share);
        apps.addIntentFilterForActivity(share, launcher);
        apps.addIntentFilterForActivity(share, text);
    }

    /**
     * The dialog must list exactly its heading and three options in that order and must close
     * itself after the click; getNextStartedActivity consumes the intent, so each call sees only
     * the one its own click started.
     */
    private static Intent share(DealDetails deal, int button) {
        deal.findViewById(R.id.btn_share).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Share this deal\nFacebook\nTwitter\nMail\n", screenText(dialog.getWindow().getDecorView()));
        dialog.findViewById(button).performClick();
        assertFalse(dialog.isShowing());
        return shadowOf(deal).getNextStartedActivity();
    }

    @Test
    public void eachShareAppGetsTheDealsTitleAndLinkOrOpensItsStorePage() throws Exception {
        DealDetails deal = openDeal("101");
        assertEquals("market://details?id=com.facebook.katana", share(deal, R.id.btn_facebook).getDataString());
        assertEquals("market://details?id=com.twitter.android", share(deal, R.id.btn_twitter).getDataString());
        assertEquals("market://details?id=com.google.android.gm", share(deal, R.id.btn_mail).getDataString());

        // The same deal screen is reused, so the buttons must check for the apps on each click
        // rather than once when the screen opens.
        install("com.facebook.katana");
        install("com.twitter.android");
        install("com.google.android.gm");
        Intent facebook = share(deal, R.id.btn_facebook);
        assertEquals("com.facebook.katana", facebook.getComponent().getPackageName());
        assertEquals(LINK, facebook.getStringExtra(Intent.EXTRA_TEXT));
        Intent twitter = share(deal, R.id.btn_twitter);
        assertEquals("com.twitter.android", twitter.getComponent().getPackageName());
        assertEquals("I think you should get this deal - " + TITLE + "\n" + LINK, twitter.getStringExtra(Intent.EXTRA_TEXT));
        Intent mail = share(deal, R.id.btn_mail);
        assertEquals("com.google.android.gm", mail.getComponent().getPackageName());
        assertEquals(TITLE, mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(TITLE + "\n" + LINK, mail.getStringExtra(Intent.EXTRA_TEXT));
    }

    /** Calls made on the stand-in map: markers added, info windows shown, camera moves. */
    private final List<MarkerOptions> markers = new ArrayList<>();
    /**
     * Each entry is one camera update as the factory proxy built it: the list of arguments it was
     * made from, unwrapped.
     */
    private final List<Object> cameraMoves = new ArrayList<>();
    /**
     * Counted by the marker proxy; the map test expects exactly one showInfoWindow call.
     */
    private int infoWindowsShown;
    /**
     * Only ever or-ed to true and never reset, so a later map() in the same test keeps an earlier
     * grant.
     */
    private boolean myLocationShown;
    /**
     * Captured from setInfoWindowAdapter so the test can call the adapter's methods with the
     * marker proxy.
     */
    private zzh infoWindowAdapter;
    /**
     * The same marker proxy is returned for every addMarker; it counts showInfoWindow calls and
     * answers every other call with null.
     */
    private final zzt marker = stub(zzt.class, (proxy, method, args) -> {
        infoWindowsShown += method.getName().equals("showInfoWindow") ? 1 : 0;
        return null;
    });

    @SuppressWarnings("unchecked")
    private static <T> T stub(Class<T> type, InvocationHandler calls) {
        return (T) Proxy.newProxyInstance(ShareMapTest.class.getClassLoader(), new Class<?>[]{type}, calls);
    }

    /** A map over a stand-in delegate; camera updates are the arguments they were made of. */
    private GoogleMap map() {
        // Every factory method returns its arguments as a List inside an ObjectWrapper, so an
        // update made from a LatLng and zoom 15 unwraps to the list printed as [lat/lng:
        // (33.895,35.516), 15.0].
        CameraUpdateFactory.zza(stub(ICameraUpdateFactoryDelegate.class, (proxy, method, args) -> ObjectWrapper.wrap(List.of(args))));
        return new GoogleMap(stub(IGoogleMapDelegate.class, (proxy, method, args) -> {
            switch (method.getName()) {
                case "addMarker":
                    markers.add((MarkerOptions) args[0]);
                    return marker;
                case "setInfoWindowAdapter":
                    infoWindowAdapter = (zzh) args[0];
                    return null;
                case "setMyLocationEnabled":   // the map service refuses it without a location permission
                    // Either permission is enough, since both checks are or-ed; throwing when
                    // neither is granted makes the permission test fail if the screen enables the
                    // location layer without checking first.
                    for (String permission : new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}) {
                        myLocationShown |= RuntimeEnvironment.getApplication().checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
                    }
                    if (!myLocationShown) {
                        throw new SecurityException("my location requires permission ACCESS_FINE_LOCATION or ACCESS_COARSE_LOCATION");
                    }
                    return null;
                case "moveCamera":
                case "animateCamera":
                    // The update arrives as an IObjectWrapper; unwrapping gives back the argument
                    // list the factory proxy wrapped.
                    cameraMoves.add(ObjectWrapper.unwrap((IObjectWrapper) args[0]));
                    return null;
                default:   // e.g. getUiSettings: settings that change nothing here
                    // Interface results get a proxy that answers everything with null, so chained
                    // calls such as settings setters do not throw; a primitive return type would
                    // throw NullPointerException on this null.
                    return method.getReturnType().isInterface() ? stub(method.getReturnType(), (p, m, a) -> null) : null;
            }
        }));
    }

    /**
     * cameraMoves keeps growing across both maps in this test, so the fragment's update is entry 0
     * and DealOnMapActivity's is entry 1.
     */
    @Test
    public void theMapIconOpensAMapWithOneMarkerAtTheDeal() throws Exception {
        DealDetails deal = openDeal("101");
        deal.findViewById(R.id.imageViewoncarte).performClick();
        MapDeal screen = next(deal, MapDeal.class);
        DealOnMapFrament fragment = (DealOnMapFrament) screen.getSupportFragmentManager().findFragmentById(R.id.frame_container);
        assertNotNull(fragment.getView());

        fragment.onMapReady(map());
        assertEquals(1, markers.size());
        assertEquals(33.895, markers.get(0).getPosition().latitude, 1e-9);
        assertEquals(35.516, markers.get(0).getPosition().longitude, 1e-9);
        assertEquals("Beit Sitti", markers.get(0).getTitle());
        assertEquals(1, infoWindowsShown);
        assertNull(ObjectWrapper.unwrap(infoWindowAdapter.zzh(marker)));   // the info window's frame: the map's own
        assertEquals("Beit Sitti\nGouraud Street, Gemmayzeh, Beirut\n", screenText(ObjectWrapper.unwrap(infoWindowAdapter.zzi(marker))));
        assertEquals("[lat/lng: (33.895,35.516), 15.0]", cameraMoves.get(0).toString());

        DealOnMapActivity other = Robolectric.buildActivity(DealOnMapActivity.class).setup().get();
        other.onMapReady(map());
        // Unlike the fragment's update, this one was made from a single CameraPosition, so the
        // position is the list's only element.
        CameraPosition view = (CameraPosition) ((List<?>) cameraMoves.get(1)).get(0);
        assertEquals(8, view.zoom, 0);
        assertEquals(17.385044, view.target.latitude, 0.0011);   // shifted at random by 0.001 at most
    }

    /**
     * Deny comes before grant on purpose: myLocationShown is never reset, so the reverse order
     * would leave the first assertion unable to fail.
     */
    @Test
    public void theMapScreenShowsTheUsersPlaceOnlyWithTheLocationPermission() {
        DealOnMapActivity screen = Robolectric.buildActivity(DealOnMapActivity.class).setup().get();
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        screen.onMapReady(map());
        assertFalse(myLocationShown);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        screen.onMapReady(map());
        assertTrue(myLocationShown);
    }
}
