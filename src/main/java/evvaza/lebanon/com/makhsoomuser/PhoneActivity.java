/*
 * Phone verification screen where the user picks an area code and types a number, and a GET
 * request registers that number with the server. A Mask text watcher formats the number field, and
 * select_code swaps it whenever a different area code is chosen. btn_send_sms checks that the
 * field is filled and that a connection exists, then calls AddPhoneRequest. That method shows a
 * progress bar while the request runs and closes the screen when the first parsed reply reports
 * success.
 */
package evvaza.lebanon.com.makhsoomuser;

import CyraDor.XmlPullParserHandlerSMSVerification;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import models.SMSVerificationModel;

import org.apache.http.Header;

import utils.Common;
import utils.Mask;

public class PhoneActivity extends Activity {

    private Button phone_code, btn_send_sms;
    private TextView back;
    private EditText mobile_number_edittext;

    private ProgressBar progressBar_of_view;

    /**
     * The text watcher currently attached to the number field. It is kept in a field so
     * select_code can remove it before adding a new one.
     */
    TextWatcher cpfMask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone);

        initialize();

        eventsAction();
    }

    private void initialize() {
        btn_send_sms = (Button) findViewById(R.id.btn_send_sms);
        phone_code = (Button) findViewById(R.id.phone_code);
        mobile_number_edittext = (EditText) findViewById(R.id.mobile_number_edittext);

        progressBar_of_view = (ProgressBar) findViewById(R.id.progressBar_of_view);

        back  = findViewById(R.id.back);
        back.setText("Phone Verification");

        // Default pattern used until an area code is picked from the dialog.
        cpfMask = Mask.insert("##-###-###", mobile_number_edittext);
        mobile_number_edittext.addTextChangedListener(cpfMask);

    }

    private void eventsAction() {
        btn_send_sms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String mobileNumber = mobile_number_edittext.getText().toString().trim();

                // An empty or blank field only gets an error; no connectivity check or request
                // happens.
                if (TextUtils.isEmpty(mobileNumber))
                    mobile_number_edittext.setError(getString(R.string.empty_mobile_number_error));
                else {
                    // The request is sent only when Common.isInternetConnected reports a
                    // connection; otherwise a toast is shown and nothing else happens.
                    if (Common.isInternetConnected(PhoneActivity.this)) {
                        AddPhoneRequest(mobileNumber);
                    } else {
                        Toast.makeText(PhoneActivity.this,
                                R.string.internet_connection_error_text,
                                Toast.LENGTH_LONG).show();
                    }
                }
            }
        });
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                finish();
            }
        });
        phone_code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                select_code();
            }
        });

    }

    private void AddPhoneRequest(String mobileNumber) {
        // The number goes into the path as it stands in the field. The area code is taken from the
        // button text with its "+" removed, e.g. "+961" becomes "961".
        String url = Common.host + "/api/addphone/phone/" + mobileNumber + "/area/" + phone_code.getText().toString().replace("+", "");
        // Uses the shared static client held by SplashScreenActivity; results come back through
        // the handler callbacks below.
        SplashScreenActivity.client.get(url, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                progressBar_of_view.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    List<SMSVerificationModel> reply = new XmlPullParserHandlerSMSVerification().parse(new String(responseBody, StandardCharsets.UTF_8));
                    // Only the first parsed element is inspected, and a status of "true" or
                    // "success" closes the screen. An empty list or a null status throws, and the
                    // catch below absorbs it.
                    if (reply.get(0).getStatus().equals("true") || reply.get(0).getStatus().equals("success")) {
                        finish();
                    } else {
                        Toast.makeText(PhoneActivity.this, reply.get(0).getErrorMessage(), Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Runs after both outcomes and after a caught exception, so the bar is hidden
                // however the reply is handled.
                progressBar_of_view.setVisibility(View.GONE);

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // A failed HTTP call leaves the screen open so the user can send again.
                Toast.makeText(PhoneActivity.this, "Issue happened when adding your phone number", Toast.LENGTH_LONG).show();
                progressBar_of_view.setVisibility(View.GONE);

            }
        });
    }

    private void select_code() {
        // The three resource arrays are read as parallel lists: the same position gives the code,
        // the mask and the country label. They must therefore have equal length and matching
        // order.
        final ArrayList<String> code = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.phone)));
        final ArrayList<String> mask = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.phone_mask)));
        ArrayList<String> country = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.phone_country)));

        final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(PhoneActivity.this, android.R.layout.simple_spinner_dropdown_item, country);

        AlertDialog.Builder builderSingle = new AlertDialog.Builder(PhoneActivity.this);
        builderSingle.setTitle("Select area code");

        // Item 0 is shown as checked when the dialog opens, whatever code is currently on the
        // button.
        builderSingle.setSingleChoiceItems(arrayAdapter, 0, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String strName = code.get(which);
                phone_code.setText(strName);
                // The field is cleared before the masks are swapped, so text formatted for the old
                // pattern is not reformatted by the new one. Removing the old watcher first keeps
                // exactly one mask attached.
                mobile_number_edittext.setText("");
                mobile_number_edittext.removeTextChangedListener(cpfMask);
                cpfMask = Mask.insert(mask.get(which), mobile_number_edittext);
                mobile_number_edittext.addTextChangedListener(cpfMask);
                dialog.dismiss();
            }
        });

        builderSingle.create().show();
    }
}
