/*
 * Shows a payment page in a WebView, loading the "description" extra as a URL when it starts with
 * "http" and as inline HTML otherwise. A blocking spinner dialog is shown when each page starts
 * loading and dismissed when one finishes. The WebViewClient checks each started URL for
 * "result=Fail" or "result=Success". On failure the user can retry the same content or close the
 * screen, and on success they are sent to a fresh task holding HomeActivity with MyCouponsActivity
 * on top. The Back text view closes the activity.
 */
package evvaza.lebanon.com.makhsoomuser;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

public class DebitCreditActivity extends AppCompatActivity {
    /**
     * Holds either a URL or an HTML string; the retry button reads it again so that a retry loads
     * exactly what was loaded first.
     */
    private String description = "";


    Toolbar toolbar;
    private ProgressDialog progressDialog;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.debit_credit);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            description = bundle.getString("description");
        }

        // Not cancelable, so the spinner stays up until onPageFinished dismisses it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false); // set cancelable to false
        progressDialog.setMessage("Loading..."); // set message
        progressDialog
                .setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setProgress(0); // set progress to 0
        TextView back = (TextView) findViewById(R.id.back);
        back.setText("Back");
        final WebView webView = (WebView) findViewById(R.id.webView);
        if (description.startsWith("http")) {
            webView.loadUrl(description);
        } else {
            // A null base URL makes the WebView use about:blank as the page's base.
            webView.loadDataWithBaseURL(null, description, "text/html", "UTF-8", null);
        }

        WebViewClient webViewClient = new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url)
            {
                super.onPageFinished(view, url);
                showDismissProgressDialog(false);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon)
            {
                showDismissProgressDialog(true);
                // The outcome is read from the URL text alone: any URL containing "result=Fail"
                // takes this branch, and it wins if both markers appear in the same URL.
                if (url.contains("result=Fail")) {
                    AlertDialog.Builder alert = new AlertDialog.Builder(DebitCreditActivity.this);
                    alert.setTitle("Error");
                    alert.setMessage("An Error has occurred");
                    alert.setCancelable(false);

                    alert.setIcon(android.R.drawable.ic_dialog_alert);
                    alert.setPositiveButton("Try Again", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            if (description.startsWith("http")) {
                                webView.loadUrl(description);
                            } else {
                                webView.loadDataWithBaseURL(null, description, "text/html", "UTF-8", null);
                            }

                            dialog.cancel();
                        }
                    });
                    alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                            finish();
                        }
                    });
                    AlertDialog alertDialog = alert.create();
                    alertDialog.show();
                } else if (url.contains("result=Success")) {
                    AlertDialog.Builder alert = new AlertDialog.Builder(DebitCreditActivity.this);
                    alert.setTitle("Success");
                    alert.setMessage("Payment successful");
                    alert.setCancelable(false);

                    alert.setIcon(android.R.drawable.ic_dialog_alert);
                    alert.setNegativeButton("Back", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                            Intent homeIntent = new Intent(DebitCreditActivity.this, HomeActivity.class);
                            // CLEAR_TASK together with NEW_TASK removes every existing activity in
                            // the task before HomeActivity starts, so afterwards the back stack
                            // holds only HomeActivity and then MyCouponsActivity.
                            homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                                    Intent.FLAG_ACTIVITY_NEW_TASK |
                                    Intent.FLAG_ACTIVITY_CLEAR_TASK);

                            Intent membershipCardIntent = new Intent(DebitCreditActivity.this, MyCouponsActivity.class);
                            Intent[] intentArray = {homeIntent, membershipCardIntent};
                            // startActivities launches the array in order, putting the last intent
                            // on top as the visible screen.
                            startActivities(intentArray);

                        }
                    });
                    AlertDialog alertDialog = alert.create();
                    alertDialog.show();
                }


            }
        };
        webView.getSettings().setJavaScriptEnabled(true);
        webView.requestFocusFromTouch();

        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(new WebChromeClient());
        back.setOnClickListener
                (new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
    }

    /**
     * Page starts and finishes are not counted, so a single onPageFinished hides the dialog even
     * if several page starts came before it.
     */
    private void showDismissProgressDialog(boolean show) {
        if (show) {
            progressDialog.show();

        } else {
            progressDialog.dismiss();
        }
    }
}
