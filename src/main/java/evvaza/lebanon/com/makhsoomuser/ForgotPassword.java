/*
 * Collects an email address and checks that it is non-empty, that it is well-formed and that the
 * device is online. It then sends a GET request to the server's forgot-password endpoint with the
 * address in the path. The XML reply is parsed into SimpleResponseModel entries, and the first
 * entry decides the outcome: a success status shows its message and closes the screen, while
 * anything else shows its error message. A progress bar is visible from the start of the request
 * until a response or failure arrives, and the Back text view closes the activity without sending
 * anything.
 */
package evvaza.lebanon.com.makhsoomuser;

import CyraDor.XmlPullParserHandlerSimpleResponse;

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

import models.SimpleResponseModel;

import org.apache.http.Header;

import utils.Common;

public class ForgotPassword extends Activity {

    private ProgressBar progressBar_of_view;
    private Button btn_forgot_password;
    private EditText editText_forgot_password;
    /**
     * Overwritten with the trimmed input on every button press, before validation runs.
     */
    private String email;
    private TextView back;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forget_password);
        initialize();
        eventsAction();
    }

    private void initialize() {
        btn_forgot_password = (Button) findViewById(R.id.btn_forgot_password);
        editText_forgot_password = (EditText) findViewById(R.id.editText_forgot_password);
        progressBar_of_view = (ProgressBar) findViewById(R.id.progressBar_of_view);
        back = (TextView) findViewById(R.id.back);
        back.setText("Forgot Password");
    }

    private void eventsAction() {
        btn_forgot_password.setOnClickListener(new btnForgotPasswordListener());
        back.setOnClickListener
                (new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
    }

    /**
     * Checks run in order and stop at the first problem: empty input and a bad format are reported
     * on the field with setError, while a missing connection is reported as a toast, and in each
     * of these cases no request is sent.
     */
    protected class btnForgotPasswordListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            email = editText_forgot_password.getText().toString()
                    .trim();

            if (!TextUtils.isEmpty(email)) {

                if (Common.isValidEmail(email)) {
                    if (Common.isInternetConnected(ForgotPassword.this)) {
                        ForgotPasswordRequest(email);

                    } else {
                        Toast.makeText(ForgotPassword.this, R.string.internet_connection_error_text,
                                Toast.LENGTH_LONG).show();
                    }
                } else {
                    editText_forgot_password.setError(getString(R.string.ivalid_email_format));
                }
            } else {

                editText_forgot_password
                        .setError(getString(R.string.empty_login_error));

            }
        }

    }

    private void ForgotPasswordRequest(String userEmail) {
        // The trimmed address becomes the last path segment, and the request goes through the
        // client held statically by SplashScreenActivity.
        SplashScreenActivity.client.get(Common.host + "/api/forgetpass/email/" + userEmail,
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onStart() {
                        progressBar_of_view.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          String response) {
                        try {
                            XmlPullParserHandlerSimpleResponse parser = new XmlPullParserHandlerSimpleResponse();
                            List<SimpleResponseModel> simpleResponseModelList = parser
                                    .parse(response);
                            // Only the first parsed entry is read, and its status must equal
                            // "true" or "success" exactly, case included; an empty list makes
                            // get(0) throw, which lands in the catch below.
                            if (simpleResponseModelList.get(0).getStatus()
                                    .equals("true") || simpleResponseModelList.get(0).getStatus()
                                    .equals("success")) {
                                Toast.makeText(ForgotPassword.this, simpleResponseModelList.get(0).getMessage(),
                                        Toast.LENGTH_LONG).show();
                                finish();
                            } else {
                                Toast.makeText(ForgotPassword.this,
                                        simpleResponseModelList.get(0).getErrorMessage(),
                                        Toast.LENGTH_LONG).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(ForgotPassword.this, "Issue happened when resetting your password",
                                    Toast.LENGTH_LONG).show();
                        }
                        // Runs after both the normal path and the exception path, so the bar is
                        // hidden whatever the reply contained.
                        progressBar_of_view.setVisibility(View.GONE);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          byte[] errorResponse, Throwable e) {
                        // A network or HTTP error only hides the bar; no message is shown and the
                        // screen stays open for another try.
                        progressBar_of_view.setVisibility(View.GONE);

                    }
                });
    }
}
