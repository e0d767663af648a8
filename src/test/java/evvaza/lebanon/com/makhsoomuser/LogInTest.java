/*
 * Covers LOG IN / SIGN UP and the screens around it: field checks, Remember me, a pending deal
 * after login, forgot password, the guest path and log out. Tests open the screen with a Deal_ID
 * extra, fill and submit the form, and read the intent it starts to see where login led. What
 * Remember me stored is read back from the "EvvazaUser" preferences, and log out is checked both
 * there and by asking the server for the cart through the shared HTTP client.
 */
package evvaza.lebanon.com.makhsoomuser;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import CyraDor.XmlPullParserHandlerGetCart;
import telvivan.Featured;
import utils.Common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Log in (its checks, Remember me, a pending deal), forgot password, guest, log out. */
public class LogInTest extends ServerTest {

    /** The LOG IN / SIGN UP screen as the launcher opens it. */
    static LoginSignUpActivity logInScreen(String dealId) {
        // The Deal_ID extra hands a pending deal to the screen; an empty string means none.
        LoginSignUpActivity screen = Robolectric.buildActivity(LoginSignUpActivity.class,
                new Intent().putExtra("Deal_ID", dealId)).setup().get();
        // Callers type into the form right after this, so the login button must exist first.
        waitFor(() -> screen.findViewById(R.id.btn_login) != null);
        return screen;
    }

    /** Logs in on the screen through the form; returns the screen it opens. */
    static Intent logIn(Activity screen, String email, String password, boolean rememberMe) {
        ((EditText) screen.findViewById(R.id.editText_login)).setText(email);
        ((EditText) screen.findViewById(R.id.editText_password)).setText(password);
        ((CheckBox) screen.findViewById(R.id.checkBoxRememberMe)).setChecked(rememberMe);
        // The returned intent is the screen the login leads to, read through next after the click.
        screen.findViewById(R.id.btn_login).performClick();
        return next(screen);
    }


