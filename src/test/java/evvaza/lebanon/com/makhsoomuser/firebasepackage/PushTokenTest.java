package evvaza.lebanon.com.makhsoomuser.firebasepackage;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import evvaza.lebanon.com.makhsoomuser.R;
import evvaza.lebanon.com.makhsoomuser.ServerTest;

import static org.junit.Assert.assertEquals;

/**
 * A new push token goes to the server, is kept under storedToken and announced. FCM's servers
 * can't run here: the token they would hand out is placed in the instance-id store, where
 * FirebaseInstanceId.getToken() reads it.
 */
public class PushTokenTest extends ServerTest {

    private static void placeToken(String token) {
        String sender = RuntimeEnvironment.getApplication().getString(R.string.gcm_defaultSenderId);
        Object store = ReflectionHelpers.getStaticField(FirebaseInstanceId.class, "store");
        SharedPreferences saved = ReflectionHelpers.getField(store, "store");
        saved.edit().putString("|T|" + sender + "|*", "{\"token\":\"" + token + "\",\"appVersion\":\"1\",\"timestamp\":"
                + System.currentTimeMillis() + "}").commit();
    }

    @Test
    public void aNewTokenIsRegisteredKeptAndAnnouncedAndARefusalStoresNothing() {
        Application app = RuntimeEnvironment.getApplication();
        FirebaseInstanceId.getInstance();
        placeToken("fcm-token-1");

        final String[] announced = new String[1];
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                announced[0] = intent.getStringExtra("token");
            }
        }, new IntentFilter("registrationComplete"));
        MyFirebaseInstanceIDService service = Robolectric.setupService(MyFirebaseInstanceIDService.class);
        service.onNewToken("fcm-token-1");
        waitFor(() -> announced[0] != null);
        assertEquals("fcm-token-1", announced[0]);
        SharedPreferences user = app.getSharedPreferences("EvvazaUser", Context.MODE_PRIVATE);
        assertEquals("fcm-token-1", user.getString("storedToken", null));

        // A blank token, as the server reads the path: it refuses it.
        placeToken("%20");
        service.onNewToken("%20");
        waitFor(() -> "".equals(user.getString("storedToken", null)));
    }
}
