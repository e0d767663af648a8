package evvaza.lebanon.com.makhsoomuser.firebasepackage;

import CyraDor.XmlPullParserHandlerSimpleResponse;

import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.List;

import evvaza.lebanon.com.makhsoomuser.SplashScreenActivity;

import models.SimpleResponseModel;

import org.apache.http.Header;
import utils.Common;

/**
 * On a token refresh, registers the token with the server and keeps it in the "EvvazaUser"
 * preferences under "storedToken".
 */
public class MyFirebaseInstanceIDService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseIIDService";

    @Override
    public void onNewToken(String refreshedToken) {
        super.onNewToken(refreshedToken);

        Log.d(TAG, "Refreshed token received");

        // No token is stored until the server accepts it: a refusal, a failed request or a
        // reply that can't be read leaves the empty string.
        SharedPreferences sp = getApplicationContext().getSharedPreferences("EvvazaUser", MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("storedToken", "");
        editor.apply();
        sendRegistrationToServer(refreshedToken);

    }
    private void sendRegistrationToServer(final String token) {

        Log.e("responseNoti","Firebase response https://shop.example/lb/api/addandroidkey/appid/");

        // The token is appended directly to the URL path. The request is asynchronous, so
        // onNewToken returns before the reply arrives.
        SplashScreenActivity.client.get(Common.host + "/api/addandroidkey/appid/"+token, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(int statusCode, String content) {

                Log.e("responseNoti","Firebase response "+content);

                XmlPullParserHandlerSimpleResponse parser = new XmlPullParserHandlerSimpleResponse();

                try {
                    List<SimpleResponseModel> response = parser.parse(content);

                    SharedPreferences sharedPref = getApplicationContext().getSharedPreferences("EvvazaUser", MODE_PRIVATE);

                    // Only a first status of "true" or "success" counts as accepted. An empty list
                    // or a null status throws, which the catch below absorbs, and no token is
                    // stored.
                    if(response.get(0).getStatus().equals("true") ||
                            response.get(0).getStatus().equals("success")) {
                        sharedPref.edit().putString("storedToken", token).apply();

                        Intent registrationComplete = new Intent("registrationComplete");
                        registrationComplete.putExtra("token", token);
                        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(registrationComplete);
                    }
                    else {
                        sharedPref.edit().putString("storedToken", "").apply();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // A failed request stores no token.
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] error, Throwable t) {
            }
        });
    }
}
