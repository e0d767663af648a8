package evvaza.lebanon.com.makhsoomuser.firebasepackage;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ServiceInfo;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import evvaza.lebanon.com.makhsoomuser.ServerTest;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * A new push token goes to the server, is kept under storedToken and announced. FCM can't run
 * here: the Firebase app is set up as the SDK's manifest entries and google-services values would,
 * and the token is placed in the instance-id store, where FirebaseInstanceId.getToken() reads it.
 */
public class PushTokenTest extends ServerTest {

    private static final String SENDER = "1234567890";

    private static void placeToken(String token) {
        Object store = ReflectionHelpers.getStaticField(FirebaseInstanceId.class, "store");
        SharedPreferences saved = ReflectionHelpers.getField(store, "store");
        saved.edit().putString("|T|" + SENDER + "|*", "{\"token\":\"" + token + "\",\"appVersion\":\"1\",\"timestamp\":"
                + System.currentTimeMillis() + "}").commit();
    }

    @Test
    public void aNewTokenIsRegisteredKeptAndAnnouncedAndARefusalStoresNothing() {
        Application app = RuntimeEnvironment.getApplication();
        ServiceInfo discovery = new ServiceInfo();
        discovery.name = "com.google.firebase.components.ComponentDiscoveryService";
        discovery.packageName = app.getPackageName();
        discovery.metaData = new Bundle();
        for (String registrar : new String[]{"com.google.firebase.iid.Registrar",
                "com.google.firebase.installations.FirebaseInstallationsRegistrar"}) {
            discovery.metaData.putString("com.google.firebase.components:" + registrar,
                    "com.google.firebase.components.ComponentRegistrar");
        }
        shadowOf(app.getPackageManager()).addOrUpdateService(discovery);
        if (FirebaseApp.getApps(app).isEmpty()) {
            FirebaseApp.initializeApp(app, new FirebaseOptions.Builder().setApplicationId("1:" + SENDER + ":android:0a1b2c3d")
                    .setApiKey("AIzaSy000000000000000000000000000000000").setProjectId("makhsoom-user").setGcmSenderId(SENDER).build());
        }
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
