/*
 * Signs a user in by one of three routes: email and password from the form, Facebook, or Google.
 * Each route ends in a form-encoded POST on the shared HTTP client, and the XML reply is parsed
 * into User objects. onCreateView sets up the Facebook callback and the Google client, then loads
 * any remembered state from the "EvvazaUser" preferences. It then calls eventsAction, which
 * attaches listeners and may replay a remembered login at once. LoginType, set by the pressed
 * button or the stored preference, decides what saveLoggingState writes after a successful reply,
 * and success opens the next screen and finishes the host activity.
 */
package telvivan;

import CyraDor.XmlPullParserHandlerSignIn;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.tasks.Task;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import evvaza.lebanon.com.makhsoomuser.App;
import evvaza.lebanon.com.makhsoomuser.DealDetails;
import evvaza.lebanon.com.makhsoomuser.ForgotPassword;
import evvaza.lebanon.com.makhsoomuser.HomeActivity;
import evvaza.lebanon.com.makhsoomuser.LoginSignUpActivity;
import evvaza.lebanon.com.makhsoomuser.R;
import evvaza.lebanon.com.makhsoomuser.SplashScreenActivity;

import models.User;

import org.apache.http.Header;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.json.JSONObject;

import utils.Common;

public class Login extends  Fragment implements GoogleApiClient.OnConnectionFailedListener {
    private EditText editText_login, editText_password;
    private Button btn_login;
    /**
     * Static, so every instance shares them; they hold the last typed or remembered credentials
     * and are what saveLoggingState persists for a "normal" login.
     */
    public static String login, password;
    private ProgressBar progressBar_of_view;
    private CheckBox checkBoxRememberMe;
    private TextView txt_forgot_password;
    /**
     * Stays false until checkRememberMeaccount reads the stored flag, so eventsAction must run
     * after that call for the automatic login to happen.
     */
    private Boolean islogin = false;
    /**
     * Created in onCreateView and used by saveLoggingState, so the request callbacks rely on
     * onCreateView having run first.
     */
    private SharedPreferences.Editor preferenceEditor;
    private LinearLayout linearFacebook, linearGoogle;
    /**
     * facebookToken and googleToken are set just before their server requests so saveLoggingState
     * can store them; spToken receives the stored token in checkRememberMeaccount.
     */
    private String facebookToken, googleToken, spToken;
    private CallbackManager callbackManager;
    /**
     * Takes the values "", "normal", "facebook" or "google"; it selects both the replay branch in
     * eventsAction and the case in saveLoggingState.
     */
    private String LoginType;