    /**
     * The name and MODE_PRIVATE must match the app's own, or reads see an empty file and each
     * getBoolean returns its default.
     */
    static SharedPreferences userPreferences() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("EvvazaUser", Context.MODE_PRIVATE);
    }

    /**
     * Idling the main looper after the click runs the dialog's handling before the caller asserts.
     */
    private static void click(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void emptyFieldsShowTheirErrorsAndTheLinkOpensForgotPassword() {
        LoginSignUpActivity screen = logInScreen("");
        EditText email = screen.findViewById(R.id.editText_login);
        EditText password = screen.findViewById(R.id.editText_password);
        // A valid password with an empty email isolates the email error; the later single-space
        // password shows whitespace counts as empty.
        password.setText("rana123");
        screen.findViewById(R.id.btn_login).performClick();
        assertEquals(screen.getString(R.string.empty_login_error), String.valueOf(email.getError()));
        email.setText("rana@example.com");
        password.setText(" ");
        screen.findViewById(R.id.btn_login).performClick();
        assertEquals(screen.getString(R.string.empty_password_error), String.valueOf(password.getError()));
        // Neither invalid form started a screen.
        assertNull(shadowOf(screen).getNextStartedActivity());

        screen.findViewById(R.id.txt_forgot_password).performClick();
        assertEquals(ForgotPassword.class.getName(), next(screen).getComponent().getClassName());
    }

    @Test
    public void aPendingDealOpensAfterLogInAndRememberMeLogsInOnTheNextStart() {
        // The pending deal "102" opens after login instead of Home.
        Intent deal = logIn(logInScreen("102"), "rana@example.com", "rana123", true);
        assertEquals(DealDetails.class.getName(), deal.getComponent().getClassName());
        assertEquals("102", deal.getStringExtra("Deal_ID"));

        // A fresh splash and the LOG IN / SIGN UP screen it leads to now go straight to Home, and
        // the shared user's status "true" shows the stored login was used.
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        LoginSignUpActivity screen = Robolectric.buildActivity(LoginSignUpActivity.class, next(splash)).setup().get();
        assertEquals(HomeActivity.class.getName(), next(screen).getComponent().getClassName());
        assertEquals("true", LoginSignUpActivity.user.getStatus());
    }

    @Test
    public void forgotPasswordChecksTheEmailThenShowsTheServersAnswer() {
        ForgotPassword screen = Robolectric.buildActivity(ForgotPassword.class).setup().get();
        EditText email = screen.findViewById(R.id.editText_forgot_password);
        Button send = screen.findViewById(R.id.btn_forgot_password);
        // Three inputs in turn: empty gives the empty-login error, "rana@example" fails the format
        // check, and only then does the server answer.
        send.performClick();
        assertEquals(screen.getString(R.string.empty_login_error), String.valueOf(email.getError()));
        email.setText("rana@example");
        send.performClick();
        assertEquals(screen.getString(R.string.ivalid_email_format), String.valueOf(email.getError()));

        // An unknown address gets the server's message as a toast and leaves the screen open; a
        // known one finishes it with a toast naming the address.
        email.setText("nobody@example.com");
        send.performClick();
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("No account uses this email", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());

        email.setText("rana@example.com");
        send.performClick();
        waitFor(screen::isFinishing);
        assertEquals("A reset message has been sent to rana@example.com", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aGuestWhoBuysIsAskedToSignIn() {
        LoginSignUpActivity screen = logInScreen("");
        // Skipping login opens Home as a guest.
        screen.findViewById(R.id.skip_and_proceed).performClick();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, next(screen)).setup().get();
        Fragment featured = home.getSupportFragmentManager().getFragments().get(0);
        assertTrue(featured instanceof Featured);
        ListView deals = featured.getView().findViewById(R.id.listView_deals);
        waitFor(() -> deals.getAdapter() != null && deals.getAdapter().getCount() > 0);
        // The row view is passed as null; only position and id are supplied.
        deals.performItemClick(null, 0, deals.getAdapter().getItemId(0));

        DealDetails details = Robolectric.buildActivity(DealDetails.class, next(home)).setup().get();
        // company_name filling in marks the deal as loaded before Buy is pressed.
        waitFor(() -> ((TextView) details.findViewById(R.id.company_name)).getText().length() > 0);
        details.findViewById(R.id.buy_btn).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Authentication required", shadowOf(dialog).getTitle().toString());
        click(dialog, AlertDialog.BUTTON_POSITIVE);
        assertEquals(LoginSignUpActivity.class.getName(), next(details).getComponent().getClassName());
        // The check is on Home, the screen below the deal, which must be finishing after the
        // prompt is confirmed.
        assertTrue(home.isFinishing());
    }

    @Test
    public void logOutEndsTheSessionAndForgetsTheLogIn() {
        Intent homeIntent = logIn(logInScreen(""), "rana@example.com", "rana123", true);
        // Remember me set "islogin" to true; after logout it must be false and the "password" key
        // gone.
        assertTrue(userPreferences().getBoolean("islogin", false));
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, homeIntent).setup().get();
        home.findViewById(R.id.btn_logout).performClick();
        Intent start = next(home);
        assertEquals(LoginSignUpActivity.class.getName(), start.getComponent().getClassName());
        assertFalse(userPreferences().getBoolean("islogin", false));
        assertFalse(userPreferences().contains("password"));

        // A one-element array lets the anonymous handler pass its result back, since inner classes
        // can only capture effectively final locals.
        final String[] cart = new String[1];
        // The request goes through the app's shared client so it carries whatever session state
        // that client keeps; a "false" status shows the server session ended too.
        SplashScreenActivity.client.get(Common.host + "/api/getcart", new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String response) {
                // Only the first parsed entry's status is read; an empty list would throw inside
                // the callback and leave cart[0] null, so the wait would not end on it.
                cart[0] = new XmlPullParserHandlerGetCart().parse(response).get(0).getStatus();
            }
        });
        waitFor(() -> cart[0] != null);
        assertEquals("false", cart[0]);

        // After logout the same screen logs in another user without Remember me, who lands on
        // Home.
        LoginSignUpActivity again = Robolectric.buildActivity(LoginSignUpActivity.class, start).setup().get();
        waitFor(() -> again.findViewById(R.id.btn_login) != null);
        assertEquals(HomeActivity.class.getName(), logIn(again, "sami@example.com", "sami123", false).getComponent().getClassName());
    }
}
