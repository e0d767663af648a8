/*
 * Profile editing screen. It fills the form from the logged-in user and stored credentials, lets
 * the user pick a country calling code that sets an input mask on the phone field, checks and
 * posts changes, and reads and toggles the deal-notification setting on the server. onCreate runs
 * initialize, eventsAction, initailizeFields and then GetNotificationStatusRequest in that order,
 * because the fields and mask need the views and code lists that initialize sets up. Every server
 * reply is XML parsed into a SimpleResponseModel list, and its first entry decides the outcome.
 */
package evvaza.lebanon.com.makhsoomuser;

import CyraDor.XmlPullParserHandlerSimpleResponse;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import models.SimpleResponseModel;

import org.apache.http.Header;

import telvivan.Login;

import utils.Common;
import utils.Mask;

public class MyAccountActivity extends Activity {
    private TextView back;
    private Button btn_update_account;
    private EditText mobile_number_edittext;
    private Button gender_user;
    private EditText first_name_user_edittext;
    private EditText last_name_user_edittext;
    private ScrollView scrollview_myaccount;
    private CheckBox checkBoxdealNotification;
    private ProgressBar progressBar_of_view;
    private EditText email_user_edittext;
    private EditText password_edittext;
    private ProgressDialog progressDialog;
    /**
     * Parallel lists from R.array.phone, phone_country and phone_mask: index i of each describes
     * one country, so the three arrays must share order and length for select_code and PhoneCode
     * to pick a matching code and mask.
     */
    ArrayList<String> code,code_country,code_mask;
    private Button phone_code;
    /**
     * The mask watcher now on the phone field, kept so it can be removed before another one is
     * added.
     */
    TextWatcher cpfMask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_account);
        initialize();
        eventsAction();
        initailizeFields();
        // Runs last, after initailizeFields has checked the box by default, so the server value
        // replaces that default when a reply parses.
        GetNotificationStatusRequest();
    }

    private void initialize() {

        code = new ArrayList<String>(Arrays.asList(getResources().getStringArray(R.array.phone)));
        code_mask = new ArrayList<String>(Arrays.asList(getResources().getStringArray(R.array.phone_mask)));
        code_country = new ArrayList<String>(Arrays.asList(getResources().getStringArray(R.array.phone_country)));

        progressBar_of_view = (ProgressBar) findViewById(R.id.progressBar_of_view);

        back = (TextView) findViewById(R.id.back);
        back.setText("My Account");
        btn_update_account = (Button) findViewById(R.id.btn_update_account);
        gender_user = (Button) findViewById(R.id.gender_user);
        checkBoxdealNotification = (CheckBox) findViewById(R.id.checkBoxdealNotification);
        first_name_user_edittext = (EditText) findViewById(R.id.first_name_user_edittext);
        last_name_user_edittext = (EditText) findViewById(R.id.last_name_user_edittext);
        email_user_edittext = (EditText) findViewById(R.id.email_user_edittext);
        password_edittext = (EditText) findViewById(R.id.password_edittext);
        mobile_number_edittext = (EditText) findViewById(R.id.mobile_number_edittext);
        scrollview_myaccount = (ScrollView) findViewById(R.id.scrollview_myaccount);
        // Blocking spinner shared by the profile update and the notification toggle, opened and
        // closed through showDismissProgressDialog.
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Updating...");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setProgress(0);

        phone_code = (Button) findViewById(R.id.phone_code);


    }

    private void eventsAction() {
        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
        btn_update_account.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Inputs are trimmed before the checks, so a field holding only spaces counts as
                // empty.
                String first_name_str = first_name_user_edittext.getText()
                        .toString().trim();
                String last_name_str = last_name_user_edittext.getText()
                        .toString().trim();
                String Email_str = email_user_edittext.getText().toString()
                        .trim();
                String password_str = password_edittext.getText().toString()
                        .trim();
                String mobile_number_str = mobile_number_edittext.getText()
                        .toString().trim();

                // Checks run in a fixed order and only the first failure gets an error; for
                // example, a valid name and email with password "abc12" (5 characters) stops at
                // the length check and nothing is sent.
                if (TextUtils.isEmpty(first_name_str)) {
                    first_name_user_edittext
                            .setError(getString(R.string.empty_first_name_error));
                } else if (TextUtils.isEmpty(last_name_str)) {
                    last_name_user_edittext
                            .setError(getString(R.string.empty_last_name_error));
                } else if (TextUtils.isEmpty(Email_str)) {
                    email_user_edittext
                            .setError(getString(R.string.empty_login_error));
                } else if (!Common.isValidEmail(Email_str)) {
                    email_user_edittext
                            .setError(getString(R.string.ivalid_email_format));
                } else if (TextUtils.isEmpty(password_str)) {
                    password_edittext
                            .setError(getString(R.string.empty_password_error));
                } else if (password_str.length() < 6) {
                    password_edittext
                            .setError(getString(R.string.password_very_short_error));
                } else if (TextUtils.isEmpty(mobile_number_str)) {
                    mobile_number_edittext
                            .setError(getString(R.string.empty_mobile_number_error));
                } else {

                    // The request is sent only when Common.isInternetConnected reports a
                    // connection; otherwise a toast appears and the form keeps what was typed.
                    if (Common.isInternetConnected(MyAccountActivity.this)) {

                    UpdateprofileRequest(first_name_str, last_name_str, Email_str,
                            password_str, mobile_number_str);
                    } else {

                        Toast.makeText(
                                MyAccountActivity.this,
                                R.string.internet_connection_error_text,
                                Toast.LENGTH_LONG
                        ).show();
                    }

                }
            }
        });
        checkBoxdealNotification.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // By the time onClick runs, the checkbox has already toggled, so its new state is
                // sent as "1" or "0"; the box keeps that state whatever the server answers.
                if (checkBoxdealNotification.isChecked()) {
                    ChangeNotificationStatusRequest("1");
                } else {
                    ChangeNotificationStatusRequest("0");
                }
            }
        });
        phone_code.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view)
            {
                select_code();
            }
        });
    }
    private void select_code()
    {


        // The dialog lists country names, and the chosen index is then used to read the code and
        // mask lists.
        ArrayAdapter adapter = new ArrayAdapter(
                MyAccountActivity.this,android.R.layout.simple_spinner_dropdown_item,code_country);

        AlertDialog.Builder builder = new AlertDialog.Builder(MyAccountActivity.this);
        // Item 0 is always shown as preselected, not the code currently on the button.
        builder.setTitle("Select area code")
                .setSingleChoiceItems(adapter,0,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int i) {

                                String code_str = code.get(i);
                                phone_code
                                        .setText(code_str);

                                // The number is cleared because digits typed under the old code no
                                // longer go with the new one; the old watcher is removed before
                                // the new one is added, so only one mask formats the field.
                                mobile_number_edittext.setText("");
                                mobile_number_edittext.removeTextChangedListener(cpfMask);
                                cpfMask = Mask.insert(code_mask.get(i), mobile_number_edittext);
                                mobile_number_edittext.addTextChangedListener(cpfMask);
                                dialog.dismiss();
                            }
                        }

                ).create().show();

    }
    private void initailizeFields() {

        // The gender button always starts as "Male", and the notification box starts checked until
        // the server status arrives.
        gender_user.setText("Male");
        checkBoxdealNotification.setChecked(true);
        first_name_user_edittext.setText(LoginSignUpActivity.user.getFirstName());
        last_name_user_edittext.setText(LoginSignUpActivity.user.getLastName());
        // Email and password come from static fields on Login; the prefilled password lets an
        // update pass the empty and length checks without retyping it.
        email_user_edittext.setText(Login.login);
        password_edittext.setText(Login.password);
        // Splits the stored number into calling code and local part; see PhoneCode.
        PhoneCode(LoginSignUpActivity.user.getPhonenumber());
    }

    private void UpdateprofileRequest(String firstname, String lastname,
                                      String email, String password, String phone) {
        // area carries the selected code without its plus sign, so "+961" is sent as "961"; phone
        // is the trimmed text of the number field.
        SplashScreenActivity.client.post(
                Common.host + "/api/userinfo", new RequestParams("email", email,
                        "password", password, "firstname", firstname, "lastname", lastname,
                        "phone", phone, "area", phone_code.getText().toString().replace("+", "")),
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onStart() {
                        // called before request is started
                        progressBar_of_view.setVisibility(View.VISIBLE);
                        showDismissProgressDialog(true);
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          String responseBody) {
                        try {
                            XmlPullParserHandlerSimpleResponse parser = new XmlPullParserHandlerSimpleResponse();
                            List<SimpleResponseModel> simpleResponseList = parser
                                    .parse(responseBody);

                            // Only the first parsed entry is read; an empty list throws
                            // IndexOutOfBoundsException, which the catch reports as an update
                            // problem.
                            String status = simpleResponseList.get(0)
                                    .getStatus();
                            // Status matching ignores case and accepts TRUE or SUCCESS; on success
                            // the screen closes, otherwise the server's error message is shown and
                            // the form stays open.
                            if (status.toUpperCase().equals("TRUE")
                                    || status.toUpperCase().equals("SUCCESS")) {
                                Toast.makeText(
                                        MyAccountActivity.this,
                                        "Your profile has been successfully updated",
                                        Toast.LENGTH_LONG).show();
                                finish();

                            } else {
                                Toast.makeText(
                                        MyAccountActivity.this,
                                        simpleResponseList.get(0)
                                                .getErrorMessage(),
                                        Toast.LENGTH_LONG).show();
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(MyAccountActivity.this,
                                    "Issue happened when updating your profile",
                                    Toast.LENGTH_LONG).show();
                        }
                        // Both indicators are hidden after either outcome, the catch path
                        // included.
                        progressBar_of_view.setVisibility(View.GONE);
                        showDismissProgressDialog(false);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          byte[] binaryData, Throwable error) {
                        // A network failure only hides the indicators; no message is shown.
                        progressBar_of_view.setVisibility(View.GONE);
                        showDismissProgressDialog(false);
                    }
                });
    }

    private void ChangeNotificationStatusRequest(String status) {
        // The new status goes in the URL path, for example /api/addandroidstatus/status/1.
        SplashScreenActivity.client.get(
                Common.host + "/api/addandroidstatus/status/" + status,
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onStart() {
                        // called before request is started
                        showDismissProgressDialog(true);
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          String responseBody) {

                        try {
                            XmlPullParserHandlerSimpleResponse parser = new XmlPullParserHandlerSimpleResponse();
                            List<SimpleResponseModel> simpleResponseList = parser
                                    .parse(responseBody);

                            String status = simpleResponseList.get(0)
                                    .getStatus();
                            if (status.toUpperCase().equals("TRUE")
                                    || status.toUpperCase().equals("SUCCESS")) {
                                Toast.makeText(MyAccountActivity.this,
                                        "Successfully Updated",
                                        Toast.LENGTH_LONG).show();
                            } else {

                                Toast.makeText(
                                        MyAccountActivity.this,
                                        simpleResponseList.get(0)
                                                .getErrorMessage(),
                                        Toast.LENGTH_LONG).show();
                            }

                        } catch (Exception e) {
                            // A parse error is only logged; the dialog is still dismissed below.
                            e.printStackTrace();
                        }
                        showDismissProgressDialog(false);

                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          byte[] binaryData, Throwable error) {
                        showDismissProgressDialog(false);

                    }
                });
    }

    private void GetNotificationStatusRequest() {
        SplashScreenActivity.client.get(
                Common.host + "/api/getandroidstatus",
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onStart() {
                        // called before request is started
                        progressBar_of_view.setVisibility(View.VISIBLE);
                        // The form stays hidden until the request ends, so it reappears only after
                        // the checkbox has taken the server value or the request has failed.
                        scrollview_myaccount.setVisibility(View.GONE);
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          String responseBody) {
                        Log.e("SimpleResponseModel",
                                "SimpleResponseModel " + responseBody);
                        try {
                            XmlPullParserHandlerSimpleResponse parser = new XmlPullParserHandlerSimpleResponse();
                            List<SimpleResponseModel> simpleResponseList = parser
                                    .parse(responseBody);
                            String status = simpleResponseList.get(0)
                                    .getStatus();
                            // Here the status is read as the setting itself: TRUE or "1" checks
                            // the box and any other value unchecks it; if parsing fails, the box
                            // keeps its checked default.
                            if (status.toUpperCase().equals("TRUE")
                                    || status.toUpperCase().equals("1")) {
                                checkBoxdealNotification.setChecked(true);

                            } else {
                                checkBoxdealNotification.setChecked(false);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        progressBar_of_view.setVisibility(View.GONE);
                        scrollview_myaccount.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          byte[] binaryData, Throwable error) {
                        // On failure the form is shown again with the checked default.
                        progressBar_of_view.setVisibility(View.GONE);
                        scrollview_myaccount.setVisibility(View.VISIBLE);
                    }
                });
    }

    /**
     * Single switch for the shared progress dialog.
     */
    private void showDismissProgressDialog(boolean show) {
        if (show) {
            progressDialog.show();
        } else {
            progressDialog.dismiss();
        }
    }
    /**
     * Splits a stored full number into calling code and local part. With "96171123456", mob is
     * "+961"; code "+961" matches, so its mask is attached, the field gets substring(3) =
     * "71123456" and the button shows "+961". The length-1 offset skips the code's digits, leaving
     * the plus sign out of the count.
     */
    private void PhoneCode(String phonenumber)
    {
        String mob="";

        if (phonenumber.length()>3)
        {
            // The first three digits are taken as the candidate code, prefixed with "+" to match
            // how the code list is written.
            mob="+"+phonenumber.substring(0,3);
        }

                if (phonenumber.length()>3)
                {
                    // The full number is shown first; it stays unmasked if no code in the list
                    // matches.
                    mobile_number_edittext.setText("" + phonenumber);
                    for (int i=0; i<code.size();i++)
                    {

                        // Matches either the whole three-digit code or "+" with its first two
                        // digits, such as "+96"; the loop stops at the first hit, so list order
                        // decides between them.
                        if (code.get(i).equals(mob)|| code.get(i).equals(mob.substring(0,3)))
                        {
                            // The mask watcher is added before the local number is set, so that
                            // text passes through it.
                            cpfMask = Mask.insert(code_mask.get(i), mobile_number_edittext);
                            mobile_number_edittext.addTextChangedListener(cpfMask);
                            mobile_number_edittext.setText(""+phonenumber.substring(code.get(i).length()-1));
                            phone_code.setText(""+code.get(i));
                            break;
                        }
                    }
                }else {
                    // Numbers of three characters or fewer are shown as stored, with no code or
                    // mask.
                    mobile_number_edittext.setText("" + phonenumber);
                }


    }
}
