/*
 * Exercises the launcher, SplashScreenActivity, for each way it can be entered: no network, a
 * failed categories request, web links, push extras and the plain launcher intent, then checks the
 * update prompt of LOG IN / SIGN UP. launch resolves an intent through the manifest, asserts it
 * lands on the splash screen, builds it and returns the intent of the screen it opens.
 * buyAsksToSignIn takes such an intent to check that a guest who buys is sent to sign in. The
 * version test restarts the shared server with a rewritten seed and points Common.host at its new
 * port, so later calls in that test reach the new server.
 */
package evvaza.lebanon.com.makhsoomuser;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import stubserver.ApiServer;
import utils.Common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The launcher's other ways in (no network, links, pushes) and the version check of LOG IN / SIGN UP. */
public class LaunchTest extends ServerTest {

    /**
     * Starts the screen that the manifest's filters resolve the intent to, the launcher, and
     * returns the screen it opens once the categories came.
     */
    private static Intent launch(Intent intent) {
        // Resolving through the package manager checks the manifest's intent filters, not only
        // that the class exists; a link whose host no filter accepts resolves to null.
        ResolveInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        assertEquals(SplashScreenActivity.class.getName(), target.activityInfo.name);
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class, intent).setup().get();
        // peek leaves the intent in place so the following get returns it; waiting covers the time
        // until the categories reply arrives.
        waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void withoutNetworkTheLauncherSaysSo() {
        // With the network off the dialog is already shown after setup, so nothing is awaited
        // before reading it.
        setNetwork(false);
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("No internet access found", shadowOf(dialog).getTitle().toString());
        // Confirming closes the launcher: it finishes and starts no screen.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(splash.isFinishing());
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void aFailedCategoriesRequestSaysSo() throws Exception {
        // A 500 with an empty body for every request makes the categories call fail; the same "No
        // internet access found" text comes as a toast here.
        answerAll(500, "");
        Robolectric.buildActivity(SplashScreenActivity.class).setup();
        waitForReplies();
        assertEquals("No internet access found", ShadowToast.getTextOfLatestToast());
    }

    /** A push opens the launcher with its extras, as the system does for a notification. */
    private static Intent push(String dealId) {
        // The launcher's own MAIN intent is reused so the extras arrive on the entry point a
        // notification would open.
        Context app = RuntimeEnvironment.getApplication();
        return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())
                .putExtra("dealId", dealId).putExtra("isProduct", "true");
    }

    @Test
    public void theSitesLinksAndPushesOpenTheirScreens() {
        // A deals link carries its id in the path: /lb/deals/101 becomes Deal_ID "101".
        Intent deal = launch(new Intent(Intent.ACTION_VIEW, Uri.parse("https://shop.example/lb/deals/101")));
        assertEquals(DealDetails.class.getName(), deal.getComponent().getClassName());
        assertEquals("101", deal.getStringExtra("Deal_ID"));

        Intent push = launch(push("103"));
        assertEquals(DealDetails.class.getName(), push.getComponent().getClassName());
        assertEquals("103", push.getStringExtra("Deal_ID"));
        // The push's isProduct string "true" reaches DealDetails as a boolean extra.
        assertTrue(push.getBooleanExtra("isProduct", false));

        // A page with a dealId query, not a deals path, opens MyWebviewActivity, which loads the
        // same URL unchanged.
        Uri page = Uri.parse("https://shop.example/lb/offers?dealId=102");
        Intent web = launch(new Intent(Intent.ACTION_VIEW, page));
        MyWebviewActivity webView = Robolectric.buildActivity(MyWebviewActivity.class, web).setup().get();
        assertEquals(page.toString(), shadowOf((WebView) webView.findViewById(R.id.wv_3dverify)).getLastLoadedUrl());

        // A site page with no known path falls back to LOG IN / SIGN UP, while a host outside the
        // filters does not reach the app at all.
        Intent other = launch(new Intent(Intent.ACTION_VIEW, Uri.parse("https://shop.example/lb/about")));
        assertEquals(LoginSignUpActivity.class.getName(), other.getComponent().getClassName());
        assertNull(RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(
                new Intent(Intent.ACTION_VIEW, Uri.parse("https://elsewhere.example/lb/deals/101")), 0));
    }

    @Test
    public void aVisitorFromALinkOrAPushIsAGuestAskedToSignInBeforeBuying() {
        // First case: a push opened while nobody is signed in.
        buyAsksToSignIn(launch(push("101")));
        // LOG IN / SIGN UP opened from the launcher, nobody signed in, then a link comes
        Intent start = launch(RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName()));
        assertEquals(LoginSignUpActivity.class.getName(), start.getComponent().getClassName());
        Robolectric.buildActivity(LoginSignUpActivity.class, start).setup();
        buyAsksToSignIn(launch(new Intent(Intent.ACTION_VIEW, Uri.parse("https://shop.example/lb/deals/101"))));
    }

    private static void buyAsksToSignIn(Intent dealIntent) {
        // The deal screen is built from the launcher's intent and passed through
        // DealDetailsTest.loaded before Buy is pressed.
        DealDetails deal = DealDetailsTest.loaded(Robolectric.buildActivity(DealDetails.class, dealIntent).setup().get());
        deal.findViewById(R.id.buy_btn).performClick();
        AlertDialog signIn = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Authentication required", shadowOf(signIn).getTitle().toString());
        signIn.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Confirming the prompt must both open LOG IN / SIGN UP and finish the deal screen.
        assertEquals(LoginSignUpActivity.class.getName(), shadowOf(deal).getNextStartedActivity().getComponent().getClassName());
        assertTrue(deal.isFinishing());
    }

    /** The texts of the dialogs shown within 3 s of opening LOG IN / SIGN UP. */
    private static String dialogsAfterStart() {
        // An empty Deal_ID extra opens the screen with no pending deal.
        Robolectric.buildActivity(LoginSignUpActivity.class, new Intent().putExtra("Deal_ID", "")).setup();
        // The deadline lets waitFor stop after 3 s when no update dialog shows, which the first
        // check of the version test needs; it returns earlier once one does.
        long end = System.currentTimeMillis() + 3000;
        waitFor(() -> dialogTexts().contains("New Version Available") || System.currentTimeMillis() > end);
        return dialogTexts();
    }

    /**
     * Concatenates the text of every dialog shown so far, so earlier dialogs stay in the result.
     */
    private static String dialogTexts() {
        StringBuilder text = new StringBuilder();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            text.append(screenText(dialog.getWindow().getDecorView()));
        }
        return text.toString();
    }

    @Test
    public void aNewerServerVersionAsksForTheUpdate() throws Exception {
        assertFalse(dialogsAfterStart().contains("New Version Available"));

        // Common.host must be repointed at the new port, since port 0 lets the server take any
        // free port and the old address is gone.
        server.stop();
        File seed = File.createTempFile("seed", ".xml");
        // deleteOnExit removes the temporary seed when the JVM exits.
        seed.deleteOnExit();
        String xml = new String(Files.readAllBytes(Paths.get("stubs/server/seed.xml")), StandardCharsets.UTF_8);
        // Only that exact opening tag is replaced; if the seed's tag differed the copy would keep
        // version 1.0 and the update check would fail.
        Files.write(seed.toPath(), xml.replace("<seed version=\"1.0\">", "<seed version=\"1.1\">").getBytes(StandardCharsets.UTF_8));
        server = ApiServer.start(0, seed);
        Common.host = "http://127.0.0.1:" + server.port() + "/lb";
        assertTrue(dialogsAfterStart().contains("New Version Available"));
    }
}
