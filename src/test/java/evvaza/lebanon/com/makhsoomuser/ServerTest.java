package evvaza.lebanon.com.makhsoomuser;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import CyraDor.XmlPullParserHandlerSignIn;
import models.User;
import stubserver.ApiServer;
import utils.Common;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the tests: a fresh API stand-in (stubs/server) for each test, the app pointed at it
 * through Common.host, a new HTTP client with no session, no user or home screen of an earlier
 * test, and a connected Wi-Fi network.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ServerTest.KeepReplies.class)
public abstract class ServerTest {

    /**
     * The HTTP library (1.4.4) reaches a reply handler through a weak reference only: a garbage
     * collection between the reply and the main looper's turn would drop the reply. The tests keep
     * each handler the app makes until it has finished.
     */
    @Implements(AsyncHttpResponseHandler.class)
    public static class KeepReplies {
        static final List<AsyncHttpResponseHandler> pending = new ArrayList<>();

        @RealObject
        AsyncHttpResponseHandler handler;

        @Implementation
        protected void __constructor__() {
            pending.add(handler);
            Shadow.invokeConstructor(AsyncHttpResponseHandler.class, handler);
        }

        @Implementation
        protected void onFinish() {
            pending.remove(handler);
        }
    }

    protected ApiServer server;
    private HttpServer faultyHost;

    @Before
    public void startServer() throws Exception {
        server = ApiServer.start(0);
        Common.host = "http://127.0.0.1:" + server.port() + "/lb";
        SplashScreenActivity.client = new AsyncHttpClient(false, 80, 443);
        KeepReplies.pending.clear();
        LoginSignUpActivity.user = null;
        HomeActivity.homeActivity = null;
        setNetwork(true);
    }

    @After
    public void stopServer() {
        waitForReplies();
        server.stop();
        if (faultyHost != null) {
            faultyHost.stop(0);
        }
    }

    /** Logs in as Login does (the session goes to the app's client) and returns the user. */
    protected static User logInAs(String email, String password) throws Exception {
        List<NameValuePair> form = new ArrayList<>();
        form.add(new BasicNameValuePair("password", password));
        form.add(new BasicNameValuePair("email", email));
        final String[] reply = new String[1];
        SplashScreenActivity.client.post(null, Common.host + "/api/loginuser", new UrlEncodedFormEntity(form),
                "application/x-www-form-urlencoded", new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String response) {
                        reply[0] = response;
                    }
                });
        waitFor(() -> reply[0] != null);
        LoginSignUpActivity.user = new XmlPullParserHandlerSignIn().parse(reply[0]).get(0);
        return LoginSignUpActivity.user;
    }

    /** Points the app at a faulty API host: every request gets status and body (stopped after the test). */
    protected void answerAll(int status, String body) throws IOException {
        HttpServer host = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        host.createContext("/", ex -> {
            byte[] reply = body.getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(status, reply.length == 0 ? -1 : reply.length);
            ex.getResponseBody().write(reply);
            ex.close();
        });
        host.start();
        faultyHost = host;
        Common.host = "http://127.0.0.1:" + host.getAddress().getPort() + "/lb";
    }

    /** Wi-Fi connected or not; the mobile network never is. */
    protected static void setNetwork(boolean wifi) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        for (int type : new int[]{ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE}) {
            boolean connected = wifi && type == ConnectivityManager.TYPE_WIFI;
            NetworkInfo info = ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED
                    : NetworkInfo.DetailedState.DISCONNECTED, type, 0, true, connected);
            ReflectionHelpers.setField(info, "mTypeName", type == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE");
            shadowOf(cm).setNetworkInfo(type, info);
        }
    }

    /** Runs the main looper, where the HTTP replies are handled, until done holds (30 s at most). */
    protected static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 30000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(1);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits until every request sent so far, and each one its reply sent, has been answered. */
    protected static void waitForReplies() {
        waitFor(() -> KeepReplies.pending.isEmpty());
    }

    /** Waits for the screen that from starts and returns its intent. */
    protected static Intent next(Activity from) {
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        return shadowOf(from).getNextStartedActivity();
    }

    /** Waits for the screen that from starts, checks its class and sets it up. */
    protected static <T extends Activity> T next(Activity from, Class<T> screen) {
        Intent intent = next(from);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    protected static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The texts that a person sees on the screen, one per line. */
    protected static String screenText(View view) {
        StringBuilder text = new StringBuilder();
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            text.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                text.append(screenText(((ViewGroup) view).getChildAt(i)));
            }
        }
        return text.toString();
    }
}