    private GoogleSignInClient mGoogleSigninClient;
    /**
     * onActivityResult uses this request code to tell the Google sign-in result apart; every other
     * result goes to the Facebook callback manager.
     */
    private static final int RC_SIGN_IN = 9001;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.log_in, container, false);


        initialize(rootView);


        //facebook work

        callbackManager = CallbackManager.Factory.create();
        // Results reach this callback only because onActivityResult forwards non-Google results to
        // callbackManager.
        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(final LoginResult loginResult) {
                        loginResult.getAccessToken();
                        // The Graph reply is only logged; the server request uses the access token
                        // from loginResult, not the profile fields that come back.
                        GraphRequest request = GraphRequest.newMeRequest(
                                loginResult.getAccessToken(),
                                new GraphRequest.GraphJSONObjectCallback() {
                                    @Override
                                    public void onCompleted(
                                            JSONObject object,
                                            GraphResponse response) {
                                        Log.v("LoginActivity", response.toString());

                                        try {
                                            // The token is saved before the request so
                                            // saveLoggingState can write it under the "token" key
                                            // on success.
                                            facebookToken = loginResult.getAccessToken().getToken();

                                            FacebookLoggingRequest(loginResult.getAccessToken().getToken());
                                        } catch (Exception ignored) {
                                        }
                                    }
                                });
                        Bundle parameters = new Bundle();
                        // Limits the Graph "me" request to id, first name, last name and email.
                        parameters.putString("fields", "id,first_name,last_name,email");
                        request.setParameters(parameters);
                        request.executeAsync();
                    }

                    @Override
                    public void onCancel() {

                        Log.e("OnCancel", "Cancel");
                    }

                    @Override
                    public void onError(FacebookException exception) {
                        Log.e("FacebookException", "" + exception);

                    }
                });


        //google work


        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestServerAuthCode("YOUR_SERVER_CLIENT_ID.apps.googleusercontent.com")
                .build();
        // requireNonNull throws if the fragment is not attached to an activity at this point.
        mGoogleSigninClient = GoogleSignIn.getClient(Objects.requireNonNull(getActivity()), gso);
        SharedPreferences preferences = getActivity().getSharedPreferences("EvvazaUser",
                Context.MODE_PRIVATE);
        preferenceEditor = preferences.edit();
        // No edits are pending yet, so this writes nothing; the editor is kept for
        // saveLoggingState, which commits its own changes.
        preferenceEditor.apply();
        // Set to empty so LoginType is not null when checkRememberMeaccount logs it and
        // eventsAction calls equals on it; that method then overwrites it from preferences.
        LoginType = "";

        // Has to come before eventsAction, because the replay branch there reads islogin,
        // LoginType and the restored credentials.
        checkRememberMeaccount();

        eventsAction();
        return rootView;
    }

    // initialize views and buttons
    private void initialize(View view) {
        btn_login = view.findViewById(R.id.btn_login);
        editText_login = view.findViewById(R.id.editText_login);
        editText_password = view.findViewById(R.id.editText_password);
        progressBar_of_view = view.findViewById(R.id.progressBar_of_view);
        checkBoxRememberMe = view.findViewById(R.id.checkBoxRememberMe);
        txt_forgot_password = view.findViewById(R.id.txt_forgot_password);
        linearFacebook = view.findViewById(R.id.linearFacebook);
        linearGoogle = view.findViewById(R.id.linearGoogle);
    }

    // perform events and actions
    private void eventsAction() {
        btn_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Trimmed values go into the static fields, so saveLoggingState later stores
                // exactly what was sent.
                login = editText_login.getText().toString().trim();
                password = editText_password.getText().toString().trim();
                // Checks run in order: empty email, then empty password, then connectivity. Only
                // when all three pass is a request sent.
                if (TextUtils.isEmpty(login)) {
                    editText_login.setError(getString(R.string.empty_login_error));
                } else if (TextUtils.isEmpty(password)) {
                    editText_password.setError(getString(R.string.empty_password_error));
                } else if (Common.isInternetConnected(Objects.requireNonNull(getActivity()))) {
                    // Set before the request so that, if remember-me is checked, saveLoggingState
                    // takes the "normal" branch.
                    LoginType = "normal";
                    LoggingRequest(login, password);
                } else {
                    Toast.makeText(getActivity(), R.string.internet_connection_error_text,
                            Toast.LENGTH_LONG).show();
                }
            }
        });
        linearGoogle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set before the Google UI opens so the later save stores the Google token.
                LoginType = "google";

                loginGooglePlus();
            }
        });
        linearFacebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginType = "facebook";
                // The outcome returns through onActivityResult, then callbackManager, then the
                // onSuccess registered in onCreateView.
                LoginManager.getInstance().logInWithReadPermissions(Login.this, Arrays.asList("public_profile", "email"));

            }
        });
        txt_forgot_password.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getActivity(), ForgotPassword.class);
                startActivity(i);

            }
        });

        Log.e("islogin===", "" + islogin);

        // if user already checked Remember Me Saved Logging data
        if (islogin && LoginType.equals("normal")) {
            editText_login.setText(login);
            editText_password.setText(password);
            LoggingRequest(login, password);
        } else if (islogin && LoginType.equals("google")) {

            loginGooglePlus();

        } else if (islogin && LoginType.equals("facebook")) {

            LoginManager.getInstance().logInWithReadPermissions(Login.this, Arrays.asList("public_profile", "email"));

        }
    }

    // send data on server to Logging
    private void LoggingRequest(String username, String password) {
        // Every request sends password, email and a fixed rememberme value of "1", whatever the
        // checkbox state.
        List<NameValuePair> nameValuePairs = new ArrayList<>();
        try {
            nameValuePairs.add(new BasicNameValuePair("password", password));
            nameValuePairs.add(new BasicNameValuePair("email", username));
            nameValuePairs.add(new BasicNameValuePair("rememberme", "1"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        UrlEncodedFormEntity entity = null;
        try {
            entity = new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // The URL is Common.host followed by "/api/loginuser", posted on the client held by
        // SplashScreenActivity.
        SplashScreenActivity.client.post(getActivity(), String.format("%s%s", Common.host, "/api/loginuser"), entity,
                "application/x-www-form-urlencoded", new AsyncHttpResponseHandler() {
                    @Override
                    public void onStart() {
                        // The bar is hidden again on failure, on a rejected login or on a parse
                        // error; on success it stays visible while the activity finishes.
                        progressBar_of_view.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        String response = new String(responseBody, StandardCharsets.UTF_8);

                        try {
                            XmlPullParserHandlerSignIn serviceHandlerSignIn = new XmlPullParserHandlerSignIn();
                            // Only the first parsed User is read; an empty list throws
                            // IndexOutOfBoundsException, which the catch below handles by hiding
                            // the progress bar.
                            List<User> user = serviceHandlerSignIn.parse(response);

                            // Status is compared as the string "true"; anything else is treated as
                            // a rejection, and its error message is shown.
                            if (user.get(0).getStatus().equals("true")) {
                                // Only this email path consults the remember-me box; the Google
                                // and Facebook paths save their state unconditionally.
                                if (checkBoxRememberMe.isChecked()) {
                                    saveLoggingState();
                                }

                                LoginSignUpActivity.user = user.get(0);
                                // An empty pending deal id opens HomeActivity; otherwise
                                // DealDetails opens with Deal_ID and FromNotif set to true.
                                if (LoginSignUpActivity.dealId.equals("")) {
                                    Intent intent = new Intent(getActivity(), HomeActivity.class);
                                    startActivity(intent);
                                } else {
                                    Intent intent = new Intent(getActivity(), DealDetails.class);
                                    intent.putExtra("Deal_ID", LoginSignUpActivity.dealId);
                                    intent.putExtra("FromNotif", true);
                                    startActivity(intent);
                                }
                                // Finishing the host activity removes the login screen from the
                                // back stack.
                                Objects.requireNonNull(getActivity()).finish();
                            } else {
                                Toast.makeText(getActivity(), user.get(0).getErrorMessage(), Toast.LENGTH_LONG).show();
                                progressBar_of_view.setVisibility(View.GONE);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            progressBar_of_view.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

                        // A transport or HTTP failure only hides the progress bar; no message is
                        // shown.
                        progressBar_of_view.setVisibility(View.GONE);
                    }
                });
    }

    // save Logging state and data to preferences
    private void saveLoggingState() {
        // Example: LoginType "facebook" writes islogin true, the Facebook token and "facebook".
        // The default case, reached when LoginType is empty, writes islogin false with the email
        // and password.
        switch (LoginType) {
            case "normal":

                preferenceEditor.putBoolean("islogin", true);
                preferenceEditor.putString("email", login);
                preferenceEditor.putString("password", password);
                preferenceEditor.putString("LoginType", "normal");
                // commit() writes synchronously, so the state is on disk before the activity
                // finishes.
                preferenceEditor.commit();

                break;
            case "facebook":

                preferenceEditor.putBoolean("islogin", true);
                // Facebook and Google share the "token" key, so only the most recent provider's
                // token is kept.
                preferenceEditor.putString("token", facebookToken);
                preferenceEditor.putString("LoginType", "facebook");
                preferenceEditor.commit();

                break;
            case "google":
                preferenceEditor.putBoolean("islogin", true);
                preferenceEditor.putString("token", googleToken);
                preferenceEditor.putString("LoginType", "google");
                preferenceEditor.commit();

                break;
            default:
                preferenceEditor.putBoolean("islogin", false);
                preferenceEditor.putString("email", login);
                preferenceEditor.putString("password", password);
                preferenceEditor.commit();

                break;
        }
    }

    // check if REMEMBER ME account
    private void checkRememberMeaccount() {
        // Reads the same preferences file that preferenceEditor writes to.
        SharedPreferences preference = Objects.requireNonNull(getActivity()).getSharedPreferences("EvvazaUser", Context.MODE_PRIVATE);

        // Logs the value before it is replaced, so called from onCreateView it always prints the
        // empty string.
        Log.e("LoginType==", LoginType);
        LoginType = preference.getString("LoginType", "");

        islogin = preference.getBoolean("islogin", false);

        // Only the "normal" type restores email and password into the static fields; a social type
        // restores just its token.
        if (LoginType.equals("normal")) {

            login = preference.getString("email", "");
            password = preference.getString("password", "");
        } else if (LoginType.equals("facebook") || LoginType.equals("google")) {

            spToken = preference.getString("token", "");
        }
    }

    // google sign-in
    private void loginGooglePlus() {
        // Signing out first makes the account picker appear again instead of reusing the
        // previously chosen account.
        mGoogleSigninClient.signOut();

        Intent signInIntent = mGoogleSigninClient.getSignInIntent();
        startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // RC_SIGN_IN results are Google sign-ins; all other results are handed to the Facebook
        // manager so its callback fires.
        if (requestCode == RC_SIGN_IN) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            handleSignInResult(task);
        } else {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            // getResult throws ApiException when sign-in fails or is cancelled; the catch logs
            // only the status code.
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);

            // This is the server auth code requested through requestServerAuthCode; it is sent to
            // the server under the "code" field.
            String code=account.getServerAuthCode();
            if (Common.isInternetConnected(Objects.requireNonNull(getActivity()))) {
                // Stored before the request so saveLoggingState writes it under "token" once the
                // server accepts it.
                googleToken=code;
                GoogleLoggingRequest(code);
            } else {
                Toast.makeText(getActivity(), R.string.internet_connection_error_text,
                        Toast.LENGTH_LONG).show();
            }
        } catch (ApiException e) {
            Log.w(App.TAG, "signInResult:failed code=" + e.getStatusCode());
        }
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        Log.d("Error", "===ERROR");
    }

    /**
     * Works like LoggingRequest but posts a single "code" field to "/api/googlelogin", and saves
     * state on success without checking the remember-me box.
     */
    private void GoogleLoggingRequest(String token) {
        List<NameValuePair> nameValuePairs = new ArrayList<>();
        try {

            nameValuePairs.add(new BasicNameValuePair("code", token));

        } catch (Exception e) {

            e.printStackTrace();
        }

        UrlEncodedFormEntity entity = null;
        try {
            entity = new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        SplashScreenActivity.client.post(getActivity(), Common.host + "/api/googlelogin", entity,
                "application/x-www-form-urlencoded", new AsyncHttpResponseHandler() {
                    @Override
                    public void onStart() {
                        progressBar_of_view.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        String response = new String(responseBody, StandardCharsets.UTF_8);

                        try {
                            XmlPullParserHandlerSignIn serviceHandler = new XmlPullParserHandlerSignIn();
                            List<User> user = serviceHandler.parse(response);

                            if (user.get(0).getStatus().equals("true")) {

                                Log.e("Statuss", "" + user.get(0).getStatus());
                                LoginSignUpActivity.user = user.get(0);
                                // Saves with whatever LoginType currently holds, normally "google"
                                // from the button or the replayed preference.
                                saveLoggingState();

                                if (LoginSignUpActivity.dealId.equals("")) {

                                    Intent intent = new Intent(getActivity(), HomeActivity.class);
                                    startActivity(intent);
                                } else {
                                    Intent intent = new Intent(getActivity(), DealDetails.class);
                                    intent.putExtra("Deal_ID", LoginSignUpActivity.dealId);
                                    intent.putExtra("FromNotif", true);
                                    startActivity(intent);
                                }
                                Objects.requireNonNull(getActivity()).finish();
                            } else {
                                Toast.makeText(getActivity(), user.get(0).getErrorMessage(), Toast.LENGTH_LONG).show();
                                progressBar_of_view.setVisibility(View.GONE);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            progressBar_of_view.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

                        progressBar_of_view.setVisibility(View.GONE);
                    }
                });
    }

    /**
     * Works like GoogleLoggingRequest, but posts the Facebook access token as "code" to
     * "/api/facebooklogin".
     */
    private void FacebookLoggingRequest(String token) {
        List<NameValuePair> nameValuePairs = new ArrayList<>();
        try {

            nameValuePairs.add(new BasicNameValuePair("code", token));

        } catch (Exception e) {

            e.printStackTrace();
        }

        UrlEncodedFormEntity entity = null;
        try {
            entity = new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        SplashScreenActivity.client.post(getActivity(), Common.host + "/api/facebooklogin", entity,
                "application/x-www-form-urlencoded", new AsyncHttpResponseHandler() {
                    @Override
                    public void onStart() {
                        progressBar_of_view.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        String response = new String(responseBody, StandardCharsets.UTF_8);

                        try {
                            XmlPullParserHandlerSignIn serviceHandlerSignIn = new XmlPullParserHandlerSignIn();
                            List<User> user = serviceHandlerSignIn.parse(response);

                            if (user.get(0).getStatus().equals("true")) {
                                LoginSignUpActivity.user = user.get(0);
                                // Saved unconditionally, so a Facebook login is always remembered
                                // for the next start.
                                saveLoggingState();

                                if (LoginSignUpActivity.dealId.equals("")) {
                                    Intent intent = new Intent(getActivity(), HomeActivity.class);
                                    startActivity(intent);
                                } else {
                                    Intent intent = new Intent(getActivity(), DealDetails.class);
                                    intent.putExtra("Deal_ID", LoginSignUpActivity.dealId);
                                    intent.putExtra("FromNotif", true);
                                    startActivity(intent);
                                }
                                Objects.requireNonNull(getActivity()).finish();
                            } else {
                                Toast.makeText(getActivity(), user.get(0).getErrorMessage(), Toast.LENGTH_LONG).show();
                                progressBar_of_view.setVisibility(View.GONE);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            progressBar_of_view.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

                        progressBar_of_view.setVisibility(View.GONE);
                    }
                });
    }
}
