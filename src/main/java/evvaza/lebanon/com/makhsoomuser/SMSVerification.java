/*
 * Verifies the user's phone by sending a typed SMS code to the server and acting on its XML reply.
 * A button click checks the input and connectivity, then SMSVerificationRequest issues a GET on
 * the shared client that SplashScreenActivity creates, so that screen must have run first. On a
 * "true" or "success" status the shared LoginSignUpActivity.user is marked verified and the screen
 * closes. Every other outcome shows a toast and leaves the user here to retry.
 */
package evvaza.lebanon.com.makhsoomuser;

import CyraDor.XmlPullParserHandlerSMSVerification;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.List;

import models.SMSVerificationModel;

import org.apache.http.Header;

import utils.Common;

public class SMSVerification extends Activity {

    private EditText editText_sms_code;
    private Button btn_send_sms;
    /**
     * Holds the last trimmed code the user submitted and is reassigned on each click.
     */
    private String sms_code;
    private ProgressBar progressBar_of_view;
    private TextView back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.send_sms);

        initialize();

        eventsAction();

    }

    private void initialize() {
        btn_send_sms = (Button) findViewById(R.id.btn_send_sms);
        editText_sms_code = (EditText) findViewById(R.id.editText_sms_code);
        progressBar_of_view = (ProgressBar) findViewById(R.id.progressBar_of_view);
        back = (TextView) findViewById(R.id.back);
        back.setText("SMS Verification");

    }

    private void eventsAction() {

        btn_send_sms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Trimming makes input of only spaces count as empty, and "  4821 " is sent as
                // 4821.
                sms_code = editText_sms_code.getText().toString().trim();

                if (TextUtils.isEmpty(sms_code)) {
                    editText_sms_code.setError(getString(R.string.empty_smsCode_error));
                } else if (Common.isInternetConnected(SMSVerification.this)) {
                    SMSVerificationRequest(sms_code);
                } else {
                    Toast.makeText(SMSVerification.this, R.string.internet_connection_error_text, Toast.LENGTH_LONG).show();
                }
            }
        });

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                finish();

            }
        });

    }

    private void SMSVerificationRequest(String smsCode) {

        // The code becomes the last path segment, so 4821 yields host + /api/verify/code/4821.
        String url = Common.host + "/api/verify/code/" + smsCode;

        SplashScreenActivity.client.get(url, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                progressBar_of_view.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String xmlResponse) {

                try {
                    List<SMSVerificationModel> sMSVerificationModels = new XmlPullParserHandlerSMSVerification().parse(xmlResponse);

                    // Only the first parsed model is examined, and either status string counts as
                    // verified. A null status throws and ends in the generic toast in the catch
                    // below.
                    if (sMSVerificationModels.get(0).getStatus().equals("true") || sMSVerificationModels.get(0).getStatus().equals("success")) {
                        Toast.makeText(SMSVerification.this, "Your phone number has been verified", Toast.LENGTH_LONG).show();

                        // Sets the flag on the static user object held by LoginSignUpActivity,
                        // with "1" as the verified value; nothing here persists it.
                        LoginSignUpActivity.user.setIsPhoneVerified("1");

                        finish();

                    } else {
                        Toast.makeText(SMSVerification.this, "Your phone number not verified\n" + sMSVerificationModels.get(0).getErrorMessage(), Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(SMSVerification.this, "Issue happened when verifying your phone number", Toast.LENGTH_LONG).show();
                }
                // Runs after both branches and after the catch, so the spinner is cleared whatever
                // the parse result.
                progressBar_of_view.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] error_response, Throwable e) {

                Toast.makeText(SMSVerification.this, "Issue happened when verifying your phone number", Toast.LENGTH_LONG).show();
                progressBar_of_view.setVisibility(View.GONE);
            }

        });

    }

}
