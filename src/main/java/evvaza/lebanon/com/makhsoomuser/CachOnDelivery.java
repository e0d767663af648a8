/*
 * Collects delivery details for a cash-on-delivery order and sends them to the server. onCreate
 * reads the optional credit and discount code extras, binds the form and toolbar views, and builds
 * a spinner dialog that the user cannot cancel, then calls eventsAction to wire the buttons.
 * Proceed checks the fields from top to bottom. Once every required field is filled, it passes
 * address, mobile, note, credit and discount code to PayRequest. PayRequest shows the spinner,
 * parses the XML reply, and then either opens PaymentActivity with the returned email body or
 * shows the server's error message in an alert. onResume refreshes the cart badge from the shared
 * notification count.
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

public class CachOnDelivery extends AppCompatActivity {
    /**
     * These two values become the credits and discountcode path segments of the payment request.
     * Each stays at "0" only when the activity starts with no extras at all.
     */
    private String credit = "0";
    private String discountcode = "0";
    private EditText editText_firstname, editText_lastname, editText_adress, editText_mobile, editText_note;
    private Button proceed, btn_home, btn_card;
    private ProgressDialog progressDialog;
    private TextView back, notificationCountText;
    Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cach_on_delivery);
        Bundle extras = getIntent().getExtras();
        // When extras exist, each field takes whatever getString returns for its key. That is null
        // if the key is absent, and Uri.encode then receives that null in PayRequest.
        if (extras != null) {
            credit = extras.getString("credit");
            discountcode = extras.getString("discountcode");
        }
        back = findViewById(R.id.back);
        back.setText("Cach On Delivery");
        editText_firstname = findViewById(R.id.editText_firstname);
        editText_lastname = findViewById(R.id.editText_lastname);
        editText_mobile = findViewById(R.id.editText_mobile);
        editText_adress = findViewById(R.id.editText_adress);
        editText_note = findViewById(R.id.editText_note);
        proceed = findViewById(R.id.proceed);
        toolbar = (Toolbar) findViewById(R.id.tool_bar);
        notificationCountText = (TextView) toolbar.findViewById(R.id.notification_count);
        btn_home = (Button) toolbar.findViewById(R.id.btn_home);
        btn_card = (Button) toolbar.findViewById(R.id.btn_card);
        // The dialog is built once here, then shown and dismissed by showDismissProgressDialog
        // around each payment request. setCancelable(false) stops the back key from closing it
        // while the request is running.
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Loading...");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setProgress(0);
        eventsAction();
    }

    private void eventsAction() {
        // The cart button replaces this screen with CartActivity. finish removes this screen from
        // the back stack, so pressing back in the cart does not return to this form.
        btn_card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(CachOnDelivery.this, CartActivity.class);
                startActivity(intent);
                finish();
            }
        });

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Home and back both just finish this screen and return to whatever started it.
        btn_home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        proceed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // All five fields are trimmed, so input made only of spaces counts as empty. The
                // check stops at the first empty required field, in the order first name, last
                // name, mobile, address. The note may stay empty.
                String firstname = editText_firstname.getText().toString().trim();
                String lastname = editText_lastname.getText().toString().trim();
                String mobile = editText_mobile.getText().toString().trim();
                String address = editText_adress.getText().toString().trim();
                String note = editText_note.getText().toString().trim();
                if (TextUtils.isEmpty(firstname)) {
                    editText_firstname.setError(getString(R.string.empty_first_name_error));
                } else if (TextUtils.isEmpty(lastname)) {
                    // Each later branch clears the errors on the fields above it, because reaching
                    // that branch means those fields are now filled.
                    editText_firstname.setError(null);
                    editText_lastname.setError(getString(R.string.empty_last_name_error));
                } else if (TextUtils.isEmpty(mobile)) {
                    editText_firstname.setError(null);
                    editText_lastname.setError(null);
                    editText_mobile.setError(getString(R.string.empty_mobile_number_error));
                } else if (TextUtils.isEmpty(address)) {
                    editText_firstname.setError(null);
                    editText_lastname.setError(null);
                    editText_mobile.setError(null);
                    editText_adress.setError(getString(R.string.empty_full_address_error));
                } else {
                    // Reaching this branch means all four required fields are non-empty. Only
                    // address, mobile and note, plus the credit and discount code from the extras,
                    // go into the request. The first and last names are checked here but not sent.
                    editText_adress.setError(null);
                    PayRequest(address, mobile, note, credit, discountcode);
                }
            }
        });
    }

    // Hides the badge for a zero count, written either in Latin or Arabic-Indic digits
    private void updateNotificationCount(String notificationCountStr) {
        if (notificationCountStr.equals("0") || notificationCountStr.equals("\u0660")) {
            notificationCountText.setVisibility(View.GONE);
        } else {
            notificationCountText.setVisibility(View.VISIBLE);
            notificationCountText.setText(notificationCountStr);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // This runs every time the screen comes back to the front, so a count changed on another
        // screen shows here. The shared count must not be null, because equals is called on it.
        updateNotificationCount(SharedData.notificationCount);
    }

    private void PayRequest(String address, String phone, String note, String credit, String discountcode) {
        Log.e("onSuccessonSuccess", "onSuccessonSuccess https://deals.example/lb/api/paycod/address/" + address + "/phone/" + phone + "/note/" + note + "/credits/" + credit + "/discountcode/" + discountcode);
        // Each value is URI-encoded after its key, in the fixed order address, phone, note,
        // credits, discountcode. For example, address "Hamra #4", phone "70123", empty note,
        // credit "0" and code "0" give .../address/Hamra%20%234/phone/70123/note//credits/0/discountcode/0.
        SplashScreenActivity.client.get(Common.host + "/api/paycod/address/" + Uri.encode(address) + "/phone/" +
                Uri.encode(phone) + "/note/" + Uri.encode(note) + "/credits/" + Uri.encode(credit) + "/discountcode/" + Uri.encode(discountcode), new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                // onStart shows the spinner, and both onSuccess and onFailure dismiss it, so each
                // outcome of the request closes it.
                showDismissProgressDialog(true);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String response) {
                Log.e("onSuccessonSuccess", "onSuccessonSuccess " + response);
                try {
                    XmlPullParserHandlerEvvazaOffice xmlPullParserHandlerEvvazaOffice = new XmlPullParserHandlerEvvazaOffice();
                    EvvazaOfficeResponse evvazaOfficeResponses = xmlPullParserHandlerEvvazaOffice.parse(response);
                    // The server signals success with either "true" or "success", compared
                    // case-sensitively. Any other status shows the server's error message in an
                    // alert. A null status or null parse result throws inside the try and ends in
                    // the checkout toast.
                    if (evvazaOfficeResponses.getStatus().equals("true") || evvazaOfficeResponses.getStatus().equals("success")) {
                        Intent intent = new Intent(CachOnDelivery.this, PaymentActivity.class);
                        intent.putExtra("title", "Cach On Delivery");
                        intent.putExtra("description", evvazaOfficeResponses.getEmailBody());
                        startActivity(intent);
                        // After a completed order the shared badge count is reset to "0". finish
                        // closes the form, so pressing back on the payment screen does not return
                        // to it.
                        SharedData.notificationCount = "0";
                        finish();
                    } else {
                        PooUpError(evvazaOfficeResponses.getErrorMessage());
                    }
                } catch (Exception e) {
                    // Parse errors are logged and shown in a toast; the dismiss below still runs.
                    e.printStackTrace();
                    Toast.makeText(CachOnDelivery.this, "Issue happened during checkout", Toast.LENGTH_LONG).show();
                }
                showDismissProgressDialog(false);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                // Any HTTP or network failure shows the same generic toast as a parse error. The
                // status code and body are not read.
                Toast.makeText(CachOnDelivery.this, "Issue happened during checkout", Toast.LENGTH_LONG).show();
                showDismissProgressDialog(false);
            }
        });
    }

    /**
     * Passing true shows the shared spinner and passing false dismisses it.
     */
    private void showDismissProgressDialog(boolean status) {
        if (status) {
            progressDialog.show();
        } else {
            progressDialog.dismiss();
        }
    }

    /**
     * Shows the server's error text in a modal alert that cannot be dismissed by back or an
     * outside tap, only by its Exit button. Exit cancels just the dialog and leaves the form
     * filled so the user can try again.
     */
    private void PooUpError(String message) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle("Error happened");
        alertDialog.setMessage(message);
        alertDialog.setCancelable(false);
        alertDialog.setIcon(android.R.drawable.ic_dialog_alert);
        alertDialog.setPositiveButton("Exit", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        alertDialog.create().show();
    }
}
