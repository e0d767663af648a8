package evvaza.lebanon.com.makhsoomuser;

import android.app.Application;

import com.facebook.FacebookSdk;
import com.google.firebase.FirebaseApp;
import com.loopj.android.http.AsyncHttpClient;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import org.apache.http.client.params.ClientPNames;

/**
 * Sets up, once per process, the Facebook SDK that LoginManager needs, Firebase for the push token,
 * the image loader that the adapters use and the HTTP client of the screens, which a process
 * restored into a screen past the splash needs too.
 */
public class App extends Application {

    public static String TAG = App.class.getSimpleName();

    @Override
    public void onCreate() {
        super.onCreate();
        FacebookSdk.sdkInitialize(getApplicationContext());
        FirebaseApp.initializeApp(this);
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        SplashScreenActivity.client = new AsyncHttpClient(false, 80, 443);
        SplashScreenActivity.client.getHttpClient().getParams().setParameter(ClientPNames.ALLOW_CIRCULAR_REDIRECTS, true);
        SplashScreenActivity.client.setTimeout(20000);
    }
}
