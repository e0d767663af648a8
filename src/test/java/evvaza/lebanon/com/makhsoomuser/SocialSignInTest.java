/*
 * Checks that the Google and Facebook buttons on the Login and SignUp tabs each start the
 * provider's sign-in activity, and that a successful result handed back brings the user to
 * HomeActivity. Each pass goes click, then a provider check on the returned intent, then signedIn.
 * click builds a fresh screen into the shared screen field and returns the request intent, and
 * signedIn delivers the result to that same screen, so signedIn must follow a click. The code or
 * token put in each result is an email address, which the server's social sign-in takes directly
 * as the account's email. The same string must then be stored as the token.
 */
package evvaza.lebanon.com.makhsoomuser;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.fragment.app.Fragment;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.FacebookSdk;
import com.facebook.internal.Utility;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.internal.SignInConfiguration;

import org.junit.Test;

import java.util.Arrays;
import java.util.HashMap;

import telvivan.Login;
import telvivan.SignUp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Google and Facebook sign-in on both tabs. The services can't run here: each button's sign-in
 * intent is checked, then the screen gets back the result in the form the SDK reads from it.
 */
public class SocialSignInTest extends ServerTest {

    /**
     * Replaced by each click; signedIn delivers the result to, and reads the next activity from,
     * whichever screen the latest click built.
     */
    private LoginSignUpActivity screen;

    /** Clicks the button on the tab (LOG IN or SIGN UP) and returns the sign-in it starts. */
    private Intent click(Class<? extends Fragment> tab, int button) {
        // Wiping the stored preferences first means the second tab's pass must write LoginType and
        // token again, since values left by the first pass would otherwise satisfy signedIn on
        // their own.
        LogInTest.userPreferences().edit().clear().commit();
        screen = LogInTest.logInScreen("");
        // Every fragment of the given class gets the click; if none matches, nothing is started
        // and reading the request intent below fails.
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            if (tab.isInstance(f)) {
                f.getView().findViewById(button).performClick();
            }
        }
        shadowOf(screen).getNextStartedActivity();
        // The request intent is returned so that receiveResult can later match the result to the
        // request code it was started with.
        return shadowOf(screen).getNextStartedActivityForResult().intent;
    }

    /** Hands the result to the screen; the server names the account after the code or token. */
    private void signedIn(Intent signIn, Intent result, String type, String code) {
        // Robolectric's receiveResult looks up the request code used for signIn and calls the
        // screen's onActivityResult with RESULT_OK and this data.
        shadowOf(screen).receiveResult(signIn, Activity.RESULT_OK, result);
        assertEquals(HomeActivity.class.getName(), next(screen).getComponent().getClassName());
        assertEquals("Sami", LoginSignUpActivity.user.getFirstName());
        // The empty-string defaults mean a key that was never written fails these checks, since
        // none of the expected values is empty.
        assertEquals(type, LogInTest.userPreferences().getString("LoginType", ""));
        assertEquals(code, LogInTest.userPreferences().getString("token", ""));
    }

    private Intent google(Class<? extends Fragment> tab) throws Exception {
        Intent signIn = click(tab, R.id.linearGoogle);
        // Only the class-name suffix is checked, so SignInHubActivity in any package passes.
        assertTrue(signIn.getComponent().getClassName().endsWith("SignInHubActivity"));
        // The configuration is nested: the "config" bundle extra holds a parcelable that is also
        // stored under "config".
        SignInConfiguration config = signIn.getBundleExtra("config").getParcelable("config");
        // Fails unless the app's sign-in options ask Google for a server auth code, the value
        // later sent to the server.
        assertTrue(config.zzm().isServerAuthCodeRequested());
        return signIn;
    }

    private Intent facebook(Class<? extends Fragment> tab) {
        Intent signIn = click(tab, R.id.linearFacebook);
        assertEquals("com.facebook.FacebookActivity", signIn.getComponent().getClassName());
        return signIn;
    }

    @Test
    public void googleSendsTheServerAuthCodeOnBothTabs() throws Exception {
        for (Class<? extends Fragment> tab : Arrays.asList(Login.class, SignUp.class)) {
            Intent signIn = google(tab);
            // Epoch seconds, one hour ahead: a clock at 1,700,000,000,000 ms gives 1,700,000,000 +
            // 3600 = 1,700,003,600.
            long expires = System.currentTimeMillis() / 1000 + 3600;
            // The server auth code is set to an email address, so the server, which takes a code
            // holding "@" as the email itself, signs in that exact address.
            GoogleSignInAccount account = GoogleSignInAccount.zaa("{\"email\":\"sami@example.com\",\"expirationTime\":\""
                    + expires + "\",\"grantedScopes\":[\"email\"],\"obfuscatedIdentifier\":\"g-1\","
                    + "\"serverAuthCode\":\"sami@example.com\"}");
            signedIn(signIn, new Intent().putExtra("googleSignInAccount", account), "google", "sami@example.com");
        }
    }

    @Test
    public void facebookSendsTheAccessTokenOnBothTabs() {
        for (Class<? extends Fragment> tab : Arrays.asList(Login.class, SignUp.class)) {
            Intent signIn = facebook(tab);
            // The request the app sent is read back so that the result built below can carry it.
            Parcelable request = signIn.getBundleExtra("com.facebook.LoginFragment:Request").getParcelable("request");
            // The token string is an email address for the same reason as the Google auth code;
            // "1001" is the user id, and the two permissions are the granted ones.
            AccessToken token = new AccessToken("sami@example.com", FacebookSdk.getApplicationId(), "1001",
                    Arrays.asList("public_profile", "email"), null, null, AccessTokenSource.FACEBOOK_APPLICATION_WEB,
                    null, null, null);
            // Writing the class name and then the fields by hand lays the parcel out as
            // writeParcelable would, so readParcelable can find the result class by name and build
            // it from the values after it.
            Parcel parcel = Parcel.obtain();
            parcel.writeString("com.facebook.login.LoginClient$Result");
            parcel.writeString("SUCCESS");
            parcel.writeParcelable(token, 0);
            parcel.writeString(null);
            parcel.writeString(null);
            parcel.writeParcelable(request, 0);
            Utility.writeStringMapToParcel(parcel, new HashMap<>());
            Utility.writeStringMapToParcel(parcel, new HashMap<>());
            // Rewinding is needed: after the writes the position sits at the end, and
            // readParcelable would find nothing to read.
            parcel.setDataPosition(0);
            // The test's class loader is the one used to load the class named in the parcel.
            Parcelable result = parcel.readParcelable(getClass().getClassLoader());
            signedIn(signIn, new Intent().putExtra("com.facebook.LoginFragment:Result", result), "facebook", "sami@example.com");
        }
    }
}
