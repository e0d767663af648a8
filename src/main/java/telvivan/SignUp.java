/*
 * Runs a registration fragment where one click checks the form fields in a fixed order and, if
 * they pass and a network is connected, posts them to the signup endpoint. A true status then
 * starts a second GET that attaches the phone number and area code before the home screen opens.
 * The social path is split across callbacks: a click records LoginType, and the provider's result
 * arrives through onActivityResult, which sends RC_SIGN_IN to Google and everything else to the
 * Facebook CallbackManager. The token is then kept in a field and posted to the matching login
 * endpoint, and saveLoggingState reads LoginType and that field once the server accepts.
 * initialize must run before eventsAction because the listeners use the views it looks up.
 */
package telvivan;

import CyraDor.XmlPullParserHandlerSMSVerification;
import CyraDor.XmlPullParserHandlerSignIn;
import CyraDor.XmlPullParserHandlerSignUp;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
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
import evvaza.lebanon.com.makhsoomuser.HomeActivity;
import evvaza.lebanon.com.makhsoomuser.LoginSignUpActivity;
import evvaza.lebanon.com.makhsoomuser.R;
import evvaza.lebanon.com.makhsoomuser.SplashScreenActivity;

import models.SMSVerificationModel;
import models.SignUpModel;
import models.User;

import org.apache.http.Header;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import utils.Common;
import utils.Mask;

/**
 * The sign-up screen offers an email form plus Google and Facebook login, and it parses every
 * server reply as XML. A successful email sign-up continues with phone registration. A successful
 * social login stores the token and login type in the "EvvazaUser" preferences.
 */
public class SignUp extends Fragment implements GoogleApiClient.OnConnectionFailedListener {

    /**
     * phone_code shows the chosen area code, and its text with "+" removed becomes the area
     * segment of the add-phone URL.
     */
    private Button gender_user, btn_signup, phone_code;
    private EditText first_name_user_edittext, last_name_user_edittext, email_user_edittext
            , password_edittext, retype_password_edittext, mobile_number_edittext, promo_code_edittext;
    /**
     * Trimmed copies of the form fields, read again on each sign-up click before any check runs.
     */
    private String last_name_user, email_user, password, retype_password, mobile_number, promo_code, first_name_user;
    private ProgressBar progressBar_of_view;
    private ArrayList<String> genders;
    /**
     * Gender sent to the server, "m" or "f", kept in step with the gender_user label by
     * select_gender.
     */
    private String gender_user_value;
    private ScrollView scrollview_signup;
    /**
     * Current mask watcher on the mobile field, held so select_code can remove it before
     * installing a new one; otherwise two masks would act on the same text.
     */
    private TextWatcher cpfMask;
    /**
     * Lets onActivityResult tell the Google sign-in result apart from results meant for the
     * Facebook CallbackManager.
     */
    private static final int RC_SIGN_IN = 9001;
    private GoogleSignInClient mGoogleSigninClient;
    /**
     * Opened once in onCreateView and reused by saveLoggingState for every write.
     */
    private SharedPreferences.Editor preferenceEditor;

    /**
     * Receives Facebook login results forwarded from onActivityResult and passes them to the
     * callback registered in onCreateView.
     */
    private CallbackManager callbackManager;
    private LinearLayout linearFacebook, linearGoogle;
    /**
     * Each token is set just before its login request is posted and is read by saveLoggingState
     * after the server replies true.
     */
    private String facebookToken, googleToken;
    /**
     * Holds "facebook", "google" or empty; an empty value makes saveLoggingState write nothing.
     */
    private String LoginType;


