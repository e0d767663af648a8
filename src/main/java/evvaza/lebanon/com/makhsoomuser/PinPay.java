/*
 * Checkout screen that takes a credit amount and a discount code from the launching intent and
 * collects name, mobile, a one-time code and a note. The proceed handler validates the fields in
 * order, then calls PinPayRequest, which builds a URL from Uri-encoded path segments and issues a
 * GET through the shared client. A spinner dialog covers the request. A success status opens
 * PaymentActivity with the returned body and resets the shared notification count; any other
 * status shows an error dialog. onResume refreshes the toolbar badge from
 * SharedData.notificationCount each time the screen returns to the foreground.
 */
package evvaza.lebanon.com.makhsoomuser;

import CyraDor.XmlPullParserHandlerEvvazaOffice;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.loopj.android.http.AsyncHttpResponseHandler;

import models.EvvazaOfficeResponse;

import org.apache.http.Header;

import utils.SharedData;
import utils.Common;

public class PinPay extends AppCompatActivity {

    private Button proceed, btn_card, btn_home;
    private TextView back, notificationCountText;
    private EditText editText_firstname, editText_lastname, editText_mobile,
            editText_otp, editText_note;
    private ProgressDialog progressDialog;

    Toolbar toolbar;
    /**
     * Both default to empty strings when the intent carries no extras. If extras are present but a
     * key is missing, Bundle.getString puts null here instead.
     */
    private String credit = "", discountcode = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pin_pay);

        Bundle extras = getIntent().getExtras();
        if(extras != null){
            credit = extras.getString("credit");
            discountcode = extras.getString("discountcode");
        }

        back = findViewById(R.id.back);
        back.setText("PinPay");
        editText_firstname = (EditText) findViewById(R.id.editText_firstname);
        editText_lastname = (EditText) findViewById(R.id.editText_lastname);
        editText_mobile = (EditText) findViewById(R.id.editText_mobile);
        editText_otp = (EditText) findViewById(R.id.editText_otp);
        editText_note = (EditText) findViewById(R.id.editText_note);
        proceed = findViewById(R.id.proceed);

        toolbar = (Toolbar) findViewById(R.id.tool_bar);
        notificationCountText = (TextView) toolbar.findViewById(R.id.notification_count);
        btn_home = (Button) toolbar.findViewById(R.id.btn_home);
        btn_card = (Button) toolbar.findViewById(R.id.btn_card);

        // Non-cancelable, so the user cannot dismiss it while a request is running; only
        // showDismissProgressDialog(false) closes it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Loading...");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setProgress(0);
        eventsAction();
    }

    private void eventsAction() {
        btn_card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Opens the cart and finishes this screen, so pressing back in the cart does not
                // return to the form.
                Intent intent = new Intent(PinPay.this, CartActivity.class);
                startActivity(intent);
                finish();
            }
        });
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                finish();
            }
        });
        btn_home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                finish();
            }
        });

        proceed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String firstName = editText_firstname.getText().toString().trim();
                String lastName = editText_lastname.getText().toString().trim();
                String mobileNumber = editText_mobile.getText().toString().trim();
                String otp = editText_otp.getText().toString().trim();
                String notes = editText_note.getText().toString().trim();

                // First name, last name, mobile and one-time code are required and checked in that
                // order. The first empty one gets an error and the ones before it are cleared; the
                // note may be empty.
                if (TextUtils.isEmpty(firstName)) {
                    editText_firstname.setError(getString(R.string.empty_first_name_error));
                } else if (TextUtils.isEmpty(lastName)) {
                    editText_firstname.setError(null);
                    editText_lastname.setError(getString(R.string.empty_last_name_error));
                } else if (TextUtils.isEmpty(mobileNumber)) {
                    editText_firstname.setError(null);
                    editText_lastname.setError(null);
                    editText_mobile.setError(getString(R.string.empty_mobile_number_error));
                } else if (TextUtils.isEmpty(otp)) {
                    editText_firstname.setError(null);
                    editText_lastname.setError(null);
                    editText_mobile.setError(null);

                    editText_otp.setError(getString(R.string.empty_full_otp_error));
                } else {
                    editText_otp.setError(null);
                    // Credit and discount code come from the launching intent, not from the form.
                    PinPayRequest(otp, mobileNumber, notes, credit, discountcode);

                }
            }

        });
    }

    private void updateNotificationCount(String newCount) {
        // Both the ASCII digit zero and the Arabic-Indic digit zero hide the badge. Any other
        // value, e.g. "3", is shown as it is.
        if (newCount.equals("0") || newCount.equals("٠")) {
            notificationCountText.setVisibility(View.GONE);
        } else {
            notificationCountText.setVisibility(View.VISIBLE);
            notificationCountText.setText(newCount);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reads the shared count on every resume, so changes made while another screen was in
        // front show up here.
        updateNotificationCount(SharedData.notificationCount);
    }

    private void PinPayRequest(String user_pinpay_code, String user_mobile, String shipping_note, String credits, String discountcode) {

        // Each value is Uri-encoded so that spaces, slashes and other reserved characters stay
        // inside their own path segment; e.g. a note "ring bell" becomes "ring%20bell". An empty
        // note yields an empty segment, "/note//credits/".
        String url = Common.host + "/api/paypinpay/otp/" + Uri.encode(user_pinpay_code) + "/phone/" + Uri.encode(user_mobile) + "/note/" + Uri.encode(shipping_note) + "/credits/" + Uri.encode(credits) + "/discountcode/" + Uri.encode(discountcode);

        // the OTP is masked so it never reaches the log
        Log.e("PinPayRequest", "PinPayRequest " + url.replace("/otp/" + Uri.encode(user_pinpay_code) + "/", "/otp/***/"));

        // onStart runs before the request goes out, so the dialog is up while the request is in
        // flight.
        SplashScreenActivity.client.get(url, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                showDismissProgressDialog(true);
            }

            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                Log.e("onSuccessonSuccess", "onSuccessonSuccess " + s);

                try {
                    XmlPullParserHandlerEvvazaOffice parser = new XmlPullParserHandlerEvvazaOffice();
                    EvvazaOfficeResponse evvazaOfficeResponse = parser.parse(s);
                    // A status of "true" or "success" counts as paid. A null status throws and
                    // ends in the catch below.
                    if (evvazaOfficeResponse.getStatus().equals("true") ||evvazaOfficeResponse.getStatus().equals("success")) {
                        Intent intent = new Intent(PinPay.this, PaymentActivity.class);
                        intent.putExtra("title", "PinPay");
                        intent.putExtra("description", evvazaOfficeResponse.getEmailBody());
                        startActivity(intent);
                        // Resets the shared count to "0", which updateNotificationCount treats as
                        // no badge.
                        SharedData.notificationCount = "0";
                        // Finishing after starting PaymentActivity means pressing back there skips
                        // this form.
                        finish();
                    } else {
                        // Any other status keeps the form open and shows the server's error text
                        // in a dialog.
                        PooUpError(evvazaOfficeResponse.getErrorMessage());

                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    // A parsing error gets the same toast as a network failure, so the user sees
                    // one message for both.
                    Toast.makeText(PinPay.this, "Issue happened during checkout", Toast.LENGTH_LONG).show();
                }
                // Reached after the success branch, the error branch and a caught exception alike,
                // so the dialog never stays up after a reply.
                showDismissProgressDialog(false);

            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                // Network or HTTP errors leave the form filled so the user can try again.
                Toast.makeText(PinPay.this, "Issue happened during checkout", Toast.LENGTH_LONG).show();
                showDismissProgressDialog(false);


            }
        });

    }

    private void showDismissProgressDialog(boolean progress_state) {

        if (progress_state) {
            progressDialog.show();
        } else {
            progressDialog.dismiss();
        }
    }

    /**
     * A blocking dialog: back and outside touches cannot close it, and its single button only
     * closes the dialog, leaving the form as it was.
     */
    private void PooUpError(String description) {
        AlertDialog.Builder builderr = new AlertDialog.Builder(this);
        builderr.setTitle("Error happened");
        builderr.setMessage(description);
        builderr.setCancelable(false);
        builderr.setIcon(android.R.drawable.ic_dialog_alert);

        builderr.setPositiveButton(
                "Exit",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        AlertDialog alerterr = builderr.create();
        alerterr.show();
    }
}
