/*
 * Feeds MyFirebaseInstanceIDService new push tokens and checks what reaches the EvvazaUser
 * preferences and the local "registrationComplete" broadcast. The first test registers a receiver
 * before the service starts and sends a real token, which must be both announced and kept under
 * storedToken. It then sends a blank token that the server refuses. The second test makes the
 * server's replies fail with 500 and expects no token kept. After either refusal storedToken must
 * read "", not null, so the key is written empty rather than removed.
 */
package evvaza.lebanon.com.makhsoomuser.firebasepackage;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import evvaza.lebanon.com.makhsoomuser.ServerTest;

import static org.junit.Assert.assertEquals;

/**
 * A new push token goes to the server, is kept under storedToken and announced. FCM's servers
 * can't run here: the test hands the service the token they would.
 */
public class PushTokenTest extends ServerTest {

    /**
     * This is the preferences file the assertions read storedToken from.
     */
    private static SharedPreferences user() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("EvvazaUser", Context.MODE_PRIVATE);
    }

    @Test
    public void aNewTokenIsRegisteredKeptAndAnnouncedAndARefusalStoresNothing() {
        Application app = RuntimeEnvironment.getApplication();

        // A one-element array lets the receiver hand the announced token back to the test.
        final String[] announced = new String[1];
        // The receiver is registered before the service runs, so an announcement made during
        // onNewToken is not missed.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                announced[0] = intent.getStringExtra("token");
            }
        }, new IntentFilter("registrationComplete"));
        // setupService creates the service and runs its onCreate before onNewToken is called.
        MyFirebaseInstanceIDService service = Robolectric.setupService(MyFirebaseInstanceIDService.class);
        service.onNewToken("fcm-token-1");
        waitFor(() -> announced[0] != null);
        assertEquals("fcm-token-1", announced[0]);
        assertEquals("fcm-token-1", user().getString("storedToken", null));

        // A blank token, as the server reads the path: it refuses it.
        service.onNewToken("%20");
        // The wait is on outstanding replies rather than on a broadcast, since announced[0] is
        // already set from the first token.
        waitForReplies();
        // Expecting "" against a null default means the refusal must leave storedToken written as
        // an empty string, replacing "fcm-token-1".
        assertEquals("", user().getString("storedToken", null));
    }

    @Test
    public void aFailedRegistrationKeepsNoToken() throws Exception {
        answerAll(500, "");
        Robolectric.setupService(MyFirebaseInstanceIDService.class).onNewToken("fcm-token-1");
        waitForReplies();
        // A failed registration must still leave storedToken present with an empty value, not
        // absent.
        assertEquals("", user().getString("storedToken", null));
    }
}