    /**
     * Prepares both social providers and the preferences editor before wiring the views, so the
     * click handlers added by eventsAction find the callback manager and Google client ready.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.sign_up, container, false);



        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        loginResult.getAccessToken();

                        // The Graph request asks for id, names and email, but its callback
                        // forwards only the access token from loginResult, and only after the
                        // request completes.
                        GraphRequest request = GraphRequest.newMeRequest(
                                loginResult.getAccessToken(),
                                new GraphRequest.GraphJSONObjectCallback() {
                                    @Override
                                    public void onCompleted(JSONObject object, GraphResponse response) {
                                        Log.v("LoginActivity", response.toString());
                                        try {
                                            Log.e("Facebook parameters", "access token received");
                                            // Stored before the request so saveLoggingState can
                                            // write it once the server answers true.
                                            facebookToken = loginResult.getAccessToken().getToken();
                                            FacebookLoggingRequest(loginResult.getAccessToken().getToken());
                                        } catch (Exception e) {
                                        }
                                    }
                                });
                        Bundle parameters = new Bundle();
                        parameters.putString("fields", "id,first_name,last_name,email");
                        request.setParameters(parameters);
                        // Runs in the background, so the server login starts only when onCompleted
                        // fires.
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

        // Asks for the account email and a server auth code; handleSignInResult sends that auth
        // code to the backend.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail().requestServerAuthCode("YOUR_WEB_CLIENT_ID.apps.googleusercontent.com")
                .build();

        mGoogleSigninClient = GoogleSignIn.getClient(FacebookSdk.getApplicationContext(), gso);

        // requireNonNull throws if the fragment is not attached to an activity when the view is
        // created.
        preferenceEditor = Objects.requireNonNull(getActivity()).getSharedPreferences("EvvazaUser", Context.MODE_PRIVATE).edit();
        preferenceEditor.apply();
        // Starts empty each time the view is created, so saveLoggingState saves nothing until a
        // provider button has been clicked.
        LoginType = "";


        // Must come before eventsAction, which attaches listeners to the views found here.
        initialize(view);

        eventsAction();

        return view;
    }

    private void initialize(View view) {

        btn_signup = view.findViewById(R.id.btn_signup);
        first_name_user_edittext = view.findViewById(R.id.first_name_user_edittext);
        last_name_user_edittext = view.findViewById(R.id.last_name_user_edittext);
        email_user_edittext = view.findViewById(R.id.email_user_edittext);
        password_edittext = view.findViewById(R.id.password_edittext);
        retype_password_edittext = view.findViewById(R.id.retype_password_edittext);
        mobile_number_edittext = view.findViewById(R.id.mobile_number_edittext);
        promo_code_edittext = view.findViewById(R.id.promo_code_edittext);
        progressBar_of_view = view.findViewById(R.id.progressBar_of_view);
        gender_user = view.findViewById(R.id.gender_user);
        phone_code = view.findViewById(R.id.phone_code);
        scrollview_signup = view.findViewById(R.id.scrollview_signup);

        // Labels for the gender dialog; select_gender maps "Male" to "m" and any other choice to
        // "f".
        genders = new ArrayList<>();
        genders.add("Male");
        genders.add("Female");

        // The default matches the first list entry, which the dialog also preselects.
        gender_user_value = "m";

        linearFacebook = view.findViewById(R.id.linearFacebook);
        linearGoogle = view.findViewById(R.id.linearGoogle);

        // Initial mask for the mobile field; select_code replaces it when a country is picked.
        cpfMask = Mask.insert("##-###-###", mobile_number_edittext);
        mobile_number_edittext.addTextChangedListener(cpfMask);

    }

    private void eventsAction() {

        // The checks stop at the first failure, so one click flags one rule; with an empty last
        // name and a bad email, only the last name is marked.
        btn_signup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                first_name_user = first_name_user_edittext.getText().toString().trim();
                last_name_user = last_name_user_edittext.getText().toString().trim();
                email_user = email_user_edittext.getText().toString().trim();
                password = password_edittext.getText().toString().trim();
                retype_password = retype_password_edittext.getText().toString().trim();
                mobile_number = mobile_number_edittext.getText().toString().trim();
                promo_code = promo_code_edittext.getText().toString().trim();

                // TextUtils.isEmpty sees the trimmed text, so a field holding only spaces counts
                // as empty.
                if (TextUtils.isEmpty(first_name_user)) {
                    first_name_user_edittext.setError(getString(R.string.empty_first_name_error));
                } else if (TextUtils.isEmpty(last_name_user)) {
                    last_name_user_edittext.setError(getString(R.string.empty_last_name_error));
                } else if (TextUtils.isEmpty(email_user)) {
                    email_user_edittext.setError(getString(R.string.empty_login_error));
                } else if (!Common.isValidEmail(email_user)) {
                    email_user_edittext.setError(getString(R.string.ivalid_email_format));
                } else if (TextUtils.isEmpty(password)) {
                    password_edittext.setError(getString(R.string.empty_password_error));
                } else if (password.length() < 6) {
                    password_edittext.setError(getString(R.string.password_very_short_error));
                } else if (TextUtils.isEmpty(retype_password)) {
                    retype_password_edittext.setError(getString(R.string.empty_retype_password_error));
                } else if (!password.equals(retype_password)) {
                    // Both password fields are cleared on a mismatch, so the user must type both
                    // again.
                    retype_password_edittext.setText("");
                    password_edittext.setText("");
                    password_edittext.setError(getString(R.string.password_not_match_error));
                    retype_password_edittext.setError(getString(R.string.password_not_match_error));
                } else if (TextUtils.isEmpty(mobile_number)) {
                    mobile_number_edittext.setError(getString(R.string.empty_mobile_number_error));
                } else {
                    // The masked text goes through Mask.unmask, and that result is what
                    // AddPhoneRequest later puts in the URL.
                    mobile_number = Mask.unmask(mobile_number);
                    // With no connection only a toast is shown and nothing is sent.
                    if (Common.isInternetConnected(Objects.requireNonNull(getActivity()))) {
                        SignUpRequest(first_name_user, last_name_user, email_user, gender_user_value, password, mobile_number, promo_code);
                    } else {
                        Toast.makeText(getActivity(), R.string.internet_connection_error_text, Toast.LENGTH_LONG).show();
                    }
                }
            }
        });


        linearGoogle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set before the provider flow starts because saveLoggingState reads it only after
                // the server reply.
                LoginType = "google";
                loginGooglePlus();
            }
        });

        linearFacebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginType = "facebook";
                // The result comes back through onActivityResult to callbackManager, which calls
                // the FacebookCallback registered in onCreateView.
                LoginManager.getInstance().logInWithReadPermissions(SignUp.this, Arrays.asList("public_profile", "email"));
            }
        });


        gender_user.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                select_gender(genders);
            }
        });

        phone_code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                select_code();
            }
        });


    }


    /**
     * Form-encodes names, password, email, gender and promo code and posts them to /api/signup;
     * the mobile number is not among these fields and is sent afterwards by AddPhoneRequest.
     */
    private void SignUpRequest(String first_name_user, String last_name_user, String email_user, String gender_user, String password, String mobile_number, String promo_code) {

        List<BasicNameValuePair> params = new ArrayList<>();

        try {
            params.add(new BasicNameValuePair("fname", first_name_user));
            params.add(new BasicNameValuePair("lname", last_name_user));
            params.add(new BasicNameValuePair("pass", password));
            params.add(new BasicNameValuePair("email", email_user));
            params.add(new BasicNameValuePair("gender", gender_user));
            params.add(new BasicNameValuePair("promo", promo_code));
        } catch (Exception e) {
            e.printStackTrace();
        }

        UrlEncodedFormEntity entity = null;
        try {
            entity = new UrlEncodedFormEntity(params, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }


        SplashScreenActivity.client.post(getActivity(), String.format("%s%s", Common.host, "/api/signup"), entity, "application/x-www-form-urlencoded", new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                progressBar_of_view.setVisibility(View.VISIBLE);
                // Scrolls the form to its bottom when the request starts.
                scrolltoBottom();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String stringResponse = new String(responseBody, StandardCharsets.UTF_8);

                try {
                    XmlPullParserHandlerSignUp handlerSignUp = new XmlPullParserHandlerSignUp();
                    List<SignUpModel> signUpModels = handlerSignUp.parse(stringResponse);
                    // Only the first parsed model decides the outcome; an empty list or a missing
                    // status throws into the catch below, which hides the bar.
                    if (signUpModels.get(0).getStatus().equals("true")) {
                        // The server has signed the new user in: keep them, as a log in does.
                        LoginSignUpActivity.user = new XmlPullParserHandlerSignIn().parse(stringResponse).get(0);
                        // The bar stays visible on this path; AddPhoneRequest shows it again and
                        // hides it when the phone request ends.
                        AddPhoneRequest(mobile_number);

                    } else {
                        // Shows the account field of the first model as the failure text.
                        Toast.makeText(getActivity(), signUpModels.get(0).getAccount(), Toast.LENGTH_LONG).show();
                        progressBar_of_view.setVisibility(View.GONE);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    progressBar_of_view.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Transport failures only hide the bar, with no message to the user.
                progressBar_of_view.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }


    private void scrolltoBottom() {
        // post defers the scroll until the view's queue runs it, after pending layout, so
        // fullScroll sees the final content height.
        scrollview_signup.post(new Runnable() {
            @Override
            public void run() {
                scrollview_signup.fullScroll(View.FOCUS_DOWN);
            }
        });
    }

    private void select_gender(final ArrayList<String> genders) {
        final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(
                Objects.requireNonNull(getActivity()), android.R.layout.simple_spinner_dropdown_item, genders);
        AlertDialog.Builder builderSingle = new AlertDialog.Builder(getActivity());
        builderSingle.setTitle("Select gender");

        // Index 0 is preselected, and which indexes the same list that fills the adapter, so the
        // label shown and the value stored match.
        builderSingle.setSingleChoiceItems(arrayAdapter, 0, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                String strName = genders.get(which);
                gender_user.setText(strName);
                // Any label other than "Male" gives "f".
                if (strName.equals("Male")) {
                    gender_user_value = "m";
                } else {
                    gender_user_value = "f";
                }
                dialog.dismiss();
            }

        });
        builderSingle.create().show();
    }

    /**
     * Reads three resource arrays as parallel lists: the country at index which is shown, and the
     * code and mask at that index are applied, so all three must share length and order or a pick
     * maps to the wrong code or throws.
     */
    private void select_code() {
        final ArrayList<String> code = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.phone)));
        final ArrayList<String> code_mask = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.phone_mask)));
        final ArrayList<String> countries = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.phone_country)));
        final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(
                Objects.requireNonNull(getActivity()), android.R.layout.simple_spinner_dropdown_item, countries);
        AlertDialog.Builder builderSingle = new AlertDialog.Builder(getActivity());
        builderSingle.setTitle("Select area code");

        builderSingle.setSingleChoiceItems(arrayAdapter, 0, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                String strName = code.get(which);
                phone_code.setText(strName);
                // Cleared before the swap, so digits typed in the old format are not left under
                // the new mask; the old watcher still sees this clearing because it is removed
                // afterwards.
                mobile_number_edittext.setText("");
                mobile_number_edittext.removeTextChangedListener(cpfMask);
                // The new mask comes from phone_mask at the same index as the code just shown.
                cpfMask = Mask.insert(code_mask.get(which), mobile_number_edittext);
                mobile_number_edittext.addTextChangedListener(cpfMask);
                dialog.dismiss();
            }

        });
        builderSingle.create().show();
    }


    /**
     * signOut first clears the cached Google account, so the sign-in intent asks for an account
     * instead of reusing the last one.
     */
    private void loginGooglePlus() {
        mGoogleSigninClient.signOut();
        Intent signInIntent = mGoogleSigninClient.getSignInIntent();
        startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    /**
     * Results carrying RC_SIGN_IN go to the Google handler; everything else goes to the Facebook
     * CallbackManager.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RC_SIGN_IN) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            handleSignInResult(task);
        } else {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }


    private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            // getResult throws ApiException when sign-in failed or was cancelled; the catch below
            // only logs its status code.
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);
            String acccessToken = (account.getServerAuthCode());
            // The network is checked only after an account is obtained; offline, a toast is shown
            // and the auth code goes unused.
            if (Common.isInternetConnected(Objects.requireNonNull(getActivity()))) {
                Log.e("Acccess Tokem", "auth code received");
                googleToken = acccessToken;
                GoogleLoggingRequest(acccessToken);
            } else {
                Toast.makeText(getActivity(), R.string.internet_connection_error_text, Toast.LENGTH_LONG).show();
            }

        } catch (ApiException e) {
            // The ApiException status code indicates the detailed failure reason.
            Log.w(App.TAG, "signInResult:failed code=" + e.getStatusCode());
        }
    }

    /**
     * Posts the Google server auth code as the field "code" to /api/googlelogin and parses the
     * reply with the sign-in parser into User objects.
     */
    private void GoogleLoggingRequest(String code) {
        List<BasicNameValuePair> params = new ArrayList<>();

        try {
            params.add(new BasicNameValuePair("code", code));
        } catch (Exception e) {
            e.printStackTrace();
        }

        UrlEncodedFormEntity entity = null;
        try {
            entity = new UrlEncodedFormEntity(params, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        /* calling google login api in background */
        SplashScreenActivity.client.post(getActivity(), String.format("%s%s", Common.host, "/api/googlelogin"), entity, "application/x-www-form-urlencoded", new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                progressBar_of_view.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String stringResponse = new String(responseBody, StandardCharsets.UTF_8);

                try {
                    XmlPullParserHandlerSignIn handlerSignIn = new XmlPullParserHandlerSignIn();
                    List<User> users = handlerSignIn.parse(stringResponse);


                    // An empty result or a missing status throws into the catch, which hides the bar.
                    if (users.get(0).getStatus().equals("true")) {
                        Log.e("Statuss", "" + users.get(0).getStatus());

                        /* Saving user data */
                        LoginSignUpActivity.user = users.get(0);
                        // Runs before navigation; its commit writes synchronously, so the login
                        // state is stored before the activity finishes.
                        saveLoggingState();

                        /* open next activity */
                        if (LoginSignUpActivity.dealId.equals("")) {
                            // An empty dealId means no pending deal, so the home screen opens;
                            // otherwise the deal page opens with Deal_ID and FromNotif set to
                            // true.
                            Intent i = new Intent(getActivity(), HomeActivity.class);
                            startActivity(i);
                        } else {
                            /* Open Deals Details Activity */
                            Intent intent = new Intent(getActivity(), DealDetails.class);
                            intent.putExtra("Deal_ID", LoginSignUpActivity.dealId);
                            intent.putExtra("FromNotif", true);
                            startActivity(intent);
                        }

                        /* finish log in activity */
                        Objects.requireNonNull(getActivity()).finish();

                    } else {
                        // Shows the server's error message from the first user entry.
                        Toast.makeText(getActivity(), users.get(0).getErrorMessage(), Toast.LENGTH_LONG).show();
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
     * Same flow as GoogleLoggingRequest, but posts the Facebook access token to
     * /api/facebooklogin; the two success paths are copies, so a change to one usually belongs in
     * the other.
     */
    private void FacebookLoggingRequest(String code) {
        List<BasicNameValuePair> params = new ArrayList<>();

        try {
            params.add(new BasicNameValuePair("code", code));
        } catch (Exception e) {
            e.printStackTrace();
        }

        UrlEncodedFormEntity entity = null;
        try {
            entity = new UrlEncodedFormEntity(params, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        /* calling facebook login api in background */
        SplashScreenActivity.client.post(getActivity(), String.format("%s%s", Common.host, "/api/facebooklogin"), entity, "application/x-www-form-urlencoded", new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                progressBar_of_view.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String stringResponse = new String(responseBody, StandardCharsets.UTF_8);

                try {
                    XmlPullParserHandlerSignIn handlerSignIn = new XmlPullParserHandlerSignIn();
                    List<User> users = handlerSignIn.parse(stringResponse);


                    // An empty result or a missing status throws into the catch, which hides the bar.
                    if (users.get(0).getStatus().equals("true")) {

                        /* Saving user data */
                        LoginSignUpActivity.user = users.get(0);
                        // Stores the Facebook token saved in the Graph callback, because LoginType
                        // was set to "facebook" on click.
                        saveLoggingState();

                        /* open next activity */
                        if (LoginSignUpActivity.dealId.equals("")) {
                            Intent i = new Intent(getActivity(), HomeActivity.class);
                            startActivity(i);
                        } else {
                            /* Open Deals Details Activity */
                            Intent intent = new Intent(getActivity(), DealDetails.class);
                            intent.putExtra("Deal_ID", LoginSignUpActivity.dealId);
                            intent.putExtra("FromNotif", true);
                            startActivity(intent);
                        }

                        /* finish log in activity */
                        Objects.requireNonNull(getActivity()).finish();

                    } else {
                        Toast.makeText(getActivity(), users.get(0).getErrorMessage(), Toast.LENGTH_LONG).show();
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
     * Writes islogin, the provider's token and its name under LoginType; commit is used rather
     * than apply so the write is finished before the callers end the activity.
     */
    private void saveLoggingState() {
        if (LoginType.equals("facebook")) {
            Log.e("facebookToken", "saving facebook login");
            preferenceEditor.putBoolean("islogin", true);
            preferenceEditor.putString("token", facebookToken);
            preferenceEditor.putString("LoginType", "facebook");
            preferenceEditor.commit();
        } else if (LoginType.equals("google")) {
            Log.e("ggogleToken", "saving google login");
            preferenceEditor.putBoolean("islogin", true);
            preferenceEditor.putString("token", googleToken);
            preferenceEditor.putString("LoginType", "google");
            preferenceEditor.commit();
        }
    }


    /* add phone number request */
    private void AddPhoneRequest(String phone) {
        /* calling add phone number api in background */
        SplashScreenActivity.client.get(String.format("%s%s%s%s%s", Common.host, "/api/addphone/phone/", phone, "/area/", phone_code.getText().toString().replace("+", "")), new AsyncHttpResponseHandler() {
            // The GET URL joins the host, "/api/addphone/phone/", the unmasked number, "/area/"
            // and the area code label without "+", so a label of "+44" gives the area segment
            // "44".
            @Override
            public void onStart() {
                progressBar_of_view.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String stringResponse = new String(responseBody, StandardCharsets.UTF_8);

                try {
                    XmlPullParserHandlerSMSVerification handlerSMSVerification = new XmlPullParserHandlerSMSVerification();
                    List<SMSVerificationModel> smsVerification = handlerSMSVerification.parse(stringResponse);
                    Log.e("AddPhoneRequest", "AddPhoneRequest " + stringResponse);

                    // Either "true" or "success" counts as accepted; the user held by
                    // LoginSignUpActivity is then marked phone verified with "1" before the home
                    // screen opens.
                    if (smsVerification.get(0).getStatus().equals("true") || smsVerification.get(0).getStatus().equals("success")) {
                        LoginSignUpActivity.user.setIsPhoneVerified("1");
                        Intent i = new Intent(getActivity(), HomeActivity.class);
                        startActivity(i);
                        Objects.requireNonNull(getActivity()).finish();
                    } else {
                        // Any other status shows this fixed message, and the user stays on the
                        // form.
                        Toast.makeText(getActivity(), "Sorry this phone number is already taken", Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Placed outside the try, so the bar is hidden after success, rejection or a parse
                // exception alike.
                progressBar_of_view.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                progressBar_of_view.setVisibility(View.GONE);
            }
        });
    }

}
