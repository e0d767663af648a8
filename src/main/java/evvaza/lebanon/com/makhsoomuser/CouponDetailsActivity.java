/*
 * Loads one coupon by the id passed in the Coupon_ID extra and fills a details screen with it.
 * onCreate must bind the views and read the id before GetCouponDetailsRequest runs, because the
 * request uses couponId and the callbacks touch the views. The reply is parsed into a
 * CouponDetails object. A TRUE or SUCCESS status, in any letter case, fills the text fields, the
 * HTML highlights and fine print, a directions link, and the QR image. Any other status shows the
 * server's error text instead. A small progress bar covers the QR image while it loads.
 */
package evvaza.lebanon.com.makhsoomuser;

import CyraDor.XmlPullParserHandlerGetCouponDetails;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import models.CouponDetails;

import org.apache.http.Header;

import utils.SharedData;
import utils.Common;

public class CouponDetailsActivity extends AppCompatActivity {
    private TextView deal_title, recipient_value, coupon_code_value, redemption_code_value, expiration_date_value, highlights_value;
    private TextView address_value, company_name_value, map_value, mobile_value, phone_value, fine_print_value, back, status_coupon;
    private ImageView imageView_qrcode;
    private ProgressBar pb_coupon;
    /**
     * Read from the Coupon_ID extra. A missing extra leaves this null, and the request path then
     * ends in the text "null".
     */
    private String couponId;
    /**
     * Starts as an empty CouponDetails and is replaced by each parse result.
     */
    private CouponDetails couponDetails;
    private ProgressBar progressBar_of_view;
    public ScrollView scrollview_coupon_details;
    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.coupon_details);
        initialize();
        getIntentData();
        eventsActions();
        GetCouponDetailsRequest(couponId);
    }

    public void initialize() {
        scrollview_coupon_details = (ScrollView) findViewById(R.id.scrollview_coupon_details);
        progressBar_of_view = (ProgressBar) findViewById(R.id.progressBar_of_view);
        deal_title = (TextView) findViewById(R.id.deal_title);
        recipient_value = (TextView) findViewById(R.id.recipient_value);
        coupon_code_value = (TextView) findViewById(R.id.coupon_code_value);
        redemption_code_value = (TextView) findViewById(R.id.redemption_code_value);
        expiration_date_value = (TextView) findViewById(R.id.expiration_date_value);
        highlights_value = (TextView) findViewById(R.id.highlights_value);
        address_value = (TextView) findViewById(R.id.address_value);
        company_name_value = (TextView) findViewById(R.id.company_name_value);
        map_value = (TextView) findViewById(R.id.map_value);
        mobile_value = (TextView) findViewById(R.id.mobile_value);
        phone_value = (TextView) findViewById(R.id.phone_value);
        fine_print_value = (TextView) findViewById(R.id.fine_print_value);
        imageView_qrcode = (ImageView) findViewById(R.id.imageView_qrcode);
        pb_coupon = (ProgressBar) findViewById(R.id.pb_coupon);
        back = (TextView) findViewById(R.id.back);
        back.setText("My coupons");
        status_coupon = (TextView) findViewById(R.id.status_coupon);
        // The status label is set to Available here, and nothing in the reply handling changes it.
        status_coupon.setText("Available");
        toolbar = (Toolbar) findViewById(R.id.tool_bar);
        // Makes the layout's toolbar the action bar, so the support action bar APIs act on it.
        setSupportActionBar(toolbar);
        couponDetails = new CouponDetails();
    }

    private void getIntentData() {
        Intent intent = getIntent();
        couponId = intent.getStringExtra("Coupon_ID");
    }

    private void GetCouponDetailsRequest(String couponId) {
        // The language segment of the path is fixed to en_us for every request.
        SplashScreenActivity.client.get(Common.host + "/api/couponuser/language/en_us/couponid/" + couponId, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                progressBar_of_view.setVisibility(View.VISIBLE);
                scrollview_coupon_details.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String response) {
                try {
                    XmlPullParserHandlerGetCouponDetails xmlPullParserHandlerGetCouponDetails = new XmlPullParserHandlerGetCouponDetails();
                    couponDetails = xmlPullParserHandlerGetCouponDetails.parse(response);
                    // toUpperCase makes the check ignore case, so "true", "Success" and "TRUE" all
                    // pass. A null status or null parse result throws and ends in the catch's
                    // toast.
                    if (couponDetails.getStatus().toUpperCase().equals("TRUE") || couponDetails.getStatus().toUpperCase().equals("SUCCESS")) {
                        setUpContentInScreen(couponDetails);
                    } else {
                        Toast.makeText(CouponDetailsActivity.this, couponDetails.getErrorMessage(), Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(CouponDetailsActivity.this, "Issue happened when retrieving this coupon", Toast.LENGTH_LONG).show();
                }
                // Runs after both the success path and the caught error, so the scroll view
                // appears even when its fields were never filled.
                progressBar_of_view.setVisibility(View.GONE);
                scrollview_coupon_details.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                // On failure the spinner hides and a message shows; the scroll view stays gone.
                progressBar_of_view.setVisibility(View.GONE);
                Toast.makeText(CouponDetailsActivity.this, "Issue happened when retrieving this coupon", Toast.LENGTH_LONG).show();
            }
        });
    }

    private void setUpContentInScreen(CouponDetails couponDetails1) {
        deal_title.setText(couponDetails1.getDeal());
        // The recipient shown is the first and last name joined by one space.
        recipient_value.setText(couponDetails1.getFirstname() + " " + couponDetails1.getLastname());
        coupon_code_value.setText(couponDetails1.getCouponCode());
        redemption_code_value.setText(couponDetails1.getQrCode());
        expiration_date_value.setText(couponDetails1.getCouponExpire());

        // Highlights arrive with angle brackets escaped. Unescaping just &lt; and &gt; lets
        // Html.fromHtml render the tags. For example, "&lt;b&gt;Free&lt;/b&gt;" displays a bold
        // "Free".
        String htmlString = couponDetails1.getHighlights().replace("&lt;", "<").replace("&gt;", ">");
        highlights_value.setText(Html.fromHtml(htmlString));
        highlights_value.setMovementMethod(LinkMovementMethod.getInstance());

        // Address, company, map, mobile and phone all come from the nested business info object,
        // which must be present for the screen to fill.
        address_value.setText(couponDetails1.getBusinessinfos().getAddress());
        company_name_value.setText(couponDetails1.getBusinessinfos().getCompanyName());
        // The map value becomes the href of a "Get direction" link. The LinkMovementMethod set
        // next lets a tap on the link open that URL.
        map_value.setText(Html.fromHtml("<a href=\"" + couponDetails1.getBusinessinfos().getMap() + "\">Get direction</a> "));
        map_value.setMovementMethod(LinkMovementMethod.getInstance());
        mobile_value.setText(couponDetails1.getBusinessinfos().getMobile());
        phone_value.setText(couponDetails1.getBusinessinfos().getPhone());

        // Fine print gets the same unescaping of &lt; and &gt; and the same HTML rendering as the
        // highlights.
        String htmlString2 = couponDetails1.getFineprint().replace("&lt;", "<").replace("&gt;", ">");
        fine_print_value.setText(Html.fromHtml(htmlString2));
        fine_print_value.setMovementMethod(LinkMovementMethod.getInstance());
        // ImageLoader loads the QR image asynchronously with the shared display options. The
        // listener shows pb_coupon while the image loads and hides it on completion or failure. A
        // cancelled load leaves the bar as it was.
        ImageLoader.getInstance().displayImage(couponDetails1.getQrCodeLink(), imageView_qrcode, SharedData.getOption(), new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                pb_coupon.setVisibility(View.VISIBLE);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                pb_coupon.setVisibility(View.GONE);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                pb_coupon.setVisibility(View.GONE);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {

            }
        });

    }

    private void eventsActions() {
        // Back only finishes this screen, returning to the list that opened it.
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
