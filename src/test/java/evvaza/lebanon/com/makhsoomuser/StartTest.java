/*
 * Runs the app from SplashScreenActivity to the LOG IN / SIGN UP screen against the HTTP server,
 * then exercises log-in on it. start() builds the splash, waits until it launches
 * LoginSignUpActivity, and builds that screen from the splash's intent. The first test prints and
 * draws the screen, logs in a seeded user and then asks for the cart through the app's shared HTTP
 * client. The second sends a wrong password and expects the server's message as a toast. NATIVE
 * graphics mode is set so that drawing the window yields real pixels for the PNG.
 */
package evvaza.lebanon.com.makhsoomuser;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.util.List;

import CyraDor.XmlPullParserHandlerGetCart;
import models.GetCartModel;
import utils.Common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (README): the launcher against the API stand-in, up to the LOG IN / SIGN UP
 * screen, whose texts it prints and whose picture it writes to target/start.png; then a log-in.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest extends ServerTest {

    private LoginSignUpActivity start() throws Exception {
        Activity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        // The splash may start the next screen after setup has returned, hence the wait; peeking
        // leaves the intent on the list so the next line can take it.
        waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(LoginSignUpActivity.class.getName(), next.getComponent().getClassName());
        // Building the screen from the splash's own intent passes on whatever extras that intent
        // carried.
        LoginSignUpActivity screen = Robolectric.buildActivity(LoginSignUpActivity.class, next).setup().get();
        // The log-in button may exist only once the tabs' fragments have created their views, so
        // the screen is returned only after it appears.
        waitFor(() -> screen.findViewById(R.id.btn_login) != null);
        return screen;
    }

    private static void logIn(Activity screen, String email, String password) {
        ((EditText) screen.findViewById(R.id.editText_login)).setText(email);
        ((EditText) screen.findViewById(R.id.editText_password)).setText(password);
        ((Button) screen.findViewById(R.id.btn_login)).performClick();
    }

    @Test
    public void showsLogInSignUpThenLogsInTheSeededUser() throws Exception {
        LoginSignUpActivity screen = start();
        // The decor view spans the whole window, so both the text and the picture cover everything
        // on screen.
        View root = screen.getWindow().getDecorView();
        String text = screenText(root);
        System.out.println("On screen:\n" + text);
        assertTrue(text.contains("LOG IN") && text.contains("SIGN UP"));
        // The bitmap takes the root's laid-out size; a width or height of 0 would make
        // createBitmap throw.
        Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        // The path is relative to the working directory, and FileOutputStream throws if the target
        // folder does not exist.
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        // These credentials have to match a user in the server's seed data, because the server
        // checks both on loginuser.
        logIn(screen, "rana@example.com", "rana123");
        waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        assertEquals(HomeActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        // A one-element array lets the anonymous handler hand back its result, since captured
        // locals must be effectively final.
        final List<GetCartModel>[] cart = new List[1];
        // The server answers getcart with status false when no session cookie comes with the
        // request, so the check below passes only if the shared client sends the cookie that the
        // log-in set.
        SplashScreenActivity.client.get(Common.host + "/api/getcart", new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String response) {
                cart[0] = new XmlPullParserHandlerGetCart().parse(response);
            }
        });
        waitFor(() -> cart[0] != null);
        // Only the first parsed entry's status is checked.
        assertEquals("true", cart[0].get(0).getStatus());
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() throws Exception {
        LoginSignUpActivity screen = start();
        // The server's loginuser refuses a password that does not match, with status false and the
        // error message checked below.
        logIn(screen, "rana@example.com", "wrong");
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Wrong email or password", ShadowToast.getTextOfLatestToast());
        // An empty started-activity list means the screen stayed where it was after the refusal.
        assertTrue(shadowOf(screen).peekNextStartedActivity() == null);
    }
}
