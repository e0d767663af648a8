/*
 * Shows a web page inside the app for the URL carried as the launching intent's data string.
 * onCreate wires up a WebView, its progress bar and a toolbar with a back label. For VIEW deep
 * links it rewrites the app's custom schemes to http or https and routes PDFs and CDN files
 * through the Google Drive viewer, then hands the result to updateWebView. Page-load progress
 * travels from MyWebChromeClient through the WebProgressListener interface back to
 * onUpdateProgress, which moves the ProgressBar.
 */
package evvaza.lebanon.com.makhsoomuser;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

public class MyWebviewActivity extends AppCompatActivity implements WebProgressListener {

    Toolbar toolbar;
    WebView mWebView;
    ProgressBar mProgress;
    TextView back;

    private Button btn_home, btn_card;
    public static String KEY_BUNDLE_LINK = "keyToGetLink";
    String link = "";

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);


        mWebView = (WebView) findViewById(R.id.wv_3dverify);
        mProgress = (ProgressBar) findViewById(R.id.pb_3dverify);

        // Enable Javascript
        mWebView.getSettings().setJavaScriptEnabled(true);

        // The activity passes itself as the WebProgressListener, so load progress reaches
        // onUpdateProgress on this same instance.
        mWebView.setWebChromeClient(new MyWebChromeClient(this));

        toolbar = (Toolbar) findViewById(R.id.tool_bar);
        back = findViewById(R.id.back);
        back.setText("Back");
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The on-screen back label behaves like the system back key and closes this
                // screen.
                onBackPressed();
            }
        });
        // The shared toolbar layout carries home and cart buttons; this screen hides both.
        btn_home = (Button) toolbar.findViewById(R.id.btn_home);
        btn_home.setVisibility(View.GONE);
        btn_card = (Button) toolbar.findViewById(R.id.btn_card);
        btn_card.setVisibility(View.GONE);

        // Force links and redirects to open in the WebView instead of in a browser
        mWebView.setWebViewClient(new MyWebViewClient());
        Intent receiverintent = getIntent();
        String action = receiverintent.getAction();
        String uriString = receiverintent.getDataString();
        if (Intent.ACTION_VIEW.equals(action) && uriString != null) {
            // id is the text after the last slash, e.g. "a/b/123" gives "123"; it appears only in
            // the log line below.
            String id = uriString.substring(uriString.lastIndexOf("/") + 1);
            // Drops the first 13 characters, that is the 11-character scheme plus the two
            // characters after it, and puts "https:" in their place. Once rewritten, the string
            // starts with "https:", so the http check below cannot also match it.
            if (uriString.startsWith("evvazaApps:")) {
                uriString = "https:" + uriString.substring(13);
            }

            // The same rewrite for the shorter scheme: the first 12 characters give way to
            // "http:". A string starting with "evvazaApps:" never matches here, because its tenth
            // character is 's' rather than ':'.
            if (uriString.startsWith("evvazaApp:")) {
                uriString = "http:" + uriString.substring(12);
            }
            // PDFs and CDN files are shown through the Google Drive viewer
            if (uriString.endsWith(".pdf") || uriString.contains("cdn.store.example")) {
                uriString = "http://drive.google.com/viewerng/viewer?embedded=true&url=" + uriString;
            }
            Log.d("testDeep", "deep link: " + uriString + " " + id);
        }

        // This runs whatever the action: a data string from a non-VIEW intent is loaded as it is,
        // without the scheme rewrites. With no data string, the WebView stays empty.
        if (uriString != null) {
            updateWebView(uriString);
        }
    }

    @SuppressLint("JavascriptInterface")
    private void updateWebView(String link) {

        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setBuiltInZoomControls(true);
        mWebView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        mWebView.clearCache(true);
        mWebView.loadUrl(link);
    }

    @Override
    public void onUpdateProgress(int progressValue) {
        // progressValue comes from WebChromeClient.onProgressChanged, which reports values from 0
        // to 100.
        mProgress.setProgress(progressValue);
    }

    /**
     * Static, so it holds no hidden reference to the activity; its only link back is the listener
     * passed in.
     */
    public static class MyWebChromeClient extends WebChromeClient {

        private WebProgressListener webProgressListener;

        public MyWebChromeClient(WebProgressListener listener) {
            webProgressListener = listener;
        }

        @Override
        public void onProgressChanged(WebView view, int progress) {
            webProgressListener.onUpdateProgress(progress);
            super.onProgressChanged(view, progress);
        }
    }

    public class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning false means no URL is intercepted, and the WebView handles each navigation
            // with its normal loading.
            return false;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);

        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

        }
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    @Override
    protected void onStop() {
        super.onStop();

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

    }


}
