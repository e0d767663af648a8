/*
 * Shows the outcome of a payment. onCreate reads the intent extras once, puts the title on the
 * back label and renders the description HTML in a WebView. Tapping the label closes the screen.
 */
package evvaza.lebanon.com.makhsoomuser;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Shown after a payment request succeeds: the payment method as the "title" extra and the
 * server's email body (HTML) as the "description" extra.
 */
public class PaymentActivity extends AppCompatActivity {

    /**
     * These empty defaults hold only when the intent carries no extras bundle; a bundle that lacks
     * a key makes getString return null.
     */
    private String title = "";
    private String description = "";
    private TextView back;
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            title = extras.getString("title");
            description = extras.getString("description");
        }

        back = (TextView) findViewById(R.id.back);
        back.setText(title);
        webView = (WebView) findViewById(R.id.webView_description);
        // With a null base URL the WebView uses about:blank as the page origin.
        webView.loadDataWithBaseURL(null, description, "text/html", "UTF-8", null);

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
